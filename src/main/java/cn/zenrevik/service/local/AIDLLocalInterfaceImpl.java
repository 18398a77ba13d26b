package cn.zenrevik.service.local;

import cn.zenrevik.player.config.ConfigManager;
import cn.zenrevik.player.messagemgr.MsgMgr;
import cn.zenrevik.service.connection.RemoteConnection;
import cn.zenrevik.service.remote.downloader.DownloadSongInfo;

import com.blankj.utilcode.util.NetworkUtils;

/**
 * Binder-side implementation of the local AIDL interface. Config and download calls forward to
 * ConfigManager and DownloadHelper, and several queries return fixed values.
 */
public class AIDLLocalInterfaceImpl extends AIDLLocalInterface.Stub{
	
	@Override
	public void disconnectRemote() {
		// Disconnecting runs through MsgMgr.syncRun, so the caller waits until the runner on the
		// message thread has finished.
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
		return ConfigManager.getBoolean(page, key, defaultValue);
	}

	@Override
	public boolean getBooleanConfigWithDefault(String page, String key,
			boolean defaultValue, boolean sync) {
		// The "WithDefault" variants write the given value through ConfigManager's notify setters
		// rather than reading it, and return the setter's result.
		return ConfigManager.setBooleanNotify(page, key, defaultValue, sync);
	}

	@Override
	public String getStringConfig(String page, String key, String defaultValue) {
		return ConfigManager.getString(page, key, defaultValue);
	}

	@Override
	public boolean getStringConfigWithDefault(String page, String key,
			String defaultValue, boolean sync) {
		return ConfigManager.setStringNotify(page, key, defaultValue, sync);
	}

	@Override
	public int getIntConfig(String page, String key, int defaultValue) {
		return ConfigManager.getInt(page, key, defaultValue);
	}

	@Override
	public boolean getIntConfigWithDefault(String page, String key,
			int defaultValue, boolean sync) {
		return ConfigManager.setIntNotify(page, key, defaultValue, sync);
	}

	@Override
	public long getLongConfig(String page, String key, long defaultValue) {
		return ConfigManager.getLong(page, key, defaultValue);
	}

	@Override
	public boolean getLongConfigWithDefault(String page, String key,
			long defaultValue, boolean sync) {
		return ConfigManager.setLongNotify(page, key, defaultValue, sync);
	}

	@Override
	public float getFloatConfig(String page, String key, float defaultValue) {
		return ConfigManager.getFloat(page, key, defaultValue);
	}

	@Override
	public boolean getFloatConfigWithDefault(String page, String key,
			float defaultValue, boolean sync) {
		return ConfigManager.setFloatNotify(page, key, defaultValue, sync);
	}

	@Override
	public void setDownloadPath(long id, int quality, String value) {
		DownloadHelper.setDownloadPath(id, quality, value);
	}
	
	@Override
	public void setDownloadState(long id, int quality, String value) {
		DownloadHelper.setDownloadState(id, quality, value);
	}
	
	@Override
	public DownloadSongInfo getDownloadSongInfo(long id, int quality) {
		return DownloadHelper.getDownloadSongInfo(id, quality);
	}
	
	@Override
	public DownloadSongInfo getDownloadInfo(long id, int quality) {
		return DownloadHelper.getDownloadInfo(id, quality);
	}
	
	@Override
	public int getDownloadState(long id, int quality) {
		return DownloadHelper.getDownloadState(id, quality);
	}

	/**
	 * Always true, whatever the searchId.
	 */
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
		return NetworkUtils.isConnected();
	}


	/**
	 * The state, token, busy, offline and VIP queries below are fixed values and read no state.
	 */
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


	/**
	 * Always true, whatever the searchId.
	 */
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

}
