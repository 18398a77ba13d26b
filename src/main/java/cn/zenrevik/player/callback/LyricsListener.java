package cn.zenrevik.player.callback;

import cn.zenrevik.player.lyrics.Lyrics;
import cn.zenrevik.player.lyrics.LyricsDefine;
import cn.zenrevik.player.messagemgr.MessageItem;

import java.util.List;

/**
 * 歌词消息
 *
 */
public interface LyricsListener extends MessageItem {

    /**
     * 获取歌词列表
     * @param status 下载状态
     * @param fails 歌词列表
     */
    void onLyricsListLoaded(LyricsDefine.DownloadStatus status, List<LyricsDefine.LyricsItem> fails);

    /**
     * 歌词下载回调
     * @param status 下载状态
     * @param downLyrics 下载歌词信息对象
     * @param localLyrics 本地歌词信息对象
     */
    void onLyricsDownloaded(LyricsDefine.DownloadStatus status, Lyrics downLyrics, Lyrics localLyrics, boolean isAutoDown);
}
