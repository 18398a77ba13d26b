package cn.zenrevik.player.util;

import android.content.res.Resources;

import java.util.Random;

/**
 * Screen density conversion and the app directories by number (see {@link KwDirs}): every
 * directory getter returns the same path, ending with the separator.
 */
public final class DensityUtils {

    private static final String ALPHABET = "abcdefghijklmnopqrstuvwxyz0123456789";
    private static final Random random = new Random();

    private DensityUtils() {
    }

    public static int dp2px(float dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    public static String getDir(int id) {
        return KwDirs.getDir(id);
    }

    public static String getDirPath(int id) {
        return KwDirs.getDir(id);
    }

    public static String getDirectory(int id) {
        return KwDirs.getDir(id);
    }

    public static String getPath(int id) {
        return KwDirs.getDir(id);
    }

    public static String getStorageDir(int id) {
        return KwDirs.getDir(id);
    }

    public static String getCacheDir(int id) {
        return KwDirs.getDir(id);
    }

    /**
     * A fresh file name prefix in the given directory: the directory plus six random letters and
     * digits, so two calls give two different files.
     */
    public static String randomPrefix(int id) {
        return KwDirs.getDir(id) + randomText(6);
    }

    public static String randomString(int id) {
        return randomPrefix(id);
    }

    private static String randomText(int length) {
        StringBuilder sb = new StringBuilder(length);
        synchronized (random) {
            for (int i = 0; i < length; i++) {
                sb.append(ALPHABET.charAt(random.nextInt(ALPHABET.length())));
            }
        }
        return sb.toString();
    }
}
