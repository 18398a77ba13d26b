/*
 * Mutable record of one download, shared between the downloader pieces. The strategy builds its
 * url from music, quality, downType, bitrate and format. CacheFiles derives the part and finished
 * file names from the same fields plus sig, savePath, path and result. All fields are public and
 * unchecked, so callers set them in place.
 */
package cn.zenrevik.service.remote.downloader;

import android.os.Handler;

import cn.zenrevik.player.bean.Music;
import cn.zenrevik.player.bean.Sign;
import cn.zenrevik.service.DownloadProxy;
import cn.zenrevik.service.Quality;
import cn.zenrevik.service.remote.downloader.listener.DownloadListener;
import cn.zenrevik.service.remote.downloader.strategy.AntiStealing;

public final class DownloadTask {
    public String path;

    public Music music;

    public Sign sign;

    public Quality quality;

    public DownloadProxy.DownType downType;

    public boolean isCancelled;

    public boolean paused;

    public boolean isAuto;

    public int priority;

    public DownloadDelegate2 strategy;

    public long startTime;

    public DownloadListener listener;

    public Handler handler;

    /**
     * CacheFiles treats sig as the part-file path and computes one when it is empty; finishFile
     * then moves sig onto filePath.
     */
    public String sig;

    public String format;

    public int bitrate;

    public String filePath;

    public AntiStealing.AntiStealingResult result;

    // ---- fields of the queue DownloadMgr keeps (AIDLRemoteInterfaceImpl's downloads)

    /** The task id DownloadMgr hands out (cancelTask and getCurrentTaskId match on it). */
    public int retryCount;

    /** Whether the task may use P2P. */
    public boolean p2p;

    /** The client callback of a DownloadMgr task. */
    public AIDLDownloadDelegate delegate;

    /** Where a file or signed task is saved. */
    public String savePath;

    /** The url of a file task. */
    public String url;

    /** Set while the task is the one DownloadMgr's core is running. */
    public boolean isFinished;
}
