/*
 * Wraps NativeLibLoadHelper with two entry points: load writes a failed load to the error log and
 * returns the helper's result unchanged, while tryLoad calls the helper's quiet variant and turns
 * anything it throws into false with a warning.
 */
package cn.zenrevik.common.natives;

import android.util.Log;

/**
 * Entry points for loading the app's native libraries, on top of {@link NativeLibLoadHelper}.
 */
public final class LibraryLoader {

    private static final String TAG = "LibraryLoader";

    private LibraryLoader() {
    }

    /**
     * Loads libname through every fallback NativeLibLoadHelper knows (system path, full path,
     * assets, sdcard). A failure is reported (logged and asserted through KwDebug); returns
     * whether the library is loaded.
     */
    public static boolean load(String libname) {
        boolean ok = NativeLibLoadHelper.loadLibrary(libname);
        if (!ok) {
            Log.e(TAG, "load failed: " + libname);
        }
        return ok;
    }

    /**
     * Loads libname quietly; returns false on failure, never throws.
     */
    public static boolean tryLoad(String libname) {
        // Catching Throwable rather than Exception also covers Errors such as
        // UnsatisfiedLinkError, so tryLoad cannot throw for any cause.
        try {
            return NativeLibLoadHelper.loadLibraryQuietly(libname);
        } catch (Throwable th) {
            Log.w(TAG, "tryLoad failed: " + libname, th);
            return false;
        }
    }
}
