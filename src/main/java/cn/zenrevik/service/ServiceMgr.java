/*
 * A static facade that forwards connect and both proxy lookups to DownloadService unchanged, so
 * callers depend on this class rather than on where the binding lives.
 */
package cn.zenrevik.service;

import cn.zenrevik.service.connection.BaseServiceConnection;

/**
 * 服务管理: the entry the play and download modules use to reach the player service; the proxies
 * and the binding are DownloadService's.
 */
public final class ServiceMgr {
    private ServiceMgr() {
    }

    /**
     * Binds the player service if needed; listener (may be null) runs once it is bound.
     */
    public static void connect(BaseServiceConnection.OnConnectedListener listener) {
        DownloadService.connect(listener);
    }

    public static PlayProxy getPlayProxy() {
        return DownloadService.getPlayProxy();
    }

    public static DownloadProxy getDownloadProxy() {
        return DownloadService.getDownloadProxy();
    }
}
