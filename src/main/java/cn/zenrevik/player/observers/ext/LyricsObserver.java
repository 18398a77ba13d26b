/*
 * Empty adapter for lyrics events. The list-loaded and lyrics-downloaded callbacks ignore their
 * status and data, so a subclass overrides only the one it needs.
 */
package cn.zenrevik.player.observers.ext;

import cn.zenrevik.player.lyrics.ILyrics;
import cn.zenrevik.player.lyrics.LyricsDefine;
import cn.zenrevik.player.observers.ILyricsObserver;

import java.util.List;

/**
 * Description:
 * 包括如下功能
 * 1.歌词数据更新(歌词类别列表数据更新,指定歌词类别的歌词数据更新)
 */
public class LyricsObserver implements ILyricsObserver {
    @Override
    public void onLyricsListLoaded(LyricsDefine.DownloadStatus status, List<LyricsDefine.LyricsListItem> loadedLyricsList) {

    }

    @Override
    public void onLyricsDownloaded(LyricsDefine.DownloadStatus status, ILyrics downloadedLyrics, ILyrics oldTransLricics, boolean isCloseTrans) {

    }
}
