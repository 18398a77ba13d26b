package cn.zenrevik.player.util;

import android.content.Context;
import android.util.SparseArray;

import cn.zenrevik.player.PlayerApp;

import java.io.File;

/**
 * 应用目录：按编号给出各类文件的目录，路径以分隔符结尾，目录在第一次取用时建好。
 *
 * <p>All directories sit under the app's external files directory (its internal files directory
 * when there is no external storage). The numbers the code uses:
 * 2 cache (p2p cache, cleared from the settings), 3 native libraries, 7 download temp files,
 * 9 temporary edit files (clips, crops; deleted on exit), 15 search history, 23 songs.
 */
public final class KwDirs {

    public static final int CACHE = 2;
    public static final int LIBS = 3;
    public static final int DOWNLOAD_TEMP = 7;
    public static final int EDIT_TEMP = 9;
    public static final int HISTORY = 15;
    public static final int SONG = 23;

    private static final SparseArray<String> names = new SparseArray<String>();

    static {
        names.put(CACHE, "cache");
        names.put(LIBS, "libs");
        names.put(DOWNLOAD_TEMP, "temp");
        names.put(EDIT_TEMP, "edit");
        names.put(HISTORY, "history");
        names.put(SONG, "music");
    }

    private static String root;

    private KwDirs() {
    }

    private static synchronized String getRoot() {
        if (root == null) {
            Context context = PlayerApp.getApplication();
            File base = null;
            try {
                base = context.getExternalFilesDir(null);
            } catch (RuntimeException ignored) {
            }
            if (base == null) {
                base = context.getFilesDir();
            }
            root = base.getAbsolutePath();
        }
        return root;
    }

    /**
     * The directory of the given number, ending with the file separator; created if missing.
     */
    public static String getDir(int id) {
        String name = names.get(id);
        if (name == null) {
            name = "dir" + id;
        }
        File dir = new File(getRoot(), name);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath() + File.separator;
    }
}
