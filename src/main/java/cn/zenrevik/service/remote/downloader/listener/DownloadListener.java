package cn.zenrevik.service.remote.downloader.listener;

import cn.zenrevik.service.remote.downloader.DownloadTask;

/**
 * Where a download type keeps its files: DownloadCore asks it for the part file to write, the
 * finished file's path, and to turn the one into the other. DownloadStrategy.create gives the one
 * for a DownType.
 */
public interface DownloadListener {
    /** The part file (".dat") the download writes into. */
    String buildTempPath(DownloadTask task);

    /** Where the finished file goes. */
    String buildSavePath(DownloadTask task);

    /** Moves the finished part file (task.sig) to task.filePath; false on failure. */
    boolean finishFile(DownloadTask task);
}
