/*
 * Carries player events from the service back to the UI process under two sets of names. The
 * abstract on* methods are what a delegate implements. The default methods are named after the
 * binder calls and translate each one into those events, or do nothing for the two commands that
 * are never sent. The enums travel as ordinals, so both processes must agree on their order.
 */
package cn.zenrevik.service;

import cn.zenrevik.player.bean.Music;

/**
 * 播放服务回调给界面进程的播放事件。
 * <p>
 * The player service sends its events over AIDLPlayDelegate; the app side
 * (AIDLPlayDelegateImpl / LocalPlayDelegate) hands each one to the PlayDelegate set through
 * PlayProxy.setDelegate, on the app's message thread. The abstract methods are the events a
 * delegate (PlayControlImpl) handles; the default methods carry the binder-side names and turn
 * each one into those events.
 */
public interface PlayDelegate {

    /**
     * 播放错误码. Sent across the service as ordinals, so the order is part of the wire contract.
     * Codes up to UNKNOWN are failures of the song itself (the play control retries the decode,
     * IO and unknown ones); codes after it come from the device, the network or the account.
     */
    enum ErrorCode {
        SUCCESS,
        FILENOTEXIST,
        DECODE_FAILE,
        NO_DECODER,
        IO_ERROR,
        NET_ERROR,
        /**
         * UNKNOWN is the last song-level code. Adding a code anywhere but at the end shifts every
         * later ordinal on the wire.
         */
        UNKNOWN,
        NO_SDCARD,
        NO_NET,
        ONLYWIFI,
        NOCOPYRIGHT,
        NOT_VIP_USER
    }

    /**
     * 播放内容类型. PlayManager keeps the current one as an ordinal.
     */
    enum PlayContent {
        /**
         * The ordinals are 0, 1 and 2 in this order, so reordering changes what a stored ordinal
         * means.
         */
        MUSIC, KSING, CD
    }

    // ---- events the delegate handles

    void onLoading();

    void onMusicLoaded(Music music);

    /**
     * Playback of music started; with isListenStart set it reached its end instead.
     */
    void onMusicStart(Music music, int position, int duration, boolean isListenStart, String filePath,
                      int fileSize);

    void onPrepared();

    void onPlayStart();

    void onPlayStop();

    void onCompletion();

    void onProgressUpdate(long position);

    void onTimeUpdate(int loadedBytes, int totalBytes, int position);

    void onBufferingChanged(boolean buffering);

    void onError(ErrorCode errorCode);

    void onSourceChanged(String url);

    void onPlayIndexChanged(int index);

    void setMuted(boolean muted);

    void onEqualizerUpdate(float[] realTimePortions, float[] portions);

    // ---- binder-side names (AIDLPlayDelegate), mapped onto the events above

    /** A song is being loaded. */
    default void play(Music music) {
        // Only the loaded event fires here. onMusicStart comes from startPlayback, not from this
        // call.
        onMusicLoaded(music);
    }

    /** Paused, or playing again. */
    default void setPaused(boolean paused) {
        // One flag becomes two distinct events. Since stop() also maps to onPlayStop, a delegate
        // cannot tell a pause from a stop.
        if (paused) {
            onPlayStop();
        } else {
            onPlayStart();
        }
    }

    /** A seek finished at msec. */
    default void seek(long msec) {
        onProgressUpdate(msec);
    }

    /**
     * The service asked for the previous song. PlayManager never sends it (the play control picks
     * songs), so a delegate that does not override it ignores it.
     */
    default void playPrevious() {
    }

    default void startPlayback(Music music, int position, int duration, boolean finished, String filePath,
                               int fileSize) {
        // The finished flag lands in isListenStart, so true here reports the song's end rather
        // than its start.
        onMusicStart(music, position, duration, finished, filePath, fileSize);
    }

    /**
     * Position and length in ms, and the loaded share of the song in percent (passed on as
     * loaded/total of 100).
     */
    default void updateProgress(int currentTimeMs, int totalTimeMs, int buffer) {
        // For example, updateProgress(30000, 240000, 45) becomes onTimeUpdate(45, 100, 30000). The
        // song length is dropped, and the buffer value is read as 45 out of 100 rather than as
        // bytes.
        onTimeUpdate(buffer, 100, currentTimeMs);
    }

    /**
     * The service asked to toggle play/pause. PlayManager never sends it; the state change itself
     * arrives through setPaused.
     */
    default void playOrPause() {
    }

    /** Playback stopped (stop, or the service restarted with nothing playing). */
    default void stop() {
        onPlayStop();
    }

    default void setPlayPath(String path) {
        onSourceChanged(path);
    }

    /** The music stream volume changed; 0 means muted. */
    default void setVolume(int volume) {
        // Only exactly 0 mutes. Any other value, negative ones included, reports unmuted, and the
        // level itself is not passed on.
        setMuted(volume == 0);
    }
}
