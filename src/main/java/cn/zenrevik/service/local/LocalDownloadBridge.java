/*
 * Static helpers that read and change download records on the local service, reached through the
 * LocalServiceConnection singleton. Every method except registerCallback and deleteDownloadedSong
 * acts only while PlayerApp.isNetworkReady is false; otherwise it does nothing or returns null or
 * 0. Any exception from the service call is swallowed and mapped to those same empty results. This
 * includes the NullPointerException raised while no local service is bound.
 */
package cn.zenrevik.service.local;

import android.text.TextUtils;

import cn.zenrevik.player.PlayerApp;
import cn.zenrevik.player.bean.Music;
import cn.zenrevik.player.messagemgr.ThreadMessageHandler;
import cn.zenrevik.service.DownloadProxy;
import cn.zenrevik.service.Quality;
import cn.zenrevik.service.connection.LocalServiceConnection;
import cn.zenrevik.service.remote.downloader.DownloadCache;
import cn.zenrevik.service.remote.downloader.DownloadSongInfo;

public final class LocalDownloadBridge {
	
	private final static String[] projectionColumns = new String[] { "bitrate", "file" };
	private final static String[] maxBitrateColumns = new String[] { "max(bitrate)" };
	
	public static void registerCallback(ThreadMessageHandler handler) {
		DownloadCache.setMessageSource(handler);
	}
	
	public static void deleteDownloadedSong(Music music) {
		// The song key is the mid when it is positive, else the sign parsed as a long: mid 0 with
		// sign "42" looks up 42. A sign that is not a number throws NumberFormatException, which
		// is not caught here.
		String id = DownloadCache.findDatFile(DownloadProxy.DownType.SONG, Quality.Q_LOW,
				music.getMid() <= 0 ? Long.parseLong(music.getSign()) : music.getMid());
		// Both the SONG and the WIFIDOWN entry at Q_LOW are looked up; an empty result means no
		// file of that type, and that removal is skipped.
		if (!TextUtils.isEmpty(id)) {
			DownloadCache.removeCacheFileAsync(id);
		}
		String WifiId = DownloadCache.findDatFile(DownloadProxy.DownType.WIFIDOWN, Quality.Q_LOW,
				music.getMid() <= 0 ? Long.parseLong(music.getSign()) : music.getMid());
		if (!TextUtils.isEmpty(WifiId)) {
			DownloadCache.removeCacheFileAsync(WifiId);
		}
	}
	
	public static void updateDownloadPath(long sid, int flag, String path) {
		if (!PlayerApp.isNetworkReady()) {
			try {
				LocalServiceConnection.getInstance().getLocalService()
						.setSongPath(sid, flag, path);
			} catch (Exception e) {
			}
		}
	}
	
	public static void updateDownloadState(long sid, int flag, String path) {
		if (!PlayerApp.isNetworkReady()) {
			try {
				LocalServiceConnection.getInstance().getLocalService()
						.setSongName(sid, flag, path);
			} catch (Exception e) {
			}
		}
	}
	
	public static DownloadSongInfo getSongInfo(long sid, int flag) {
		if (!PlayerApp.isNetworkReady()) {
			try {
				return LocalServiceConnection.getInstance().getLocalService()
						.getDownloadInfo(sid, flag);
			} catch (Exception e) {
				return null;
			}
		} else {
			return null;
		}
	}
	
	public static DownloadSongInfo getWifiSongInfo(long sid, int flag) {
		if (!PlayerApp.isNetworkReady()) {
			try {
				return LocalServiceConnection.getInstance().getLocalService()
						.getSongInfo(sid, flag);
			} catch (Exception e) {
				return null;
			}
		} else {
			return null;
		}
	}
	
	/**
	 * Returns the service's getTaskProgress value, while getDownloadProgress returns its
	 * getTaskStatus; in each, 0 stands both for a failed call and for a ready network.
	 */
	public static int getDownloadStatus(long sid, int fids) {
		if (!PlayerApp.isNetworkReady()) {
			try {
				return LocalServiceConnection.getInstance().getLocalService()
						.getTaskProgress(sid, fids);
			} catch (Exception e) {
				return 0;
			}
		}
		return 0;
	}
	
	public static int getDownloadProgress(long sid, int fids) {
		if (!PlayerApp.isNetworkReady()) {
			try {
				return LocalServiceConnection.getInstance().getLocalService()
						.getTaskStatus(sid, fids);
			} catch (Exception e) {
				return 0;
			}
		}
		return 0;
	}
	
	public static void cancelDownload(long sid) {
		if (!PlayerApp.isNetworkReady()) {
			try {
				LocalServiceConnection.getInstance().getLocalService().cancelTask(sid);
			} catch (Exception e) {
			}
		}
	}
	
	public static void pauseDownload(long sid) {
		if (!PlayerApp.isNetworkReady()) {
			try {
				// Calls resumeTask on the connected local service.
				LocalServiceConnection.getInstance().getLocalService().resumeTask(sid);
			} catch (Exception e) {
			}
		}
	}
}
