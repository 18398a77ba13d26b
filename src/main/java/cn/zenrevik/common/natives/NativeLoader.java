package cn.zenrevik.common.natives;

import android.os.Build;

import cn.zenrevik.player.util.ErrorReporter;

/**
 * 通过单例模式初始化native层，在第一次getInstance时会初始化native层
 * <p>
 * The native layer is the kwbase library (kwbaseV7 on armeabi-v7a), the one NativeAudioEffect
 * loads too: the player service turns it off before each play request. When it cannot be loaded
 * the instance still exists and setEnabled changes nothing.
 */
public class NativeLoader {
    private static volatile boolean loaded = false;

    static {
        if (Build.CPU_ABI.equals("armeabi-v7a")) {
            try {
                System.loadLibrary("kwbaseV7");
                loaded = true;
            } catch (Throwable ignored) {
            }
        }
        if (!loaded) {
            try {
                System.loadLibrary("kwbase");
                loaded = true;
            } catch (Throwable e) {
                loaded = LibraryLoader.load("kwbase");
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
        if (loaded) {
            try {
                this.enabled = enabled;
            } catch (Throwable e) {
                ErrorReporter.report(false, e);
            }
        }
    }

}
