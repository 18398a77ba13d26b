/*
 * Holds one song's lyrics state. requestLyrics cancels any earlier job, resets the state to
 * SEARCHING and starts a LyricsRunner. Its results come back through onLyricsDownloaded, which
 * stores the lyrics and the split copy and sets the search status. setFontSize re-splits the kept
 * lyrics for a new size. Apart from runner, the instance fields are not synchronized;
 * requestLyrics, cancel and onLyricsDownloaded write them, the last on the main thread.
 */
package cn.zenrevik.player.lyrics;

import cn.zenrevik.player.bean.Music;
import cn.zenrevik.player.modulemgr.Module;
import cn.zenrevik.player.util.ThreadUtil;

/**
 * 歌词模块：按请求加载一首歌的歌词（{@link LyricsRunner}，在后台线程），保存结果和搜索状态。
 *
 * <p>Results arrive through {@link LyricsSendNotice}, which calls {@link #onLyricsDownloaded} on
 * the main thread and then tells the OBSERVER_LYRICS observers. The lyrics kept for display are the
 * width-split copy, recomputed when the font size changes.
 */
public final class LyricsMgrImpl implements Module {

    /** Lyrics text size in dp, used to measure lines when splitting them to the screen width. */
    public static volatile int lyricsFontSizeBase = 15;

    /** Set once the module has been released; late results are then no longer taken. */
    public static volatile boolean released = false;

    /**
     * Null when idle; cleared by cancel and by every final status.
     */
    private volatile LyricsBaseRunner runner = null;
    private Music music = null;
    private ILyrics lyrics = null;
    /**
     * The copy handed out by getLyrics; setFontSize rebuilds it from lyrics, never from itself.
     */
    private ILyrics cutLyrics = null;
    private LyricsDefine.LyricsSearchStatus searchStatus = LyricsDefine.LyricsSearchStatus.INITIALIZATION;

    @Override
    public void init() {
        // Resets the static flag, so a module started again after release takes results once more.
        released = false;
    }

    @Override
    public void release() {
        released = true;
        cancel();
    }

    /** Loads the lyrics of a song, cancelling a load still running. */
    public void requestLyrics(Music music) {
        cancel();
        this.music = music;
        // The old lyrics are cleared before the new job starts, so getLyrics returns null until a
        // SUCCESS arrives.
        lyrics = null;
        cutLyrics = null;
        searchStatus = LyricsDefine.LyricsSearchStatus.SEARCHING;
        LyricsRunner task = new LyricsRunner(music, false, null);
        runner = task;
        ThreadUtil.execute(task);
    }

    /** Stops the running load; its remaining notices are not sent. */
    public void cancel() {
        LyricsBaseRunner r = runner;
        if (r != null) {
            r.cancelled = true;
            runner = null;
        }
        // Only a search in progress becomes CANCEL; SUCCESS, FAIL and NONE stay as they are.
        if (searchStatus == LyricsDefine.LyricsSearchStatus.SEARCHING) {
            searchStatus = LyricsDefine.LyricsSearchStatus.CANCEL;
        }
    }

    /**
     * A load's result (main thread). BEGIN keeps the searching state; SUCCESS keeps the lyrics
     * and their split copy; FAILED and NONE clear them.
     */
    public void onLyricsDownloaded(LyricsDefine.DownloadStatus status, ILyrics lyrics, ILyrics cutLyrics,
                                   boolean flag) {
        // A null status is ignored.
        if (status == null) {
            return;
        }
        switch (status) {
            case BEGIN:
                searchStatus = LyricsDefine.LyricsSearchStatus.SEARCHING;
                break;
            case SUCCESS:
                this.lyrics = lyrics;
                // Without a split copy the unsplit lyrics are shown, so after SUCCESS getLyrics is
                // non-null whenever lyrics is.
                this.cutLyrics = cutLyrics != null ? cutLyrics : lyrics;
                // A SUCCESS that carries null lyrics counts as FAIL.
                searchStatus = lyrics != null ? LyricsDefine.LyricsSearchStatus.SUCCESS
                        : LyricsDefine.LyricsSearchStatus.FAIL;
                runner = null;
                break;
            case FAILED:
                this.lyrics = null;
                this.cutLyrics = null;
                searchStatus = LyricsDefine.LyricsSearchStatus.FAIL;
                runner = null;
                break;
            // NONE and any other non-final-success status clear the lyrics and report NONE.
            default:
                this.lyrics = null;
                this.cutLyrics = null;
                searchStatus = LyricsDefine.LyricsSearchStatus.NONE;
                runner = null;
                break;
        }
    }

    public LyricsDefine.LyricsSearchStatus getSearchStatus() {
        return searchStatus;
    }

    /** The lyrics as shown: split to the screen width. */
    public Lyrics getLyrics() {
        return cutLyrics;
    }


    /** Sets the text size in dp and splits the lyrics again for it. */
    public void setFontSize(int dp) {
        // Non-positive sizes and the current size are ignored: setFontSize(15) at the default does
        // nothing.
        if (dp <= 0 || dp == lyricsFontSizeBase) {
            return;
        }
        lyricsFontSizeBase = dp;
        if (lyrics != null) {
            // Splits from the unsplit lyrics, since a split copy refuses to split again. With no
            // lyrics loaded, the new size reaches the next load through lyricsFontSizeBase.
            cutLyrics = lyrics.cutByWidth(LyricsRunner.getDisplayWidth());
        }
    }
}
