package cn.zenrevik.service;

import cn.zenrevik.player.bean.Music;
import cn.zenrevik.service.remote.downloader.DownloadDelegate2;

/**
 * 下载回调. A DownloadDelegate2 binder that the app hands to DownloadProxy (addTask,
 * startDownloadByRid); the download side (DownloadCore) calls it with ints, and this class turns
 * them back into the enums below and calls the typed callbacks. A subclass overrides the
 * callbacks it needs, in either naming: DownloadDelegate_Start / _Progress / _Finish, or
 * onDownloadStart (onDownloadStateChangeMulti) / onDownloadProgress (onDownloadProcess) /
 * onDownloadFinish (onDownloadStateChange). Callbacks run on the thread that delivers the
 * download events (the handler given with the task, else the app's main handler).
 */
public abstract class DownloadDelegate extends DownloadDelegate2.Stub {

    /**
     * Where the data of a started download comes from. Sent as an ordinal.
     */
    public enum DataSrc {
        LOCAL_FULL, LOCAL_PART, NET
    }

    /**
     * Download result codes. Sent as ordinals, so the order is part of the wire contract.
     */
    public enum ErrorCode {
        SUCCESS,
        NO_NET,
        NO_SDCARD,
        NOSPACE,
        IO_ERROR,
        NET_ERROR,
        ANTISTEALING_FAILED,
        FLOW_PLAY_CLOSE,
        ONLYWIFI,
        NO_AUTH_COST_NOT_ENOUGH_UPGRADE_VIP,
        NO_AUTH_NEED_RENEW_VIP_NEXT,
        NO_AUTH_NEED_RENEW_VIP_OUTTIME,
        OTHERS
    }

    // ---- binder side: ints in, typed callbacks out

    @Override
    public void MusicChanged(Music music) {
    }

    @Override
    public final void DownloadDelegate_Start(int id, String path, String sig, int total, int downloaded,
                                             int bitrate, int dataSrc) {
        DataSrc[] all = DataSrc.values();
        DownloadDelegate_Start(id, path, sig, total, downloaded, bitrate,
                dataSrc >= 0 && dataSrc < all.length ? all[dataSrc] : DataSrc.NET);
    }

    @Override
    public final void DownloadDelegate_Finish(int id, int errorCode, String path) {
        ErrorCode[] all = ErrorCode.values();
        DownloadDelegate_Finish(id, errorCode >= 0 && errorCode < all.length ? all[errorCode] : ErrorCode.OTHERS,
                path);
    }

    // ---- typed callbacks

    /**
     * The download started: url or path of the source, the local file being written, its total
     * size, the bytes already there, the bitrate and where the data comes from.
     */
    public void DownloadDelegate_Start(int id, String path, String sig, int total, int downloaded, int bitrate,
                                       DataSrc dataSrc) {
        onDownloadStart(id, path, sig, total, downloaded, bitrate, dataSrc);
    }

    /**
     * Progress: total size, bytes received, speed in KB/s.
     */
    @Override
    public void DownloadDelegate_Progress(int id, int total, int received, float speed) {
        onDownloadProgress(id, total, received, speed);
    }

    /**
     * The download ended with errorCode; path is the finished file on success.
     */
    public void DownloadDelegate_Finish(int id, ErrorCode errorCode, String path) {
        onDownloadFinish(id, errorCode, path);
    }

    public void onDownloadStart(int id, String path, String sig, int total, int downloaded, int bitrate,
                                DataSrc dataSrc) {
        onDownloadStateChangeMulti(id, path, sig, total, downloaded, bitrate, dataSrc);
    }

    public void onDownloadProgress(int id, int total, int received, float speed) {
        onDownloadProcess(id, total, received, speed);
    }

    public void onDownloadFinish(int id, ErrorCode errorCode, String path) {
        onDownloadStateChange(id, errorCode, path);
    }

    public void onDownloadStateChangeMulti(int id, String path, String sig, int total, int downloaded, int bitrate,
                                           DataSrc dataSrc) {
    }

    public void onDownloadProcess(int id, int total, int received, float speed) {
    }

    public void onDownloadStateChange(int id, ErrorCode errorCode, String path) {
    }
}
