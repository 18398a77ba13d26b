/*
 * Process-wide configuration store that hands typed reads and writes to a PreferencesConfig and,
 * when asked, posts a change notice to config observers. Every getter and setter is synchronized
 * on the single instance. Each setter writes first and notifies only when the write returned true
 * and the caller passed isNeedNotify. The notice goes through MsgMgr.asyncNotify under the
 * OBSERVER_CONF id and carries the group and key that changed.
 */
package cn.zenrevik.player.config;

import cn.zenrevik.player.config.basic.PreferencesConfig;
import cn.zenrevik.player.messagemgr.MsgID;
import cn.zenrevik.player.messagemgr.MsgMgr;
import cn.zenrevik.player.observers.IConfigMgrObserver;

/**
 * 客户端配置的实现，读写配置并通知观察者
 * 
 */
public final class ConfigManagerImpl {
	private static ConfigManagerImpl instance;// 单例

	private PreferencesConfig prefs;// 配置文件实现类

	/**
	 * Lazily creates the instance inside a class-level lock, so concurrent first callers share one
	 * object; every call takes that lock.
	 */
	public static ConfigManagerImpl getInstance() {
		synchronized (ConfigManagerImpl.class) {
			if (instance == null) {
				instance = new ConfigManagerImpl();
			}
			return instance;
		}
	}

	private ConfigManagerImpl() {
		reload();
	}

	/**
	 * 重新加载配置文件
	 */
	public void reload() {
	    // Builds a fresh PreferencesConfig over the same preferences file, and accessors called
	    // afterwards read and write through it.
	    prefs = new PreferencesConfig();
	}

	public synchronized boolean getBoolean(String group, String key, boolean defaultVal) {
		return prefs.getBoolean(group, key, defaultVal);
	}

	public synchronized boolean setBooleanNotify(String group, String key, boolean value, boolean isNeedNotify){
		// PreferencesConfig.putString2 always returns true, so with isNeedNotify set, every write
		// sends a notice, even one that stores an unchanged value.
		boolean retVal = prefs.putBoolean(group, key, value);
		if (retVal && isNeedNotify){
			notifyConfigChanged(group, key);
		}
		return retVal;
	}
	public synchronized String getString(String group, String key, String defaultVal) {
		return prefs.getString(group, key, defaultVal);
	}

	public synchronized boolean setStringNotify(String group, String key, String value, boolean isNeedNotify){
		boolean retVal = prefs.putString2(group, key, value);
		if (retVal && isNeedNotify){
			notifyConfigChanged(group, key);
		}
		return retVal;
	}

	public synchronized int getInt(String group, String key, int defaultVal) {
		return prefs.getInt(group, key, defaultVal);
	}

	public synchronized boolean setIntNotify(String group, String key, int value, boolean isNeedNotify) {
		boolean retVal = prefs.putInt(group, key, value);
		if (retVal && isNeedNotify){
			notifyConfigChanged(group, key);
		}
		return retVal;
	}

	public synchronized long getLong(String group, String key, long defaultVal) {
		return prefs.getLong(group, key, defaultVal);
	}

	public synchronized boolean setLongNotify(String group, String key, long value, boolean isNeedNotify){
		boolean retVal = prefs.putLong(group, key, value);
		if (retVal && isNeedNotify){
			notifyConfigChanged(group, key);
		}
		return retVal;
	}

	public synchronized float getFloat(String group, String key, float defaultVal) {
		return prefs.getFloat(group, key, defaultVal);
	}

	public synchronized boolean setFloatNotify(String group, String key, float value, boolean isNeedNotify){
		boolean retVal = prefs.putFloat(group, key, value);
		if (retVal && isNeedNotify){
			notifyConfigChanged(group, key);
		}
		return retVal;
	}

	/**
	 * Captures group and key in a MsgMgr.Caller whose call() passes them to onConfigChanged; the
	 * observer field is not declared here, so it comes from Caller.
	 */
	private void notifyConfigChanged(final String group, final String key) {
		MsgMgr.asyncNotify(MsgID.OBSERVER_CONF, new MsgMgr.Caller<IConfigMgrObserver>() {

			@Override
			public void call() {
				observer.onConfigChanged(group, key);
			}
		});
	}

}
