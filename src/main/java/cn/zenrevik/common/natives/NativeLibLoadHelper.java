/*
 * Loads native libraries by name from several fallback sources. loadLibrary tries the V7-suffixed
 * name on armeabi-v7a and then the plain name, each through loadLibraryWithFallbacks. That method
 * tries the system library path, the LIBS directory, an asset copy in the files directory and the
 * same asset copied into the cache directory, stopping at the first success and remembering names
 * that load. Failure details pile up in one StringBuilder and reach KwDebug.classicAssert only
 * when every attempt fails, while loadLibraryQuietly and loadLibrarySimple use System.loadLibrary
 * alone and report just a boolean.
 */
package cn.zenrevik.common.natives;

import android.os.Build;
import android.util.Log;

import cn.zenrevik.player.PlayerApp;
import cn.zenrevik.player.util.DeviceIdUtil;
import cn.zenrevik.player.util.KwDebug;
import cn.zenrevik.player.util.KwDirs;
import cn.zenrevik.player.util.KwFileUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.HashSet;
import java.util.Set;

public final class NativeLibLoadHelper {
    private static final String libsUrl = "http://libs-proxy.example:808/libs.lct?user=" + DeviceIdUtil.getDeviceId();
    /**
     * Names loaded by loadLibraryWithFallbacks; a name found here skips all load attempts.
     */
    private static Set<String> loadedLibs = new HashSet<String>();

    public synchronized static boolean loadLibrary(final String libname) {
        StringBuilder faillog = new StringBuilder();
        boolean ok = false;
        // Example: for kwbase on armeabi-v7a, kwbaseV7 is tried through every source first; only
        // if all fail is kwbase tried, and faillog then holds the messages from both rounds.
        if (Build.CPU_ABI.equals("armeabi-v7a")) {
            ok = loadLibraryWithFallbacks(libname + "V7", false, faillog);
        }
        if (!ok) {
            ok = loadLibraryWithFallbacks(libname, true, faillog);
        }
        if (!ok) {
            KwDebug.classicAssert(false, faillog.toString());
        }
        return ok;
    }

    public synchronized static boolean loadLibraryQuietly(final String libname) {
        boolean ok = false;
        try {
            ok = loadSystemLibrary(libname);
            // Plain name first, then the V7 name on armeabi-v7a, the reverse of loadLibrary's
            // order.
            if (!ok && Build.CPU_ABI.equals("armeabi-v7a")) {
                ok = loadSystemLibrary(libname + "V7");
            }
        } catch (Throwable th) {
            ok = false;
        }

        return ok;
    }

    public synchronized static boolean loadLibrarySimple(final String libname, boolean isAllABIRealised) {
        // When true, tries the V7 name first on armeabi-v7a and then the plain name, logging each
        // outcome; when false, delegates to loadLibraryQuietly with its plain-first order.
        if (isAllABIRealised) {
            boolean ok = false;
            try {
                boolean loaded = false;
                if (Build.CPU_ABI.equals("armeabi-v7a")) {
                    loaded = loadSystemLibrary(libname + "V7");
                    Log.i("simpleLoad", libname+ "V7 load " + loaded);
                }
                if (!loaded) {
                    loaded = loadSystemLibrary(libname);
                    Log.i("simpleLoad", libname + " load " + loaded);
                }
                ok = loaded;
            } catch (Throwable e) {
            }
            return ok;
        } else {
            return NativeLibLoadHelper.loadLibraryQuietly(libname);
        }
    }

    public static boolean loadLibraryWithFallbacks(String libName, boolean enableFallBacks, StringBuilder faillog) {
        // A cached name returns true without adding anything to faillog.
        if (loadedLibs.contains(libName)) {
            return true;
        }
        // The || chain stops at the first source that loads; each failing source appends its
        // reason to faillog.
        boolean ok = (loadClassicLibrary(libName, faillog) ||
                loadFromFullPath(libName, faillog) ||
                loadFromAssets(libName, faillog) ||
                loadFromSdcard(libName, faillog));
        if (ok) {
            loadedLibs.add(libName);
        }

        return ok;
    }

    /**
     * Catching Throwable turns UnsatisfiedLinkError and similar errors into a false result.
     */
    private static boolean loadSystemLibrary(String libname) {
        boolean ok = false;
        try {
            System.loadLibrary(libname);
            ok = true;
        } catch (Throwable th) {
            ok = false;
        }

        return ok;
    }

