package cn.zenrevik.player.callback;

import cn.zenrevik.player.messagemgr.MessageItem;

/**
 * percent is the buffer progress in the range and detail calls.
 *
 * <p>Also the listener of the sleep timer (TimeCloser, on OBSERVER_TIME_CLOSE): its start, tick
 * and stop reach the listener as onProgressDetail(mode, elapsed seconds, seconds left). Every
 * method does nothing unless overridden.
 */
public interface ProgressListener2 extends MessageItem {

    /**
     * 进度
     */
    default void onProgress(int percent) {
    }

    /**
     * 返回当前播放时间和缓冲进度
     */
    default void onProgressRange(int position, int percent) {
    }

    /**
     * 返回当前播放时间,总时间和缓冲进度
     * @param current
     * @param end 总时间
     * @param percent 缓冲进度
     */
    default void onProgressDetail(int current, int end , int percent) {
    }

    /** The sleep timer started: mode and length in seconds. */
    default void onTimeCloseStart(int mode, int seconds) {
        onProgressDetail(mode, 0, seconds);
    }

    /** One second of the sleep timer passed: mode, length and seconds left. */
    default void onTimeCloseProgress(int mode, int totalSeconds, int remainingSeconds) {
        onProgressDetail(mode, totalSeconds - remainingSeconds, remainingSeconds);
    }

    /** The sleep timer was stopped. */
    default void onTimeCloseStop(int mode) {
        onProgressDetail(mode, 0, 0);
    }
}
