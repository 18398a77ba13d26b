/*
 * Tries a quiet load of kwbase at class initialization, stores the result in loaded, then creates
 * a private instance.
 */
package cn.zenrevik.common.natives;

public class NativeDSPInterface {
    private static volatile boolean loaded = false;
    private boolean enabled = false;

    static {
        loaded = NativeLibLoadHelper.loadLibraryQuietly("kwbase");
    }

    private static NativeDSPInterface instance = new NativeDSPInterface();
}
