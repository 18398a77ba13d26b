/*
 * Reads and writes title, artist and album tags through native calls on a handle. The library load
 * is attempted once, at class init, and the result is kept in loaded. Use order: open, then
 * get/set, then save if values changed, then close.
 */
package cn.zenrevik.common.natives;

import android.util.Log;

public class MediaFormat {
    private static boolean loaded;

    static {
        Log.d("MediaFormat", "begin load MediaFormat");

        // The result is logged and exposed through isLoaded, so callers can check it before any
        // native call.
        loaded = LibraryLoader.tryLoad("");
        Log.d("MediaFormat", String.format("is load MediaFormat: %b", loaded));
    }

    /**
     * Zero means no open file; open sets it, close resets it.
     */
    private long nativeHandle;

    public MediaFormat() {
    }

    /** Same as isLoaded. */
    public static boolean isLibLoaded() {
        return isLoaded();
    }

    public static boolean isLoaded() {
        return loaded;
    }

    public boolean open(String path) {
        nativeHandle = nativeOpen(path);
        // A nonzero handle from nativeOpen means success. On failure the handle is 0 and open
        // returns false.
        return nativeHandle != 0;
    }

    /**
     * 保存更改到文件。
     *
     * @return true 保存成功，false 保存失败
     */
    public boolean save() {
        return nativeSave(nativeHandle);
    }

    /**
     * 关闭文件
     */
    public void close() {
        // The zero check and reset make repeated close calls harmless. Only the first call frees
        // the handle.
        if (nativeHandle != 0) {
            nativeClose(nativeHandle);
            nativeHandle = 0;
        }
    }

    /**
     * 获取音频标题
     *
     * @return 返回音频中记录的标题
     */
    public String getTitle() {
        return nativeTitle(nativeHandle);
    }

    /**
     * 获取音频歌手
     *
     * @return 返回音频中记录的歌手
     */
    public String getArtist() {
        return nativeArtist(nativeHandle);
    }

    /**
     * 获取音频专辑
     *
     * @return 返回音频中记录的专辑
     */
    public String getAlbum() {
        return nativeAlbum(nativeHandle);
    }

    public void setTitle(String title) {
        nativeSetTitle(nativeHandle, title);
    }

    public void setArtist(String artist) {
        nativeSetArtist(nativeHandle, artist);
    }

    public void setAlbum(String album) {
        nativeSetAlbum(nativeHandle, album);
    }

    private static native long nativeOpen(String path);

    private static native boolean nativeSave(long nativeHandle);

    private static native void nativeClose(long nativeHandle);

    private static native String nativeTitle(long nativeHandle);

    private static native String nativeArtist(long nativeHandle);

    private static native String nativeAlbum(long nativeHandle);

    private static native void nativeSetTitle(long nativeHandle, String title);

    private static native void nativeSetArtist(long nativeHandle, String artist);

    private static native void nativeSetAlbum(long nativeHandle, String album);
}
