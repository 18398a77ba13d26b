/*
 * Empty LyricsListener, letting subclasses override only the lyrics-list or lyrics-download
 * callback they need; both do nothing by default.
 */
package cn.zenrevik.player.callback.impl;

import cn.zenrevik.player.callback.LyricsListener;
import cn.zenrevik.player.lyrics.Lyrics;
import cn.zenrevik.player.lyrics.LyricsDefine;

import java.util.List;

public class LyricsListenerAdapter implements LyricsListener {

    @Override
    public void onLyricsListLoaded(LyricsDefine.DownloadStatus status, List<LyricsDefine.LyricsItem> fails) {

    }

    @Override
    public void onLyricsDownloaded(LyricsDefine.DownloadStatus success, Lyrics downLyrics, Lyrics localLyrics, boolean isAutoDown) {

    }

}
