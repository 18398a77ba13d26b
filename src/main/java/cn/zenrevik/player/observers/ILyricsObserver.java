/*
 * Observer contract for lyrics loading. One callback delivers a list of lyrics entries and the
 * other a downloaded lyrics object, each along with a LyricsDefine.DownloadStatus.
 */
package cn.zenrevik.player.observers;

import cn.zenrevik.player.lyrics.ILyrics;
import cn.zenrevik.player.lyrics.LyricsDefine;
import cn.zenrevik.player.messagemgr.IObserverBase;

import java.util.List;

/**
 * Title: 歌词模块观察List
 * Description:
 * 包括如下功能
 * 1.歌词数据更新(歌词类别列表数据更新,指定歌词类别的歌词数据更新)
 */
public interface ILyricsObserver extends IObserverBase {
    public void onLyricsListLoaded(LyricsDefine.DownloadStatus status, List<LyricsDefine.LyricsListItem> loadedLyricsList);

    /**
     * Passes the old translation lyrics and the isCloseTrans flag beside the new lyrics.
     */
    public void onLyricsDownloaded(LyricsDefine.DownloadStatus status, ILyrics downloadedLyrics, ILyrics oldTransLricics, boolean isCloseTrans);
}
