/*
 * Declares what a lyric view shows besides BaseView: lyric text, progress for scrolling and
 * coloring, spectrum magnitudes, audio file details, a status code and error messages.
 */
package cn.zenrevik.boom.ui.make.view;

import cn.zenrevik.common.base.BaseView;

/**
 * 加载歌词
 */

public interface ILyricView extends BaseView{


    /**
     * LrcView显示歌词
     * @param lrc String格式歌词字符串
     */
    void showLyric(String lrc);


    /**
     * 根据进行滚动和染色
     * @param progress 当前进度
     */
    void showProgress(int progress);

    void showSpectrum(float startSeconds, int sampleRate, double[] magnitude, int fftSize, int sampleOffset);

    void showAudioInfo(String path, int sampleRate, int channelCount, long duration);

    void showStatus(int status);

    void showError(String message);

}
