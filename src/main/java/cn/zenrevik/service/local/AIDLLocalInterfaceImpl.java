/*
 * Answers the binder calls of AIDLLocalInterface in the app process by forwarding each one to
 * ConfigManager for settings, to DownloadHelper for download records, or to an in-process map for
 * song cache entries. disconnectRemote hands the RemoteConnection disconnect to MsgMgr.syncRun
 * instead of calling it directly on the binder thread. The cache map is the only state the class
 * holds. Every access to it locks the map itself, so binder calls that arrive on different threads
 * can add, read and remove entries at the same time.
 */
package cn.zenrevik.service.local;

import cn.zenrevik.player.config.ConfigManager;
import cn.zenrevik.player.messagemgr.MsgMgr;
import cn.zenrevik.service.connection.RemoteConnection;
import cn.zenrevik.service.remote.downloader.DownloadSongInfo;

import com.blankj.utilcode.util.NetworkUtils;

public class AIDLLocalInterfaceImpl extends AIDLLocalInterface.Stub{
	
	@Override
	public void disconnectRemote() {
		MsgMgr.syncRun(new MsgMgr.Runner() {
			@Override
			public void call() {
				RemoteConnection.getInstance().disconnect();
			}
		});
	}

	@Override
	public boolean getBooleanConfig(String page, String key,
			boolean defaultValue) {
		return ConfigManager.getInstance().getBoolean(page, key, defaultValue);
	}

	@Override
	public boolean getBooleanConfigWithDefault(String page, String key,
			boolean defaultValue, boolean sync) {
		// Despite the get prefix, this stores defaultValue under page and key through setBoolean,
		// passes sync through, and returns setBoolean's result. The other *WithDefault methods
		// below follow the same pattern for their types.
		return ConfigManager.getInstance().setBoolean(page, key, defaultValue, sync);
	}

	@Override
	public String getStringConfig(String page, String key, String defaultValue) {
		return ConfigManager.getInstance().getString(page, key, defaultValue);
	}

	@Override
	public boolean getStringConfigWithDefault(String page, String key,
			String defaultValue, boolean sync) {
		return ConfigManager.getInstance().setString(page, key, defaultValue, sync);
	}

	@Override
	public int getIntConfig(String page, String key, int defaultValue) {
		return ConfigManager.getInstance().getInt(page, key, defaultValue);
	}

	@Override
	public boolean getIntConfigWithDefault(String page, String key,
			int defaultValue, boolean sync) {
		return ConfigManager.getInstance().setInt(page, key, defaultValue, sync);
	}

	@Override
	public long getLongConfig(String page, String key, long defaultValue) {
		return ConfigManager.getInstance().getLong(page, key, defaultValue);
	}

	@Override
	public boolean getLongConfigWithDefault(String page, String key,
			long defaultValue, boolean sync) {
		return ConfigManager.getInstance().setLong(page, key, defaultValue, sync);
	}

	@Override
	public float getFloatConfig(String page, String key, float defaultValue) {
		return ConfigManager.getInstance().getFloat(page, key, defaultValue);
	}

	@Override
	public boolean getFloatConfigWithDefault(String page, String key,
			float defaultValue, boolean sync) {
		return ConfigManager.getInstance().setFloat(page, key, defaultValue, sync);
	}

	@Override
	public void setDownloadPath(long id, int quality, String value) {
		// DownloadHelper sends this on to the remote interface of LocalConnection. It does nothing
		// while the app is exiting and drops any exception, so a failed write is silent here.
		DownloadHelper.setDownloadPath(id, quality, value);
	}
	
	@Override
	public void setDownloadState(long id, int quality, String value) {
		DownloadHelper.setDownloadState(id, quality, value);
	}
	
	@Override
	public DownloadSongInfo getDownloadSongInfo(long id, int quality) {
		// Null when the app is exiting, when the remote call throws, or when the remote side has
		// no record.
		return DownloadHelper.getDownloadSongInfo(id, quality);
	}
	
	@Override
	public DownloadSongInfo getDownloadInfo(long id, int quality) {
		return DownloadHelper.getDownloadInfo(id, quality);
	}
	
	@Override
	public int getDownloadState(long id, int quality) {
		// 0 is also the fallback when the app is exiting or the remote call throws, so 0 cannot be
		// told apart from a real state 0.
		return DownloadHelper.getDownloadState(id, quality);
	}

	@Override
	public boolean canDownload(long searchId) {
		return true;
	}


	@Override
	public void cancelDownload(long id) {
		DownloadHelper.cancelDownload(id);
	}


	@Override
	public void removeDownload(long id) {
		DownloadHelper.removeDownload(id);
	}

	@Override
	public int getDownloadProgress(long id, int quality) {
		return DownloadHelper.getDownloadProgress(id, quality);
	}


	@Override
	public boolean isNetworkConnected(long taskId, int quality) {
		// taskId and quality are ignored; the answer is the device-wide connectivity reported by
		// NetworkUtils.
		return NetworkUtils.isConnected();
	}


	@Override
	public int getPlayState() {
		return 0;
	}


	@Override
	public String getSessionToken() {
		return "";
	}


	@Override
	public boolean isBusy() {
		return false;
	}


	@Override
	public boolean isDownloadComplete(long searchId) {
		return true;
	}


	@Override
	public boolean isOffline() {
		return false;
	}


	@Override
	public boolean isVip() {
		return false;
	}

	/**
	 * Called by the player service before each play request; nothing on this side has to get
	 * ready for it.
	 */
	@Override
	public void beforePlay() {
	}

	// Song cache index: the file cached for a song id at a bitrate, kept for this process.
	private final java.util.Map<Long, DownloadSongInfo> cacheItems = new java.util.HashMap<Long, DownloadSongInfo>();

	@Override
	public void addCacheItem(long mid, int quality, String filePath) {
		// The map is keyed on mid alone, so a new entry replaces any earlier one for that song
		// whatever its quality. For example, add(5, 320, a) then add(5, 128, b) leaves only b, and
		// getCacheItem(5, 320) then returns null. quality is stored as both quality and bitrate,
		// and filePath as both filePath and path.
		DownloadSongInfo info = new DownloadSongInfo();
		info.filePath = filePath;
		info.path = filePath;
		info.quality = quality;
		info.bitrate = quality;
		// HashMap is not thread-safe, and binder calls can run on several pool threads, so each
		// put, get and remove holds this lock.
		synchronized (cacheItems) {
			cacheItems.put(mid, info);
		}
	}

	@Override
	public void updateCacheItem(long mid, int quality, String filePath) {
		// Same as addCacheItem: the entry for mid is simply replaced.
		addCacheItem(mid, quality, filePath);
	}

	/**
	 * The cached file of mid when it has at least the asked bitrate (0 takes any) and still
	 * exists; otherwise null.
	 */
	@Override
	public DownloadSongInfo getCacheItem(long mid, int quality) {
		DownloadSongInfo info;
		synchronized (cacheItems) {
			info = cacheItems.get(mid);
		}
		// Worked case: the stored quality is 128. Asking for 320 gives null; asking for 128 or 0
		// returns the entry if the file still exists. The file check runs outside the lock. A
		// missing file gives null but leaves the stale entry in the map.
		if (info == null || info.quality < quality || info.filePath == null
				|| !new java.io.File(info.filePath).exists()) {
			return null;
		}
		return info;
	}

	@Override
	public void removeCacheItem(long mid) {
		synchronized (cacheItems) {
			// Removing a mid that has no entry changes nothing.
			cacheItems.remove(mid);
		}
	}
}
