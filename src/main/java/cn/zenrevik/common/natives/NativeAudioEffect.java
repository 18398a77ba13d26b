/*
 * Loads kwbase when the class is initialized, trying the kwbaseV7 build first on armeabi-v7a
 * devices and then the plain name, with the helper's wider search as a last step. It then creates
 * the single instance that getInstance returns.
 */
package cn.zenrevik.common.natives;

import android.os.Build;

import cn.zenrevik.player.util.KwDebug;

public class NativeAudioEffect {
    private static volatile boolean loaded = false;
    private boolean enabled = false;
    private static NativeAudioEffect instance = null;

    public static NativeAudioEffect getInstance() {
        return instance;
    }

    static {
        if (Build.CPU_ABI.equals("armeabi-v7a")) {
            try {
                System.loadLibrary("kwbaseV7");
                loaded = true;
            } catch (Throwable th) {
            }
        }

        if (!loaded) {
            try {
                System.loadLibrary("kwbase");
                loaded = true;
            } catch (Throwable e) {
                NativeLibLoadHelper.loadLibrary("kwbase");
            }
        }

        instance = new NativeAudioEffect();
    }

    public void setEnabled(boolean enabled) {
        // Without a loaded library the flag is left unchanged.
        if (!loaded) {
            return;
        }
        try {
            this.enabled = enabled;
        } catch (Throwable th) {
            KwDebug.classicAssert(false, th);
        }
    }
}
