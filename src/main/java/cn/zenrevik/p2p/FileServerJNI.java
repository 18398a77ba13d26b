package cn.zenrevik.p2p;

/**
 * Bridges to the native "p2p" library, which the static block loads when the class is first used,
 * so any call here fails if that library is absent.
 */
public class FileServerJNI {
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

    static {
        System.loadLibrary("p2p");
    }
}
