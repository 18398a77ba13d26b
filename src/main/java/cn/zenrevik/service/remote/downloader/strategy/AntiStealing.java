/*
 * A data record for one anti-stealing answer. Besides the parsed key=value fields, it carries the
 * cache tag, the song's sign, the playable range, the length and an optional P2P sign that toSign
 * packs into a Sign. The outer class holds no state or behaviour of its own.
 */
package cn.zenrevik.service.remote.downloader.strategy;

import cn.zenrevik.player.bean.Sign;

/**
 * 防盗链: the anti-stealing answer for a song, which gives the real url of the file to download.
 * AntiStealingChecker fetches it; the download strategies build its request and parse it.
 */
public class AntiStealing {

    /**
     * One answer. The server sends lines of key=value: format, bitrate, url, sig, quality, usep2p.
     */
    public static class AntiStealingResult {
        /** File format, e.g. "aac" or "mp3". */
        public String format;
        /** Bitrate in kbps. */
        public int bitrate;
        /** The url of the file. */
        public String url;
        /** The server's key of this file; a later request with it asks for the same file. */
        public String sig;
        /** The quality name the server chose. */
        public String quality;
        /** Whether this song may be fetched over P2P. */
        public boolean useP2p;
        /** The part of the cache file name that tells what it was downloaded for. */
        public String tag;
        /** The song's sign, when the song is known by sign rather than rid. */
        public String musicSign;
        /** Start and end (ms) of the playable part; 0 and 0 for the whole song. */
        public int startTime;
        public int endTime;
        /** Song length in ms, 0 when not sent. */
        public int duration;
        /** The P2P sign of the file, valid when hasSign is set. */
        public boolean hasSign;
        /**
         * Like every numeric field here, these default to 0, so only hasSign separates "no sign
         * sent" from a sign of zeros.
         */
        public long sign1;
        public long sign2;

        /**
         * Builds a new Sign from the two halves on every call and does not read hasSign.
         */
        public Sign toSign() {
            return new Sign(sign1, sign2);
        }
    }
}
