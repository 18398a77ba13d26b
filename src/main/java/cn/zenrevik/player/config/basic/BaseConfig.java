/*
 * Abstract string-based settings store: subclasses supply only getString and putString2, and every
 * typed getter and putter here converts through those two. Typed reads fetch with a null default,
 * so a missing entry returns the caller's default, and stored numeric text that fails to parse
 * also yields the default.
 */
package cn.zenrevik.player.config.basic;

public abstract class BaseConfig {

	/**
	 * 获取某个设置项的值。 设置项不存在则返回<code>defaultVal</code>
	 * 
	 * @param key
	 *            设置项名字
	 * @return 设置项的值
	 */
	public abstract String getString(String group, String key,
			String defaultVal);

	/**
	 * 设置某个设置项的值。
	 * 
	 * @param key
	 *            设置项名字
	 * @param value
	 *            设置项的值
	 */
	public abstract boolean putString2(String group, String key, String value);

	/**
	 * 获取某个设置项的值。 设置项不存在则返回<code>defaultVal</code>
	 * 
	 * @param group
	 *            设置项分组名称
	 * @param key
	 *            设置项名字
	 * @param defaultVal
	 *            缺省值
	 * @return 设置项的值
	 */
	public int getInt(String group, String key, int defaultVal) {
		String str = getString(group, key, null);
		if (str == null) {
			return defaultVal;
		}
		// Trimming lets a stored value such as " 42 " parse as 42 instead of throwing.
		str = str.trim();
		try {
			return Integer.parseInt(str);
		} catch (NumberFormatException e) {
			// Non-numeric or out-of-range text, e.g. "abc" or "3000000000" for an int, returns
			// defaultVal.
			return defaultVal;
		}
	}

	public float getFloat(String group, String key, float defaultVal) {
		String str = getString(group, key, null);
		if (str == null) {
			return defaultVal;
		}
		str = str.trim();
		try {
			return Float.parseFloat(str);
		} catch (NumberFormatException e) {
			return defaultVal;
		}
	}

	public long getLong(String group, String key, long defaultVal) {
		String str = getString(group, key, null);
		if (str == null) {
			return defaultVal;
		}
		str = str.trim();
		try {
			return Long.parseLong(str);
		} catch (NumberFormatException e) {
			return defaultVal;
		}
	}

	public boolean getBoolean(String group, String key, boolean defaultVal) {
		String str = getString(group, key, null);
		if (str == null) {
			return defaultVal;
		}
		str = str.trim();
		// Unlike the numeric getters, bad text does not fall back: anything but case-insensitive
		// "true", e.g. "yes", gives false even when defaultVal is true.
		return Boolean.parseBoolean(str);
	}

	public boolean putLong(String group, String key, long value) {
		// Numbers and booleans are stored as their String.valueOf text, which the matching getter
		// parses back.
		return putString2(group, key, String.valueOf(value));
	}

	public boolean putInt(String group, String key, int value) {
		return putString2(group, key, String.valueOf(value));
	}

	public boolean putFloat(String group, String key, float value) {
		return putString2(group, key, String.valueOf(value));
	}

	public boolean putBoolean(String group, String key, boolean value) {
		return putString2(group, key, String.valueOf(value));
	}
}
