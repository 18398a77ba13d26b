/*
 * Loads the native library once, during class initialisation, then creates the single instance.
 * Loading goes through up to three attempts, and loaded records whether any succeeded.
 */
package cn.zenrevik.common.natives;

import android.os.Build;

import cn.zenrevik.player.util.ErrorReporter;

/**
 * 通过单例模式初始化native层，在第一次getInstance时会初始化native层
 */
public class NativeLoader {
    private static volatile boolean loaded = false;

    static {
        // The ABI-specific attempt is made only on armeabi-v7a devices. On others, or if it
        // throws, the general attempt below runs.
        if (Build.CPU_ABI.equals("armeabi-v7a")) {
            try {
                System.loadLibrary("");
                loaded = true;
            } catch (Throwable ignored) {
            }
        }
        if (!loaded) {
            try {
                System.loadLibrary("");
                loaded = true;
            } catch (Throwable e) {
                // LibraryLoader.load is the last fallback, and its result decides loaded.
                loaded = LibraryLoader.load("");
            }
        }
        instance = new NativeLoader();
    }

    private boolean enabled = false;

    private static NativeLoader instance;

    public static NativeLoader getInstance() {
        return instance;
    }

    public void setEnabled(boolean enabled) {
        // If loading failed, the call changes nothing and enabled stays false.
        if (loaded) {
            try {
                this.enabled = enabled;
            } catch (Throwable e) {
                ErrorReporter.report(false, e);
            }
        }
    }

}
