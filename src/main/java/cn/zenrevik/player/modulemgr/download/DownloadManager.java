package cn.zenrevik.player.modulemgr.download;

import cn.zenrevik.player.bean.Music;
import cn.zenrevik.player.modulemgr.Module;

/**
 * Download module of ModuleManager: the songs downloaded for the user, and the download tasks.
 */
public interface DownloadManager extends Module, IDownloadMgr {

    /** True when the song has been downloaded (by its online id) and its file is still there. */
    boolean isDownloaded(Music music);

    boolean isDownloaded(long mid);

    /** Stops a download task started through the download proxy, by the id addTask returned. */
    void cancelDownload(int taskId);
}
