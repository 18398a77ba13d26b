/*
 * Observer contract for playback. It covers transport events (play, pause, stop, seek, next,
 * previous, completion, release), progress and buffering updates, track changes, preparation,
 * errors and shuffle mode.
 */
package cn.zenrevik.player.observers;

import cn.zenrevik.player.bean.Music;
import cn.zenrevik.player.messagemgr.IObserverBase;
import cn.zenrevik.service.PlayDelegate;

/**
 * Title:音乐播放控制相关观察者
 */
public interface IPlayControlObserver extends IObserverBase {
    void onPlay();

    void onProgressChanged(int seconds);

    /**
     * 音乐加载进度缓冲
     *
     * @param cachedProgress 缓冲播放时长
     * @param totalTime      音乐总时长
     */
    void onBufferingProgress(int cachedProgress, int totalTime);

    /**
     * Reports an error as a plain int here, while onPlayError uses a PlayDelegate.ErrorCode.
     */
    void onMusicChanged(Music music, int errorCode);

    /**
     * Gets the same progress and total-time pair as onMusicPrepared, but without the needSeek
     * flag.
     */
    void onMusicPlayed(Music music, int progress, int allTime);

    /**
     * 音乐准备阶段
     *
     * @param progress 当前播放进度
     * @param allTime  音乐总时间
     */
    void onMusicPrepared(Music music, int progress, int allTime, boolean needSeek);

    void onPlayError(PlayDelegate.ErrorCode errorCode);

    /**
     * 播放器播放状态
     *
     * @param isInPlaying <code>true</code> 正在播放状态
     */
    void onPlayStateChanged(boolean isInPlaying);

    void onPause();

    void onSeekTo(int seekProgress);

    void onShuffleChanged(boolean isShuffle);

    void onStop();

    void onNext();

    void onPrevious();

    void onCompletion();

    void onRelease();
}
