/*
 * BaseConfig backed by the app's "appconf" SharedPreferences file in private mode, with group and
 * key folded into one preference name.
 */
package cn.zenrevik.player.config.basic;

import android.content.SharedPreferences;
import android.text.TextUtils;

import cn.zenrevik.player.PlayerApp;

/**
 * 基于Preferences实现的配置信息存储 Android FrameWork
 * 
 * 
 */
public class PreferencesConfig extends BaseConfig {

	SharedPreferences preferences;

	public PreferencesConfig() {
		preferences = PlayerApp.getApplication()
				.getSharedPreferences("appconf", 0);
	}

	@Override
	public String getString(String group, String key, String defaultVal) {
		return preferences.getString(buildKey(group, key), defaultVal);
	}

	@Override
	public boolean putString2(String group, String key, String value) {
		// apply() writes asynchronously and reports no failure, so this always returns true.
		preferences.edit().putString(buildKey(group, key), value).apply();
		return true;
	}

	protected String buildKey(String group, String key) {
		if (TextUtils.isEmpty(group))
			return key;
		if (TextUtils.isEmpty(key))
			return "";
		// Both parts are lowercased around a fixed separator, so groups "Play" and "play" share
		// entries; an empty group keeps key as given, and an empty key maps to "".
		return (group.toLowerCase() + "@kuwo@" + key.toLowerCase());
	}

}
