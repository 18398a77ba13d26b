package cn.zenrevik.player.modulemgr.download;

/**
 * State of a download task of the download manager.
 */
public enum DownloadState {
    /** Queued; starts when no other task is downloading. */
    Waiting,
    Downloading,
    /** Stopped by the user or the system (see DownloadTask.pauseFlag). */
    Paused,
    Failed,
    Finished
}
