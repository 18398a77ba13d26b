package cn.zenrevik.player.callback;

import cn.zenrevik.player.bean.Music;
import cn.zenrevik.player.messagemgr.MessageItem;
import cn.zenrevik.service.PlayDelegate;

/**
 * 播放器状态变化消息
 *
 * <sl>
 * <li>播放错误
 * <li>切换歌曲
 * <li>加载歌曲
 * <li>播放进度改变
 * <li>播放/停止切换
 * <li>缓冲状态变化
 * <li>AudioSpectrum
 * <li>Waveform
 * </sl>
 *
 */
public interface PlaybackListener extends MessageItem {

    /**
     * Every method here is delivered as a MessageItem, so an implementer must handle all of them
     * or extend an adapter.
     */
    void onPlayStart();

	void onPlayError(PlayDelegate.ErrorCode error);

    /**
     * 切换歌曲
     */
	void onMusicChanged(Music last, int errorCode);

    /**
     * 加载歌曲: the song started playing (PlayControlImpl2.onPlayStart, as the player service
     * reports it) from position, of duration, both in ms; ended is set when the service reports
     * instead that it played to its end.
     */
	void onMusicLoaded(Music music, int position, int duration, boolean ended);

    /**
     * 播放进度变化
     * @param currentTime
     * @param totalTime
     */
    void onMusicProgress(Music playable, int currentTime, int totalTime);

    /**
     * 播放状态切换
     */
	void onPlayingChanged(boolean isPlaying);

    void onBufferingChanged(boolean isBuffering);

    /**
     * 缓存进度改变
     * @param availablePercentage
     */
    void onBufferProgress(int availablePercentage);

    /**
     * Spectrum and waveform arrive together in one call.
     */
    void onSpectrum(float[] spectrum, float[] wave);

    void onPlayPosition(int position);

    /**
     * Start and end of the playable range.
     */
    void onPlayRange(int start, int end);

    void onPlayPause();

    void onPlayResume();

    void onPlayStop();

    void onPlayCompleted();

    void onPlayNext();

    void onPlayPrevious();

}
