package cn.zenrevik.player.callback;

import cn.zenrevik.player.messagemgr.MessageItem;

/**
 * percent is the buffer progress in the range and detail calls.
 */
public interface ProgressListener2 extends MessageItem {

    /**
     * 进度
     */
    void onProgress(int percent);

    /**
     * 返回当前播放时间和缓冲进度
     */
    void onProgressRange(int position, int percent);

    /**
     * 返回当前播放时间,总时间和缓冲进度
     * @param current
     * @param end 总时间
     * @param percent 缓冲进度
     */
    void onProgressDetail(int current, int end , int percent);
}
