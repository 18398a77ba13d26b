/*
 * Narrows the lyrics download callback to a single hook, onDownloadFinished, so the lyrics view
 * overrides only that.
 */
package cn.zenrevik.player.core.observers;

import cn.zenrevik.player.lyrics.ILyrics;
import cn.zenrevik.player.lyrics.Lyrics;
import cn.zenrevik.player.lyrics.LyricsDefine;

/**
 * Lyrics observer of the lyrics view: every download result arrives as onDownloadFinished, with
 * the parsed lyrics, the copy split for display, and the flag of the request.
 */
public class LyricsObserver extends cn.zenrevik.player.observers.ext.LyricsObserver {

    @Override
    public void onLyricsDownloaded(LyricsDefine.DownloadStatus status, ILyrics downloadedLyrics,
                                   ILyrics cutLyrics, boolean flag) {
        // The two lyrics objects pass through unchanged, and the request flag arrives as isLocal.
        onDownloadFinished(status, downloadedLyrics, cutLyrics, flag);
    }

    public void onDownloadFinished(LyricsDefine.DownloadStatus status, Lyrics lyrics, Lyrics cutLyrics,
                                   boolean isLocal) {
    }
}
