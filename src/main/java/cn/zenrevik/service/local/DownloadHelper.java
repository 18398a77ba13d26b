/*
 * Holds client-side helpers for song files and download records. The delete* methods remove a
 * song's local file, found either at song.filePath or, when that file is missing, at the path
 * recorded for the song's id. They then cancel or remove the download record and reset the song to
 * no file and Q_AUTO quality. The IfCached, IfCachedWifi and IfLocal variants act only when
 * DownCacheMgr classifies the file as auto-downloaded, offline or cache respectively. The song id
 * is getMid() when it is positive, and otherwise the sign parsed as a long. The remaining methods
 * forward to the remote interface of LocalConnection, skip the call while PlayerApp is exiting,
 * swallow every exception and fall back to null or 0.
 */
package cn.zenrevik.service.local;

import android.text.TextUtils;

import cn.zenrevik.player.PlayerApp;
import cn.zenrevik.player.bean.Music;
import cn.zenrevik.player.messagemgr.ThreadMessageHandler;
import cn.zenrevik.player.util.KwFileUtils;
import cn.zenrevik.service.DownloadProxy;
import cn.zenrevik.service.Quality;
import cn.zenrevik.service.connection.LocalConnection;
import cn.zenrevik.service.remote.downloader.DownCacheMgr;
import cn.zenrevik.service.remote.downloader.DownloadSongInfo;

import java.util.List;

public final class DownloadHelper
{
  private static final String[] PROJECTION_COLUMNS = {"bitrate", "file"};
  private static final String[] MAX_BITRATE_PROJECTION = {
    "max(bitrate)"
  };

  public static void setDownloadHandler(ThreadMessageHandler downloadHandler)
  {
    // One handler is set on DownCacheMgr as a whole, not per download.
    DownCacheMgr.setMessageHandler(downloadHandler);
  }

  public static void deleteSong(Music song) {
    // The song's own file takes precedence. The recorded path is looked up only when song.filePath
    // names no existing file.
    if (KwFileUtils.fileExists(song.filePath)) {
      KwFileUtils.deleteFile(song.filePath);
    }
    else if ((song.getMid() > 0L) || (!TextUtils.isEmpty(song.getSign())))
    {
      // Id rule: mid 0 with sign "12345" gives 12345, while mid 7 gives 7 whatever the sign. A
      // non-numeric sign with mid <= 0 throws NumberFormatException. Quality 0 is passed for the
      // lookup.
      DownloadSongInfo dlinfo = getDownloadSongInfo(song.getMid() <= 0L ? Long.parseLong(song.getSign()) : song.getMid(), 0);
      // dlinfo is null when no record exists, when the app is exiting, or when the remote call
      // fails; in those cases no file is touched.
      if (dlinfo != null) KwFileUtils.deleteFile(dlinfo.path);
    }
    // Here the download is cancelled even when no file was found, whereas the conditional variants
    // below cancel only after they actually deleted a file.
    if ((song.getMid() > 0L) || (!TextUtils.isEmpty(song.getSign())))
      cancelDownload(song.getMid() <= 0L ? Long.parseLong(song.getSign()) : song.getMid());
    // Reset after deletion so that the song no longer points at a removed file or a downloaded
    // quality.
    song.filePath = null;
    song.setDownQuality(Quality.Q_AUTO);
  }

  public static void deleteSongIfCached(Music song) {
    // Records whether a file was really deleted. When it stays false, the song and its download
    // record are left as they were.
    boolean isDel = false;
    if (KwFileUtils.fileExists(song.filePath))
    {
      // Only files that DownCacheMgr marks as auto-downloaded are deleted; any other existing file
      // is kept, and nothing is reset.
      if (DownCacheMgr.isAutoDownFile(song.filePath))
      {
        KwFileUtils.deleteFile(song.filePath);
        isDel = true;
      }
    }
    else if ((song.getMid() > 0L) || (!TextUtils.isEmpty(song.getSign())))
    {
      DownloadSongInfo dlinfo = getDownloadSongInfo(song.getMid() <= 0L ? Long.parseLong(song.getSign()) : song.getMid(), 0);
      if ((dlinfo != null) && (DownCacheMgr.isAutoDownFile(dlinfo.path)))
      {
        KwFileUtils.deleteFile(dlinfo.path);
        isDel = true;
      }
    }
    if (isDel)
    {
      if ((song.getMid() > 0L) || (!TextUtils.isEmpty(song.getSign())))
        cancelDownload(song.getMid() <= 0L ? Long.parseLong(song.getSign()) : song.getMid());
      song.filePath = null;
      song.setDownQuality(Quality.Q_AUTO);
    }
  }

  public static void deleteSongIfCachedWifi(Music song) {
    boolean isDel = false;
    if (KwFileUtils.fileExists(song.filePath))
    {
      // Same flow as deleteSongIfCached, but the test is whether the file is an offline file.
      if (DownCacheMgr.isOfflineFile(song.filePath))
      {
        KwFileUtils.deleteFile(song.filePath);
        isDel = true;
      }
    }
    else if ((song.getMid() > 0L) || (!TextUtils.isEmpty(song.getSign())))
    {
      DownloadSongInfo dlinfo = getDownloadSongInfo(song.getMid() <= 0L ? Long.parseLong(song.getSign()) : song.getMid(), 0);
      if ((dlinfo != null) && (DownCacheMgr.isOfflineFile(dlinfo.path)))
      {
        KwFileUtils.deleteFile(dlinfo.path);
        isDel = true;
      }
    }
    if (isDel)
    {
      if ((song.getMid() > 0L) || (!TextUtils.isEmpty(song.getSign())))
        cancelDownload(song.getMid() <= 0L ? Long.parseLong(song.getSign()) : song.getMid());
      song.filePath = null;
      song.setDownQuality(Quality.Q_AUTO);
    }
  }