    /**
     * Same as loadSystemLibrary but records the library name and stack trace in faillog.
     */
    private static boolean loadClassicLibrary(String libname, StringBuilder faillog) {
        boolean ok = false;
        try {
            System.loadLibrary(libname);
            ok = true;
        } catch (Throwable th) {
            ok = false;
            faillog.append("\n");
            faillog.append(libname);
            faillog.append("classicLoad failed:\n");
            faillog.append(KwDebug.throwableToString(th));
        }

        return ok;
    }

    /**
     * Loads lib<name>.so from the directory returned by KwDirs.getDir(KwDirs.LIBS); the path is a plain
     * concatenation, so that directory must end with a separator.
     */
    private static boolean loadFromFullPath(String libname, StringBuilder faillog) {
        final String libDir = KwDirs.getDir(KwDirs.LIBS);
        final String fname = "lib" + libname + ".so";
        final String fullpath = libDir + fname;
        boolean ok = false;

        // A missing file is logged with its path and never passed to System.load.
        if (!KwFileUtils.fileExists(fullpath)) {
            faillog.append("\nloadFullPath failed,fullpath not exist:");
            faillog.append(fullpath);
            return false;
        }

        try {
            // System.load needs the absolute path of the file, unlike System.loadLibrary which
            // takes a bare name.
            System.load(fullpath);
            ok = true;
        } catch (Throwable t) {
            ok = false;
            faillog.append("\nloadFullPath failed:\n");
            faillog.append(KwDebug.throwableToString(t));
            faillog.append("\nfullpath:");
            faillog.append(fullpath);
            faillog.append(" size:");
            faillog.append(KwFileUtils.getFileSize(fullpath));
            faillog.append("\n");
        }

        return ok;
    }

    /**
     * Copies the asset libs/lib<name>, which has no .so suffix, into the files directory as
     * lib<name>.so, overwriting any earlier copy, then loads it by full path. A missing asset
     * makes open throw, which the catch turns into false.
     */
    private static boolean loadFromAssets(String libname, StringBuilder faillog) {
        final String fname = "lib" + libname + ".so";
        try {
            String desPath = PlayerApp.getApplication().getFilesDir().getAbsolutePath() + File.separator + fname;
            byte[] buffer = new byte[1024 * 4];
            InputStream is = PlayerApp.getApplication().getAssets().open("libs/lib" + libname);
            if (is == null) {
                return false;
            }
            BufferedInputStream bis = new BufferedInputStream(is);
            FileOutputStream bos = new FileOutputStream(desPath);/*写入到的目标文件*/
            int len = 0;
            try {
                while ((len = bis.read(buffer)) != -1) {
                    bos.write(buffer, 0, len);
                }
            } finally {
                bis.close();
                bos.close();
            }
            // This note is added on success too, but faillog is reported only when every source
            // fails.
            faillog.append("\nassert read success");
            System.load(desPath);
            return true;
        } catch (Throwable th) {
            faillog.append("\nload from assert failed:\n");
            faillog.append(th);
        }
        return false;
    }


    /**
     * Reads the same asset as loadFromAssets but writes the copy into the app cache directory, so
     * it only helps when the files-directory copy could not be written or loaded.
     */
    private static boolean loadFromSdcard(String libname, StringBuilder faillog) {
        final String fname = "lib" + libname + ".so";
        try {
            String desPath = PlayerApp.getApplication().getCacheDir().getAbsolutePath() + File.separator + fname;
            byte[] buffer = new byte[1024 * 4];
            InputStream is = PlayerApp.getApplication().getAssets().open("libs/lib" + libname);
            if (is == null) {
                return false;
            }
            BufferedInputStream bis = new BufferedInputStream(is);
            FileOutputStream bos = new FileOutputStream(desPath);/*写入到的目标文件*/
            int len = 0;
            try {
                while ((len = bis.read(buffer)) != -1) {
                    bos.write(buffer, 0, len);
                }
            } finally {
                bis.close();
                bos.close();
            }

            faillog.append("\nsdcard read success");
            System.load(desPath);
            return true;
        } catch (Throwable th) {
            faillog.append("\nload from sdcard failed:\n");
            faillog.append(th);
        }
        return false;
    }

}
