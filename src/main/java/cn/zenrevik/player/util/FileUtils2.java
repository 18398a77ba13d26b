package cn.zenrevik.player.util;

import java.io.File;

/**
 * File helpers under the names the download cache and lyrics code use; each one does what its
 * {@link KwFileUtils} counterpart does.
 */
public final class FileUtils2 {

    private FileUtils2() {
    }

    public static boolean exists(String path) {
        return KwFileUtils.fileExists(path);
    }

    public static boolean isFileExist(String path) {
        return KwFileUtils.fileExists(path);
    }

    public static boolean isFileExists(String path) {
        return KwFileUtils.fileExists(path);
    }

    public static long getFileLength(String path) {
        return KwFileUtils.getFileSize(path);
    }

    public static long getFileSize(String path) {
        return KwFileUtils.getFileSize(path);
    }

    public static String getFileName(String path) {
        return KwFileUtils.getFileName(path);
    }

    public static String getNameWithoutExtension(String path) {
        return KwFileUtils.getNameWithoutExtension(path);
    }

    public static String getParentPath(String path) {
        return KwFileUtils.getParentPath(path);
    }

    public static String getExtension(String path) {
        return KwFileUtils.getFileExtension(path);
    }

    public static String removeExtension(String path) {
        return KwFileUtils.removeExtension(path);
    }

    public static String toValidFileName(String name) {
        return KwFileUtils.getSafeFileName(name);
    }

    public static File[] findFiles(String dir, String pattern) {
        return KwFileUtils.listFiles(dir, pattern);
    }

    public static boolean mkdirs(String path) {
        return KwFileUtils.mkdirs(path);
    }

    public static boolean delete(String path) {
        return KwFileUtils.deleteFile(path);
    }

    public static boolean deleteFile(String path) {
        return KwFileUtils.deleteFile(path);
    }

    public static boolean deleteDirectory(String path) {
        return KwFileUtils.deleteFile(path);
    }

    public static boolean copy(File src, File dest) {
        return KwFileUtils.copyFileTo(src, dest);
    }

    public static boolean copyFile(String src, String dest) {
        return KwFileUtils.copyFile(src, dest);
    }

    public static boolean moveFile(String src, String dest, boolean overwrite, boolean deleteSource) {
        return KwFileUtils.moveFile(src, dest, overwrite, deleteSource);
    }

    public static String readText(String path) {
        return KwFileUtils.readText(path);
    }

    public static String readText(String path, String charset) {
        return KwFileUtils.readTextWithEncoding(path, charset);
    }

    public static String detectCharset(String path) {
        return KwFileUtils.detectEncoding(path);
    }

    public static long getAvailableSpace() {
        return KwFileUtils.getAvailableSpace();
    }
}
