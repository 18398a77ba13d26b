/*
 * Declares static native methods only and loads no library itself, so any call throws
 * UnsatisfiedLinkError unless a library with these symbols is already loaded in the process.
 */
package cn.zenrevik.p2p;

public class JNIP2P {
    public static native void SetInstallSource(String channel);

    public static native void SetVersion(String ver);

    public static native void SetUID(long uid);

    public static native void SetCachePath(String cachePath);

    public static native void init();

    public static native void enableNetwork(boolean enabled);

    public static native long down(long sessionId, long rid, String urls, String path, int type, int cacheType,
            String referer, long fileSize, String md5Id, boolean syncDownload, Object cb);

    public static native void cancel(long taskId);
}
