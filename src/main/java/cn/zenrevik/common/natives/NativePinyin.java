/*
 * Tries a quiet load of kwbase at class initialization and logs an error if it fails.
 */
package cn.zenrevik.common.natives;

import android.util.Log;

public class NativePinyin {
    private static boolean loaded = false;

    static {
        loaded = NativeLibLoadHelper.loadLibraryQuietly("kwbase");
        if (!loaded) {
            Log.e("nativepinyin", "kwpinyin load failed");
        }
    }
}
