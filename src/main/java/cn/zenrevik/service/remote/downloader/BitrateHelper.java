/*
 * Turns a quality and a download type into a concrete bitrate, then into a string built from that
 * rate. getBitrateString is getBitrate followed by getFormat, so the format always follows the
 * chosen rate. Only Q_AUTO depends on the download type and on the network state at call time.
 */
package cn.zenrevik.service.remote.downloader;

import cn.zenrevik.service.DownloadProxy.DownType;
import cn.zenrevik.service.Quality;

import com.blankj.utilcode.util.NetworkUtils;

/**
 * Bitrate (kbps) and bitrate string ("128kmp3", the form the anti-stealing url and the cache file
 * names use) of a quality for a download type.
 */
public final class BitrateHelper {
    public static final int LOW_BITRATE = 48;
    public static final int HIGH_BITRATE = 128;
    public static final int LOSSLESS_BITRATE = 2000;

    private BitrateHelper() {
    }

    /**
     * Q_AUTO plays and prefetches at 128k on Wi-Fi and at 48k on other networks, and downloads
     * whole songs at 128k.
     */
    public static int getBitrate(Quality quality, DownType downType) {
        // null is treated like Q_AUTO before the switch, where switching on a null enum would
        // throw.
        if (quality == null) {
            quality = Quality.Q_AUTO;
        }
        switch (quality) {
            case Q_LOW:
                return LOW_BITRATE;
            case Q_HIGH:
                return HIGH_BITRATE;
            case Q_LOSSLESS:
                return LOSSLESS_BITRATE;
            default:
                // Full-song downloads ignore the network. Q_AUTO with OFFLINE on mobile data still
                // gives 128.
                if (downType == DownType.SONG || downType == DownType.WIFIDOWN || downType == DownType.OFFLINE) {
                    return HIGH_BITRATE;
                }
                // Any other type, such as PLAY or PREFETCH, follows the network at the moment of
                // the call. The same request can therefore get a different rate after the network
                // changes.
                return isWifi() ? HIGH_BITRATE : LOW_BITRATE;
        }
    }

    public static String getBitrateString(Quality quality, DownType downType) {
        int bitrate = getBitrate(quality, downType);
        // Examples: Q_LOW gives "48kaac", Q_HIGH gives "128kmp3", Q_LOSSLESS gives "2000kflac",
        // and Q_AUTO for PLAY off Wi-Fi gives "48kaac".
        return bitrate + "k" + getFormat(bitrate);
    }

    /**
     * The file format served at a bitrate: aac at the low rate, flac for lossless, mp3 otherwise.
     */
    public static String getFormat(int bitrate) {
        // Anything at or under 48 is aac and anything at or above 2000 is flac. 64, 128 and 320
        // all give mp3.
        if (bitrate <= LOW_BITRATE) {
            return "aac";
        }
        if (bitrate >= LOSSLESS_BITRATE) {
            return "flac";
        }
        return "mp3";
    }

    private static boolean isWifi() {
        try {
            return NetworkUtils.isWifiConnected();
        } catch (Throwable e) {
            return false;
        }
    }
}
