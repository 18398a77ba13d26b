package cn.zenrevik.service;

import android.text.TextUtils;

import cn.zenrevik.player.PlayerApp;
import cn.zenrevik.player.bean.Music;
import cn.zenrevik.player.messagemgr.MessageCenter;
import cn.zenrevik.player.messagemgr.ThreadMessageHandler;
import cn.zenrevik.player.util.ErrorReporter;
import cn.zenrevik.service.local.LocalDownloadBridge;
import cn.zenrevik.service.connection.RemoteServiceConnection;
import cn.zenrevik.service.remote.downloader.DownloadDelegate2;

public final class DownloadProxy {

    private ThreadMessageHandler messageHub;

    public int startDownload(final Music music, final boolean b, final DownType downType, final Quality quality,
                             final DownloadDelegate2 cb) {
        ErrorReporter.check(music.getMid() > 0 || !TextUtils.isEmpty(music.getSign()), "下载歌曲没有rid");

        if (!PlayerApp.isCopyrightAllowed()) {
            // 还未获得版权声明
            return -1;
        }
        try {
            // Enums cross the service boundary as ordinals, so reordering DownType or Quality
            // changes the integers the remote side receives.
            return RemoteServiceConnection.getInstance().getRemoteService().startDownload(music, b, downType.ordinal
                    (), quality.ordinal(), cb);
        } catch (Throwable e) {
            return -2;
        }
    }

    public int startDownloadByRid(final Music music, boolean hgpq, DownType downType, Quality quality,
                                  DownloadDelegate2 cb) {
        ErrorReporter.check(music.getMid() > 0, "下载歌曲没有rid");

        if (!PlayerApp.isCopyrightAllowed()) {
            // 还未获得版权声明
            return -1;
        }
        try {
            int taskId = RemoteServiceConnection.getInstance().getRemoteService().startDownloadByRid(music, hgpq,
                    downType.ordinal(), quality.ordinal(), cb);

            return taskId;
        } catch (Throwable e) {
            return -2;
        }
    }

    public void cancelDownload(int taskId) {
        try {
            // Failures are swallowed, so the caller cannot tell whether anything happened for this
            // taskId.
            RemoteServiceConnection.getInstance().getRemoteService().cancelTask(taskId);
        } catch (Throwable throwable) {
        }
    }

    public void saveMusic(final Music music) {
        ErrorReporter.check(music.getMid() != 0 || !TextUtils.isEmpty(music.getSign()));

        // The work runs later on the messageHub handler thread, not on the caller's thread.
        MessageCenter.post(messageHub.getHandler(), new MessageCenter.MessageTask() {
            @Override
            public void call() {
                LocalDownloadBridge.deleteDownloadedSong(music);
            }
        });
    }

    /**
     * 添加下载任务 (the download modules' name for startDownload). Returns the task id, -1 while
     * the copyright check forbids downloads, -2 when the service cannot be reached.
     */
    public int addTask(Music music, boolean useCache, DownType downType, Quality quality, DownloadDelegate2 cb) {
        return startDownload(music, useCache, downType, quality, cb);
    }

    /**
     * Cancels the download task taskId (a queued task is dropped, a running one stopped).
     */
    public void removeTask(int taskId) {
        try {
            RemoteServiceConnection.getInstance().getRemoteService().cancelTask(taskId);
        } catch (Throwable throwable) {
        }
    }

    /**
     * Deletes the cached and downloaded files of the song, on the message thread.
     */
    public void removeDownload(final Music music) {
        ErrorReporter.check(music.getMid() != 0 || !TextUtils.isEmpty(music.getSign()));
        MessageCenter.post(messageHub.getHandler(), new MessageCenter.MessageTask() {
            @Override
            public void call() {
                LocalDownloadBridge.deleteDownloadedSong(music);
            }
        });
    }

    protected DownloadProxy(ThreadMessageHandler messageHub) {
        this.messageHub = messageHub;
    }

    /**
     * The callback DownloadHelper.checkLocalFiles takes for its check of which songs of a list have
     * a local file; that check reports nothing yet, so the callback has no methods.
     */
    public interface CheckHasLocalFileDelegate {
    }

    public static enum DownGroup {
        MUSIC, GAME, APP, SKIN, CD, BURN, EXT_MV, HTML, AUDIO_STREAM
    }

    /**
     * Sent as ordinal, so MIN and MAX keep their positions as bounds only if new values are added
     * between them.
     */
    public static enum DownType {
        MIN, OFFLINE, WIFIDOWN, PREFETCH, DOWNMV, SONG, FILE, CD, BURN, PLAY, RADIO, KSING, MAX
    }
}
