package cn.zenrevik.p2p;

/**
 * Bridges to the native "p2p" library, which the static block loads when the class is first used.
 * When the library is absent the class still loads: {@link #isLoaded} is false, the Java helpers
 * answer for "no native support" (nothing is encrypted or converted), and a native method called
 * anyway throws UnsatisfiedLinkError.
 */
public class FileServerJNI {
    private static boolean loaded;

    public static boolean isLoaded() {
        return loaded;
    }

    public static native int init(int i);

    public static native void setFile(String url, String strFilePath, int lSize, int blockSize, int type,
            String fileMid);

    public static native void updateFile(String url, int lSize);

    public static native void delFile(String url);

    public static native void setEncrypt(String url, int mode);

    public static native String getUrl(String url);

    public static native boolean Decrypt(String formatIn, String formatOut);

    public static native String getFormat(String fileMid);

    /**
     * Always false whatever the argument, so no format is reported as supported by this path.
     */
    public static boolean isSupported(String str) {
        return false;
    }

    /**
     * Encrypts src into dest for the song mid with its sign (s1, s2) and key (the song cache's
     * encryption, DownCacheMgr.encryptCacheFile).
     */
    public static native boolean Encrypt(String src, String dest, long mid, long s1, long s2, String key);

    private static native boolean nativeIsEncrypted(String path);

    /**
     * Whether path is a song file encrypted by this library and needs Decrypt before playing or
     * cutting. Files are only encrypted through this library, so without it none is.
     */
    public static boolean isEncrypted(String path) {
        if (!loaded || path == null) {
            return false;
        }
        try {
            return nativeIsEncrypted(path);
        } catch (UnsatisfiedLinkError e) {
            return false;
        }
    }

    static {
        try {
            System.loadLibrary("p2p");
            loaded = true;
        } catch (Throwable e) {
            loaded = false;
        }
    }
}
