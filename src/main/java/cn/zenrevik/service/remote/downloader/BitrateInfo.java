/*
 * Pure delegation to BitrateHelper under a second class name. Both methods return exactly what
 * BitrateHelper returns, so a rule change belongs there.
 */
package cn.zenrevik.service.remote.downloader;

import cn.zenrevik.service.DownloadProxy.DownType;
import cn.zenrevik.service.Quality;

/**
 * The bitrate lookups under the name DownCacheMgr and MusicAntiStealingModel use; the rules are
 * BitrateHelper's.
 */
public final class BitrateInfo {
    private BitrateInfo() {
    }

    public static int getBitrate(Quality quality, DownType downType) {
        return BitrateHelper.getBitrate(quality, downType);
    }

    public static String getBitrateString(Quality quality, DownType downType) {
        return BitrateHelper.getBitrateString(quality, downType);
    }
}
