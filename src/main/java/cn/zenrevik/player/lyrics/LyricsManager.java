package cn.zenrevik.player.lyrics;

import cn.zenrevik.player.bean.Music;
import cn.zenrevik.player.modulemgr.Module;

public interface LyricsManager extends Module {

    LyricsDefine.LyricsSearchStatus getSearchStatus();

    /**
     * Returns the width-wrapped copy, which may be null, not the parsed original.
     */
    Lyrics getCurrentLyrics();

    void setCacheDuration( int duration );

    void onDownloadResult(LyricsDefine.DownloadStatus status, Lyrics lyrics, Lyrics lyrics1, boolean isLocal);

    void search(Music music);
}
