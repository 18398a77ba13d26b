/*
 * Loads the kwcrash native library quietly when the class is first initialized and logs an error
 * if that fails.
 */
package cn.zenrevik.common.natives;

import android.util.Log;

public class KwJniCrashCapture {
    private static boolean loaded = false;

    static {
        loaded = NativeLibLoadHelper.loadLibraryQuietly("kwcrash");
        if (!loaded) {
            Log.e("KwJniCrashCapture", "kwcrash load failed");
        }
    }
}