  public static void deleteSongIfLocal(Music song) {
    boolean isDel = false;
    if (KwFileUtils.fileExists(song.filePath))
    {
      // Same flow again with the cache-file test.
      if (DownCacheMgr.isCacheFile(song.filePath))
      {
        KwFileUtils.deleteFile(song.filePath);
        isDel = true;
      }
    }
    else if ((song.getMid() > 0L) || (!TextUtils.isEmpty(song.getSign())))
    {
      // Unlike the other variants, this looks the record up with getDownloadInfo, and after
      // deleting it drops the record with removeDownload rather than cancelDownload.
      DownloadSongInfo dlinfo = getDownloadInfo(song.getMid() <= 0L ? Long.parseLong(song.getSign()) : song.getMid(), 0);
      if ((dlinfo != null) && (DownCacheMgr.isCacheFile(dlinfo.path)))
      {
        KwFileUtils.deleteFile(dlinfo.path);
        isDel = true;
      }
    }
    if (isDel)
    {
      if ((song.getMid() > 0L) || (!TextUtils.isEmpty(song.getSign())))
        removeDownload(song.getMid() <= 0L ? Long.parseLong(song.getSign()) : song.getMid());
      song.filePath = null;
      song.setDownQuality(Quality.Q_AUTO);
    }
  }

  public static void clearSongCache(Music song) {
    // Nothing is cleared for a song with mid <= 0 and an empty sign. A song with mid <= 0 and a
    // non-numeric sign still throws here.
    if ((song.getMid() <= 0L) && (TextUtils.isEmpty(song.getSign()))) return;
    // Looks up the Q_LOW .dat path for the same id first under SONG, then under WIFIDOWN, and
    // deletes each one found. TextUtils.isEmpty treats both null and "" as "not cached".
    String path = DownCacheMgr.findCachedDatPath(DownloadProxy.DownType.SONG, Quality.Q_LOW, song.getMid() <= 0L ? Long.parseLong(song.getSign()) : song.getMid());
    if (!TextUtils.isEmpty(path)) DownCacheMgr.deleteCacheFile(path);
    String pathtmp = DownCacheMgr.findCachedDatPath(DownloadProxy.DownType.WIFIDOWN, Quality.Q_LOW, song.getMid() <= 0L ? Long.parseLong(song.getSign()) : song.getMid());
    if (!TextUtils.isEmpty(pathtmp)) DownCacheMgr.deleteCacheFile(pathtmp);
  }
  public static void setDownloadPath(long taskId, int quality, String path) {
    // The remote is not called while the app is exiting. Any exception, including a missing
    // connection, is swallowed, so callers never learn that the write failed.
    if (!PlayerApp.isExiting()) {
      try {
        LocalConnection.getInstance().getRemoteInterface().setDownloadPath(taskId, quality, path);
      }
      catch (Exception e)
      {
      }
    }
  }
  public static void setDownloadState(long taskId, int quality, String taskState) {
    if (!PlayerApp.isExiting()) {
      try {
        LocalConnection.getInstance().getRemoteInterface().setDownloadState(taskId, quality, taskState);
      }
      catch (Exception e)
      {
      }
    }
  }

  /**
   * Falls back to null when the app is exiting or the remote call throws.
   */
  public static DownloadSongInfo getDownloadSongInfo(long mid, int quality) {
    if (!PlayerApp.isExiting())
      try {
        return LocalConnection.getInstance().getRemoteInterface().getDownloadSongInfo(mid, quality);
      }
      catch (Exception e) {
      }
    return null;
  }

  public static DownloadSongInfo getDownloadInfo(long mid, int quality) {
    if (!PlayerApp.isExiting())
      try {
        return LocalConnection.getInstance().getRemoteInterface().getDownloadInfo(mid, quality);
      }
      catch (Exception e) {
      }
    return null;
  }

  /**
   * The fallback 0 is returned for exiting or failure and cannot be told apart from a real state
   * 0.
   */
  public static int getDownloadState(long mid, int quality) {
    if (!PlayerApp.isExiting())
      try {
        return LocalConnection.getInstance().getRemoteInterface().getDownloadState(mid, quality);
      }
      catch (Exception e) {
      }
    return 0;
  }
  /**
   * Progress also falls back to 0, which reads the same as "not started".
   */
  public static int getDownloadProgress(long mid, int quality) {
    if (!PlayerApp.isExiting())
      try {
        return LocalConnection.getInstance().getRemoteInterface().getDownloadProgress(mid, quality);
      }
      catch (Exception e) {
      }
    return 0;
  }

  /**
   * Fire-and-forget: the call is skipped while exiting, and errors are swallowed.
   */
  public static void cancelDownload(long mid) {
    if (!PlayerApp.isExiting())
      try {
        LocalConnection.getInstance().getRemoteInterface().cancelDownload(mid);
      }
      catch (Exception e)
      {
      }
  }

  /**
   * Same handling as cancelDownload, but it calls removeDownload on the remote interface.
   */
  public static void removeDownload(long mid) {
    if (!PlayerApp.isExiting())
      try {
        LocalConnection.getInstance().getRemoteInterface().removeDownload(mid);
      }
      catch (Exception e)
      {
      }
  }

  public static void checkLocalFiles(List<Music> paths, int index, int size, DownloadProxy.CheckHasLocalFileDelegate delegate)
  {
  }
}
