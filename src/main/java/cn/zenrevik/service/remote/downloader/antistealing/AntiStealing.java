/*
 * A process-wide holder for the thread the anti-stealing requests answer on, set through
 * setMessageHandler and read by whoever sends the requests. It also carries the plain answer
 * record.
 */
package cn.zenrevik.service.remote.downloader.antistealing;

import cn.zenrevik.player.messagemgr.ThreadMessageHandler;

/**
 * 防盗链 in the form DownloadMgr and DownCacheMgr use: the answer (built by MusicAntiStealingModel)
 * and the thread the anti-stealing requests answer on (AntiStealingTCPProxy takes it).
 */
public final class AntiStealing {
    /**
     * Static and unsynchronized; getMessageHandler returns null until setMessageHandler has run.
     */
    private static ThreadMessageHandler messageHandler;

    private AntiStealing() {
    }

    public static void setMessageHandler(ThreadMessageHandler handler) {
        messageHandler = handler;
    }

    public static ThreadMessageHandler getMessageHandler() {
        return messageHandler;
    }

    /**
     * One answer: lines of key=value with format, bitrate, url, sig, quality and usep2p.
     */
    public static class AntiStealingResult {
        /**
         * A bare data holder with no parsing. Whoever fills it sets each field directly, and unset
         * fields keep their defaults: null, 0 or false.
         */
        public String format;
        public int bitrate;
        public String url;
        public String sig;
        public String quality;
        public boolean useP2p;
    }
}
