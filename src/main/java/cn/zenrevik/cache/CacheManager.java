package cn.zenrevik.cache;

import android.content.Context;

/**
 * The clip-audio cache under the name the make player and the card video player use; the cache
 * and its proxy are AudioCacheManager's.
 */
public final class CacheManager {
    private static volatile CacheManager instance;
    private final AudioCacheManager cache;

    private CacheManager(Context context) {
        cache = AudioCacheManager.getInstance(context);
    }

    public static CacheManager getInstance(Context context) {
        if (instance == null) {
            synchronized (CacheManager.class) {
                if (instance == null) {
                    instance = new CacheManager(context);
                }
            }
        }
        return instance;
    }

    /** Whether url has been loaded whole and is in the cache. */
    public boolean isCached(String url) {
        return cache.isCached(url);
    }

    /** The cached file of url, or the proxy url that caches it while it plays. */
    public String getPlayUrl(String url) {
        return cache.getProxyUrl(url);
    }
}
