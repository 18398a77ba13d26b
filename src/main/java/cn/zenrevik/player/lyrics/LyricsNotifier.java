/*
 * Sends lyrics download results through MessageCenter. Each notice posts two messages: a task that
 * passes the result to the lyrics module and logs it, and a callback for observers registered
 * under OBSERVER_LYRICS. The status-only variants pass null for the lyrics or the list.
 */
package cn.zenrevik.player.lyrics;

import android.util.Log;

import cn.zenrevik.player.bean.Music;
import cn.zenrevik.player.callback.LyricsListener;
import cn.zenrevik.player.messagemgr.MessageCenter;
import cn.zenrevik.player.messagemgr.MsgID;
import cn.zenrevik.player.modulemgr.ModuleManager;

import java.util.List;

/**
 * 通知歌词下载结果
 *
 */
public final class LyricsNotifier {
    /** 通知下载歌词结果 */
    public static void notifyStatus(final Music music, final LyricsDefine.DownloadStatus status, final boolean forced) {
        notifyLyrics(music, status, null, null, forced);
    }

    public static void notifyLyrics(final Music music, final LyricsDefine.DownloadStatus status, final Lyrics lyrics, final Lyrics wrapedLyrics, final boolean forced) {
        MessageCenter.post(new MessageCenter.MessageTask() {
            @Override
            public void call() {
                // searchPaused is read when the task runs, not when it is posted. While it is set,
                // the module is not told, but the observer callback below is still sent.
                if (!LyricsManagerImpl.searchPaused) {
                    ModuleManager.getLyrics().onDownloadResult(status, lyrics, wrapedLyrics, forced);
                }

                if (music != null) {
                    Log.i("LyricsMgr","下载歌曲歌词" + status + "：" + music.getArtist() + "--" + music.getName());
                } else {
                    Log.i("LyricsMgr","下载歌曲歌词" + status);
                }
            }
        });

        MessageCenter.post(MsgID.OBSERVER_LYRICS, new MessageCenter.MessageCallback<LyricsListener>() {
            @Override
            public void call() {
                ob.onLyricsDownloaded(status, lyrics, wrapedLyrics, forced);
            }
        });
    }

    public static void notifyStatusOnly(final Music music, final LyricsDefine.DownloadStatus status) {
        notifyLyricList(music, status, null);
    }

    /**
     * Results of a lyrics list lookup go only to the log and to observers. The lyrics module is
     * not called.
     */
    public static void notifyLyricList(final Music music, final LyricsDefine.DownloadStatus status, final List<LyricsDefine.LyricsItem> list) {
        MessageCenter.post(new MessageCenter.MessageTask() {
            @Override
            public void call() {
                if (music != null) {
                    Log.i("LyricsMgr","下载歌词列表" + status + "：" + music.getArtist() + "--" + music.getName());
                } else {
                    Log.i("LyricsMgr","下载歌词列表" + status);
                }
            }
        });

        MessageCenter.post(MsgID.OBSERVER_LYRICS, new MessageCenter.MessageCallback<LyricsListener>() {
            @Override
            public void call() {
                ob.onLyricsListLoaded(status, list);
            }
        });
    }
}
