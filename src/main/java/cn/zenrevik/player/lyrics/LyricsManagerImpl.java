/*
 * Lyrics module that runs a background search whenever the song changes or a caller asks for one,
 * and keeps the last result. init attaches observers for play-control, app and configuration
 * messages, and release detaches them. startSearch flags any running LyricsDownloadTask2 as
 * cancelled, hands a new one to ThreadUtil and sets the status to SEARCHING. onDownloadResult then
 * stores the two Lyrics objects it is given and sets the status. getCurrentLyrics hands out the
 * second of those objects, held in translation.
 */
package cn.zenrevik.player.lyrics;

import android.graphics.Bitmap;

import cn.zenrevik.player.bean.Music;
import cn.zenrevik.player.callback.PlayerListenerAdapter;
import cn.zenrevik.player.callback.StringPairListener;
import cn.zenrevik.player.callback.impl.PlayControlObserver;
import cn.zenrevik.player.messagemgr.MessageCenter;
import cn.zenrevik.player.messagemgr.MsgID;
import cn.zenrevik.player.util.ThreadUtil;

public final class LyricsManagerImpl implements StringPairListener, LyricsManager {

    /**
     * Shared with LrcLyrics.wrapToWidth, which converts it from dp to pixels and adds 2 to get the
     * text size for measuring. 15 is both the default and the fallback for values at or below
     * zero.
     */
    static int cacheDuration = 15;

    public static boolean searchPaused = false;

    /**
     * Cancelling only sets the old task's flag; nothing here interrupts its thread.
     */
    private volatile LyricsDownloadTask2 searchTask = null;
    private volatile LyricsDownloadTask downloadTask = null;

    private Lyrics lyrics = null;
    private Lyrics translation = null;

    private Bitmap headPic = null;
    private Bitmap backgroundPic = null;
    private Bitmap thumbnailPic = null;

    private LyricsDefine.LyricsSearchStatus searchStatus = LyricsDefine.LyricsSearchStatus.INITIALIZATION;

    @Override
    public void init() {
        MessageCenter.attach(MsgID.OBSERVER_PLAYCONTROL, playObserver);
        MessageCenter.attach(MsgID.OBSERVER_APP, appObserver);
        MessageCenter.attach(MsgID.OBSERVER_CONF, this);
    }

    @Override
    public void release() {
        MessageCenter.detach(MsgID.OBSERVER_APP, appObserver);
        MessageCenter.detach(MsgID.OBSERVER_PLAYCONTROL, playObserver);
        MessageCenter.detach(MsgID.OBSERVER_CONF, this);
    }

    public void search(Music music) {
        startSearch(music, false, music);
    }

    @Override
    public LyricsDefine.LyricsSearchStatus getSearchStatus() {
        return searchStatus;
    }

    @Override
    public Lyrics getCurrentLyrics() {
        return translation;
    }

    /**
     * Setting the current value does nothing. A value at or below zero resets to 15 without
     * re-wrapping. A positive value is stored, and if translation is held it is replaced by
     * lyrics.wrapToWidth, which gives null when lyrics is already wrapped or has no lines.
     */
    @Override
    public void setCacheDuration(int i) {
        if (cacheDuration == i)
            return;

        if (i <= 0) {
            cacheDuration = 15;
        } else {
            cacheDuration = i;
            if (translation != null) {
                translation = lyrics.wrapToWidth(LyricsDownloadTask2.getLyricsWidth());
            }
        }
    }

    @Override
    public void onDownloadResult(LyricsDefine.DownloadStatus downloadStatus, Lyrics result, Lyrics fallbackLyrics, boolean notProcess) {
        // In this mode only SUCCESS replaces the held lyrics. BEGIN leaves the status alone, and
        // any other status becomes SUCCESS when lyrics are held, or INITIALIZATION when none are.
        if (notProcess) {
            if (downloadStatus == LyricsDefine.DownloadStatus.SUCCESS) {
                lyrics = result;
                translation = fallbackLyrics;
            }

            if (downloadStatus != LyricsDefine.DownloadStatus.BEGIN) {
                if (lyrics == null) {
                    searchStatus = LyricsDefine.LyricsSearchStatus.INITIALIZATION;
                } else {
                    searchStatus = LyricsDefine.LyricsSearchStatus.SUCCESS;
                }
            }
        } else {
            // Otherwise results replace the held lyrics even when null, so FAILED or NONE clears
            // them. BEGIN leaves the status unchanged.
            lyrics = result;
            translation = fallbackLyrics;

            if (downloadStatus == LyricsDefine.DownloadStatus.SUCCESS) {
                searchStatus = LyricsDefine.LyricsSearchStatus.SUCCESS;
            } else if (downloadStatus == LyricsDefine.DownloadStatus.FAILED) {
                searchStatus = LyricsDefine.LyricsSearchStatus.FAIL;
            } else if (downloadStatus == LyricsDefine.DownloadStatus.NONE) {
                searchStatus = LyricsDefine.LyricsSearchStatus.NONE;
            }
        }
    }

    private PlayControlObserver playObserver = new PlayControlObserver() {

        /**
         * Sent before the play control takes the new song as its current one (getCurMusic still
         * gives the song before), so the song searched for is the one the message carries.
         */
        @Override
        public void onMusicChanged(Music music, int errorCode) {
            searchPaused = false;

            // No fallback song is given here, unlike search, which passes the song as its own
            // fallback.
            startSearch(music, false, null);
        }

        @Override
        public void onPlayFailed() {
            searchPaused = false;

            // A failed play cancels the pending search and sends a NONE status with no song.
            cancelSearch();

            super.onPlayFailed();
        }

    };

    boolean active = false;

    private PlayerListenerAdapter appObserver = new PlayerListenerAdapter() {

        @Override
        public void onAppBackground() {
            // Going to the background cancels any search in the same way.
            cancelSearch();

            super.onAppBackground();
        }

    };

    /**
     * The old task is flagged before the new one starts, so at most one task here is left
     * unflagged.
     */
    public void startSearch(Music music, boolean force, Music fallbackMusic) {
        if (searchTask != null) {
            searchTask.cancelled = true;
            searchTask = null;
        }

        searchStatus = LyricsDefine.LyricsSearchStatus.SEARCHING;

        searchTask = new LyricsDownloadTask2(music, force, fallbackMusic);

        ThreadUtil.execute(searchTask);
    }

    public void cancelSearch() {
        if (searchTask != null) {
            searchTask.cancelled = true;
            searchTask = null;
        }

        // NONE is sent even when no task was running, and searchStatus itself is left as it was.
        LyricsNotifier.notifyStatus(null, LyricsDefine.DownloadStatus.NONE, false);
    }

    private int retryCount = 0;

    private int pendingIndex = 0;

    @Override
    public void onStringPair(String key, String value) {

    }

    @Override
    public void searchLyrics(Music music) {
        search(music);
    }

    @Override
    public void load(Music music) {
        search(music);
    }

    @Override
    public Lyrics getLyrics() {
        return getCurrentLyrics();
    }

    @Override
    public void setTextSize(int dp) {
        // Text size and cache duration are one setting, so this also re-wraps the current lyrics.
        setCacheDuration(dp);
    }
}
