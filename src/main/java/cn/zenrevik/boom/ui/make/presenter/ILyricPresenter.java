/*
 * Presenter contract for lyric lines addressed by integer position: converts between millisecond
 * times and line indexes, reads line text, and controls start, pause, seek and release.
 */
package cn.zenrevik.boom.ui.make.presenter;

import cn.zenrevik.common.base.BasePresenter;
import cn.zenrevik.player.bean.Music;

public interface ILyricPresenter extends BasePresenter {
    void loadLyric(Music music, String musicPath);

    void start();

    void pauseLyric();

    void release();

    int getCurrentLine();

    void seekToLine(int index);

    void reset();

    int getLineCount();

    int getLineIndex(int timeMs);

    String getLineText(int position);

    void highlightLine(int position);

    int getLineTime(int position);

    boolean hasLyric();
}
