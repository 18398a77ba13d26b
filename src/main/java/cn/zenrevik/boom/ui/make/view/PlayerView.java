/*
 * Contract for a music playlist player: adding tracks with a cover, reading entries by index,
 * controlling playback and seeking, removing or clearing entries, and releasing resources.
 */
package cn.zenrevik.boom.ui.make.view;

import cn.zenrevik.common.base.ContentStateView;
import cn.zenrevik.player.bean.Music;

public interface PlayerView extends ContentStateView {
    void addMusic(Music music, String coverUrl);

    int getSize();

    int getPositionAt(int index);

    void pausePlayback();

    void seekTo(int progress);

    int getDuration(int i);

    void startPlayback();

    String getNameAt(int i);

    void removeAt(int musicIndex);

    boolean isPlaying();

    int getCurrentIndex();

    void clearAll();

    void release();
}
