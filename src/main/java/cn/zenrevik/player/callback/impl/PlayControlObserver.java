/*
 * Turns each playback callback into zero or more hook calls, so a view subclasses this and
 * overrides only the hooks it needs. It holds no state of its own, and every hook runs on whatever
 * thread delivered the callback. Stop and completion instead read the current song from the play
 * control at the moment of the call, so they need ModuleManager's play control to be reachable.
 * Loading, buffer progress, next and previous lead to no hook at all.
 */
package cn.zenrevik.player.callback.impl;

import cn.zenrevik.player.bean.Music;
import cn.zenrevik.player.callback.PlaybackListener;
import cn.zenrevik.player.modulemgr.ModuleManager;
import cn.zenrevik.service.PlayDelegate;

/**
 * 播放控制观察者：{@link PlaybackListener} 的空实现，并把播放消息转成各界面使用的回调。
 *
 * <p>Every PlaybackListener method does nothing but call the matching hooks below, which are empty
 * too; a subclass overrides either. The mapping:
 * onPlayStart: onPlay(true), onRealPlay(), onPlayStarted(true);
 * onPlayPause: onPause(); onPlayResume: onContinue(), onPlayContinue();
 * onPlayingChanged(paused): onPause() or onContinue();
 * onPlayStop / onPlayCompleted: onStop(music, 0, 0, false) and onPlayStop(music, 0, 0, false): the play
 * control posts onPlayCompleted when it leaves a list (another list, or the last song of a list
 * that does not repeat) and moves to a list's next song itself, so no stop here is a song's end;
 * onPlayError: onFailed(code), onPlayFailed(code), onPlayFailed();
 * onMusicChanged: onMusicChanged(), onPlayStateChanged(music, errorCode, 0, false);
 * onMusicProgress: onProgress(current, total); onPlayRange (the play control's regular progress, position
 * and loaded share): onProgress(position, the play control's duration); onBufferingChanged(true): onBuffering();
 * onSpectrum: onFftData(); onPlayPosition (the play mode): onModeChanged(mode).
 */
public class PlayControlObserver implements PlaybackListener {

    /**
     * Reads the song that is current at call time, so a stop reports whatever the play control
     * holds then, not a song carried by the callback.
     */
    private static Music currentMusic() {
        return ModuleManager.getPlayControl().getCurrentMusic();
    }

    // ------------------------------------------------------------------ PlaybackListener

    @Override
    public void onPlayStart() {
        // A subclass that overrides several start hooks sees them in this order: onPlay, then
        // onRealPlay, then onPlayStarted.
        onPlay(true);
        onRealPlay();
        onPlayStarted(true);
    }

    @Override
    public void onPlayError(PlayDelegate.ErrorCode error) {
        // The same error reaches all three failure hooks in turn, so a subclass that overrides two
        // of them handles it twice.
        onFailed(error);
        onPlayFailed(error);
        onPlayFailed();
    }

    @Override
    public void onMusicChanged(Music last, int errorCode) {
        onMusicChanged();
        // errorCode passes through unchanged, while playedTime is fixed at 0 and isPlayOld at
        // false because the callback carries neither.
        onPlayStateChanged(last, errorCode, 0, false);
    }

    @Override
    public void onMusicLoaded(Music music, int position, int duration, boolean ended) {
    }

    @Override
    public void onMusicProgress(Music playable, int currentTime, int totalTime) {
        // The playable argument is dropped, and only the two times reach onProgress.
        onProgress(currentTime, totalTime);
    }

    @Override
    public void onPlayingChanged(boolean paused) {
        // Unlike onPlayResume, a resume reported here calls onContinue only, never onPlayContinue.
        if (paused) {
            onPause();
        } else {
            onContinue();
        }
    }

    @Override
    public void onBufferingChanged(boolean isBuffering) {
        // Only the start of buffering is reported; its end (false) calls no hook.
        if (isBuffering) {
            onBuffering();
        }
    }

    @Override
    public void onBufferProgress(int availablePercentage) {
    }

    @Override
    public void onSpectrum(float[] spectrum, float[] wave) {
        onFftData(spectrum, wave);
    }

    @Override
    public void onPlayPosition(int position) {
        // The position argument is handed on unchanged as the play mode.
        onModeChanged(position);
    }

    @Override
    public void onPlayRange(int start, int end) {
        // end is ignored and the length comes from the play control at this moment, e.g. start
        // 30000 with a duration of 240000 gives onProgress(30000, 240000).
        onProgress(start, ModuleManager.getPlayControl().getDuration());
    }

    @Override
    public void onPlayPause() {
        onPause();
    }

    @Override
    public void onPlayResume() {
        onContinue();
        onPlayContinue();
    }

    @Override
    public void onPlayStop() {
        // Every stop passes stopType 0, errorType 0 and finished false, so a subclass that reads
        // finished always sees a stop as cut short.
        Music music = currentMusic();
        onStop(music, 0, 0, false);
        onPlayStop(music, 0, 0, false);
    }

    @Override
    public void onPlayCompleted() {
        // Completion makes exactly the same calls with the same arguments as onPlayStop, so the
        // hooks cannot tell the two apart.
        Music music = currentMusic();
        onStop(music, 0, 0, false);
        onPlayStop(music, 0, 0, false);
    }

    @Override
    public void onPlayNext() {
    }

    @Override
    public void onPlayPrevious() {
    }

    // ------------------------------------------------------------------ hooks

    /** Playback started; newPlay is true for a new start. */
    public void onPlay(boolean newPlay) {
    }

    /** Playback really started (sound is playing). */
    public void onRealPlay() {
    }

    /** Playback started; fileExist tells whether it plays from a local file. */
    public void onPlayStarted(boolean fileExist) {
    }

    public void onPause() {
    }

    public void onContinue() {
    }

    public void onPlayContinue() {
    }

    public void onBuffering() {
    }

    public void onFailed(PlayDelegate.ErrorCode errorCode) {
    }

    public void onPlayFailed(PlayDelegate.ErrorCode errorCode) {
    }

    public void onPlayFailed() {
    }

    /** Playback of music stopped; finished is true when it ran to its end. */
    public void onStop(Music music, int stopType, int errorType, boolean finished) {
    }

    public void onPlayStop(Music music, int stopType, int errorType, boolean finished) {
    }

    /** Another song is current. */
    public void onMusicChanged() {
    }

    /**
     * Called only from onMusicChanged, with the previous song and its error code.
     */
    public void onPlayStateChanged(Music music, int errorCode, int playedTime, boolean isPlayOld) {
    }

    /** Play position and length, in ms. */
    public void onProgress(int position, int duration) {
    }

    /**
     * Receives the spectrum array as fft, unchanged.
     */
    public void onFftData(float[] fft, float[] wave) {
    }

    /** The play mode changed (0 single loop, 1 in order, 2 list loop, 3 random). */
    public void onModeChanged(int mode) {
    }
}
