/*
 * Hands lyrics results to the rest of the app through MsgMgr. Each notify call queues two
 * asynchronous jobs. The first is an asyncRun that logs the status with the song's artist and name
 * and, for lyrics, also calls the lyrics manager. The second is an asyncNotify that calls
 * ILyricsObserver observers under OBSERVER_LYRICS. The parameters are final because the anonymous
 * callbacks capture them.
 */
package cn.zenrevik.player.lyrics;

import android.util.Log;

import cn.zenrevik.player.bean.Music;
import cn.zenrevik.player.messagemgr.MsgID;
import cn.zenrevik.player.messagemgr.MsgMgr;
import cn.zenrevik.player.modulemgr.ModMgr;
import cn.zenrevik.player.observers.ILyricsObserver;

import java.util.List;

public final class LyricsSendNotice {

    /**
     * 歌词下载状态回调客户端接口
     *
     * @param status   歌词下载状态
     * @param music    当前歌曲信息
     * @param lyrics   原始的歌词
     * @param cutLyric 处理后的歌词
     * @param flag     下载标记，原样传给观察者
     */
    public static void notifyLyrics(final Music music, final LyricsDefine.DownloadStatus status, final ILyrics lyrics,
                                    final ILyrics cutLyric, final boolean flag) {
        MsgMgr.asyncRun(new MsgMgr.Runner() {
            @Override
            public void call() {
                // The manager is skipped once LyricsMgrImpl.released is set, while observers are
                // still notified below.
                if (!LyricsMgrImpl.released) {
                    ModMgr.getLyricsMgr().onLyricsDownloaded(status, lyrics, cutLyric, flag);
                }
                if (music != null) {
                    Log.i("LyricsMgr", "下载歌曲歌词" + status + "：" + music.getArtist() + "--" + music.getName());
                } else {
                    Log.i("LyricsMgr", "下载歌曲歌词" + status);
                }
            }
        });

        MsgMgr.asyncNotify(MsgID.OBSERVER_LYRICS, new MsgMgr.Caller<ILyricsObserver>() {
            @Override
            public void call() {
                // observer is a member of MsgMgr.Caller, not a local variable.
                observer.onLyricsDownloaded(status, lyrics, cutLyric, flag);
            }
        });
    }

    /**
     * 歌词下载状态回调客户端接口
     *
     * @param status 歌词下载状态
     * @param music  当前歌曲信息
     * @param flag   下载标记，原样传给观察者
     */
    public static void notifyStatusWithFlag(final Music music, final LyricsDefine.DownloadStatus status, final boolean flag) {
        // Status-only form: both lyrics arguments are null, so receivers must handle null lyrics
        // for statuses such as BEGIN, FAILED and NONE.
        notifyLyrics(music, status, null, null, flag);
    }

    /**
     * 歌词接口返回的数据类型信息回调客户端接口
     *
     * @param status 接口返回的数据类型信息状态
     * @param music  当前歌曲信息
     */
    public static void notifyStatus(final Music music, final LyricsDefine.DownloadStatus status) {
        // Passes a null list, so onLyricsListLoaded receives null listData.
        notifyListStatus(music, status, null);
    }

    /**
     * 歌词列表回调客户端接口
     *
     * @param status   接口返回的数据类型信息状态
     * @param music    当前歌曲信息
     * @param listData 歌词列表
     */
    public static void notifyListStatus(final Music music, final LyricsDefine.DownloadStatus status,
                                        final List<LyricsDefine.LyricsListItem> listData) {
        // Unlike notifyLyrics, this does not call the lyrics manager; it only logs and notifies
        // observers.
        MsgMgr.asyncRun(new MsgMgr.Runner() {
            @Override
            public void call() {
                if (music != null) {
                    Log.i("LyricsMgr", "下载歌词列表" + status + "：" + music.getArtist() + "--" + music.getName());
                } else {
                    Log.i("LyricsMgr", "下载歌词列表" + status);
                }
            }
        });

        MsgMgr.asyncNotify(MsgID.OBSERVER_LYRICS, new MsgMgr.Caller<ILyricsObserver>() {
            @Override
            public void call() {
                observer.onLyricsListLoaded(status, listData);
            }
        });
    }
}
