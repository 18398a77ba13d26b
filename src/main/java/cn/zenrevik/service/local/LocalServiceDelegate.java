/*
 * Implements the ILocalService binder interface. Setting calls go straight to ConfigFacade with
 * the same section, key and value. Download calls go to LocalDownloadBridge, which forwards them
 * to the local service only while the network is not ready. Several task-state queries give fixed
 * answers without looking at the sid, and reset only posts a flushPending to the remote
 * connection.
 */
package cn.zenrevik.service.local;

import cn.zenrevik.player.PlayerApp;
import cn.zenrevik.player.config.ConfigFacade;
import cn.zenrevik.player.messagemgr.MessageCenter;
import cn.zenrevik.player.messagemgr.MessageCenter.MessageTask;
import cn.zenrevik.service.connection.RemoteServiceConnection;
import cn.zenrevik.service.remote.downloader.DownloadSongInfo;

import com.blankj.utilcode.util.NetworkUtils;

public class LocalServiceDelegate extends ILocalService.Stub {

	@Override
	public void reset() {
		// Posted through MessageCenter rather than run inside the binder call. It supplies the
		// second of the two count-downs that RemoteServiceConnection's connect counter is created
		// with.
		MessageCenter.post(new MessageTask() {
			@Override
			public void call() {
				RemoteServiceConnection.getInstance().flushPending();
			}
		});
	}

	@Override
	public boolean setBooleanSetting(String section, String key,
			boolean defValue) {
		return ConfigFacade.getBoolean(section, key, defValue);
	}

	@Override
	public boolean setBooleanSettingWithFlag(String section, String key,
			boolean value, boolean flag) {
		return ConfigFacade.setBoolean(section, key, value, flag);
	}

	@Override
	public String getStringSetting(String section, String key, String defValue) {
		return ConfigFacade.getString(section, key, defValue);
	}

	@Override
	public boolean setStringSetting(String section, String key, String value,
			boolean flag) {
		return ConfigFacade.setString(section, key, value, flag);
	}

	@Override
	public int getIntSetting(String section, String key, int defValue) {
		return ConfigFacade.getInt(section, key, defValue);
	}

	@Override
	public boolean setIntSetting(String section, String key, int value,
			boolean flag) {
		return ConfigFacade.setInt(section, key, value, flag);
	}

	@Override
	public long getLongSetting(String section, String key, long defValue) {
		return ConfigFacade.getLong(section, key, defValue);
	}

	@Override
	public boolean setLongSetting(String section, String key, long value,
			boolean flag) {
		return ConfigFacade.setLong(section, key, value, flag);
	}

	@Override
	public float getFloatSetting(String section, String key, float defValue) {
		return ConfigFacade.getFloat(section, key, defValue);
	}

	@Override
	public boolean setFloatSetting(String section, String key, float value,
			boolean flag) {
		return ConfigFacade.setFloat(section, key, value, flag);
	}

	/**
	 * No queue state is kept here: isRunning, isPaused and isIdle always answer false, and
	 * getTaskCount answers 0.
	 */
	@Override
	public boolean isRunning() {
		return false;
	}

	@Override
	public boolean isPaused() {
		return false;
	}

	@Override
	public boolean isIdle() {
		return false;
	}

	@Override
	public int getTaskCount() {
		return 0;
	}

	/**
	 * hasTask and isTaskStarted answer true for any sid.
	 */
	@Override
	public boolean hasTask(long sid) {
		return true;
	}

	@Override
	public void cancelTask(long sid) {
		LocalDownloadBridge.cancelDownload(sid);
	}

	@Override
	public void resumeTask(long sid) {
		// Goes through the bridge's pauseDownload, which calls resumeTask on the connected local
		// service.
		LocalDownloadBridge.pauseDownload(sid);
	}

	@Override
	public boolean isTaskStarted(long sid) {
		return true;
	}

	@Override
	public boolean isTaskFinished(long sid, int flag) {
		// Depends only on NetworkUtils.isConnected, not on sid or flag.
		return NetworkUtils.isConnected();
	}

	@Override
	public int getTaskProgress(long sid, int flag) {
		// Goes through the bridge's getDownloadStatus, which asks the service's getTaskProgress;
		// getTaskStatus likewise goes through getDownloadProgress to the service's getTaskStatus.
		return LocalDownloadBridge.getDownloadStatus(sid, flag);
	}

	@Override
	public int getTaskStatus(long sid, int flag) {
		return LocalDownloadBridge.getDownloadProgress(sid, flag);
	}

	@Override
	public String getDownloadDir() {
		return "";
	}

	@Override
	public void setSongPath(long sid, int quality, String path) {
		LocalDownloadBridge.updateDownloadPath(sid, quality, path);
	}

	@Override
	public void setSongName(long sid, int quality, String name) {
		LocalDownloadBridge.updateDownloadState(sid, quality, name);
	}

	@Override
	public DownloadSongInfo getDownloadInfo(long sid, int flag) {
		return LocalDownloadBridge.getSongInfo(sid, flag);
	}

	@Override
	public DownloadSongInfo getSongInfo(long sid, int flag) {
		return LocalDownloadBridge.getWifiSongInfo(sid, flag);
	}

	/**
	 * A download record starts with the file path of the song at this bitrate.
	 */
	@Override
	public void startDownload(long sid, int bitrate, String path) {
		LocalDownloadBridge.updateDownloadPath(sid, bitrate, path);
	}

	@Override
	public void updateDownload(long sid, int bitrate, String key) {
		// updateDownload and setSongName both use updateDownloadState, and startDownload and
		// setSongPath both use updateDownloadPath, so each pair behaves alike.
		LocalDownloadBridge.updateDownloadState(sid, bitrate, key);
	}

	@Override
	public void removeDownload(long sid) {
		// Removing a download is the same bridge call as cancelTask.
		LocalDownloadBridge.cancelDownload(sid);
	}

	/**
	 * A song may be played while the copyright check allows this app; there is no account level
	 * (isVip is always false), so the encryption type does not change the answer.
	 */
	@Override
	public boolean canPlay(long mid, int encryptType) {
		return PlayerApp.isCopyrightAllowed();
	}
}
