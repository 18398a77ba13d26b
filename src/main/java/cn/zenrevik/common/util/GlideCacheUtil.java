/*
 * Measures and clears Glide's on-disk image cache. getCacheSize sums the file lengths under the
 * cache directory's image_manager_disk_cache folder through the recursive getFolderSize, and
 * formatSize turns a byte count into a two-decimal string in B, KB, MB or GB. ClearDiskCacheTask
 * wraps clearDiskCache as a Runnable for use off the main thread.
 */
package cn.zenrevik.common.util;

import android.content.Context;

import com.bumptech.glide.Glide;

import java.io.File;

/**
 * Glide磁盘缓存工具类
 */
public class GlideCacheUtil {

    /**
     * Clears Glide's disk cache; Glide needs this off the main thread, so it runs as the Runnable
     * () -> clearDiskCache(context).
     */
    final static void clearDiskCache(Context context) {
        Glide.get(context).clearDiskCache();
    }

    static final class ClearDiskCacheTask implements Runnable {
        private final Context context;

        ClearDiskCacheTask(Context context) {
            this.context = context;
        }

        @Override
        public void run() {
            GlideCacheUtil.clearDiskCache(this.context);
        }
    }

    /**
     * 获取Glide磁盘缓存大小
     */
    public static long getCacheSize(Context context) {
        try {
            // The folder name is fixed to Glide's default internal disk cache directory.
            return getFolderSize(new File(context.getCacheDir() + "/image_manager_disk_cache"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * 获取指定文件夹内所有文件大小的和
     *
     * @param file file
     * @return size
     */
    public static long getFolderSize(File file) {
        long size = 0;
        try {
            // listFiles returns null for a missing folder, which makes the loop throw; the catch
            // then returns a size of 0.
            File[] fileList = file.listFiles();
            for (File aFileList : fileList) {
                if (aFileList.isDirectory()) {
                    size = size + getFolderSize(aFileList);
                } else {
                    size = size + aFileList.length();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return size;
    }

    /**
     * 格式化单位
     *
     * @param size size
     * @return size
     */
    public static String formatSize(double size) {
        // Example: 1536 gives kiloByte 1.5 and megaByte about 0.0015, so the result is 1.50KB; 500
        // gives kiloByte below 1, so 500.00B.
        double kiloByte = size / 1024;
        if (size <= 0) {
            return "0KB";
        }
        if (kiloByte < 1) {
            return String.format("%.2fB", size);
        }

        double megaByte = kiloByte / 1024;
        if (megaByte < 1) {
            return String.format("%.2fKB", kiloByte);
        }

        double gigaByte = megaByte / 1024;
        if (gigaByte < 1) {
            return String.format("%.2fMB", megaByte);
        }

        return String.format("%.2fGB", gigaByte);
    }

}
