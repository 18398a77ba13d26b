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

    /** Same as search. */
    void searchLyrics(Music music);

    /** Same as search. */
    void load(Music music);

    /** Same as getCurrentLyrics. */
    Lyrics getLyrics();

    /** Lyrics text size in dp; the lyrics are split to the screen width again at that size. */
    void setTextSize(int dp);
}
