/*
 * Static pass-through to the ConfigManager singleton: each getter returns the stored value or def,
 * and each setter writes and, when notify is true and the write succeeds, has observers told the
 * path and key. The first call builds the preference store, which needs PlayerApp.init to have
 * run.
 */
package cn.zenrevik.player.config;

/**
 * 提供配置项的读取、修改功能入口
 */
public final class ConfigFacade {

  public static final boolean getBoolean(String path, String key, boolean def) {
    return ConfigManager.getInstance().getBoolean(path, key, def);
  }

  /**
   * Returns the store's result; notify only has an effect when that result is true.
   */
  public static final boolean setBoolean(String path, String key, boolean value, boolean notify) {
    return ConfigManager.getInstance().setBoolean(path, key, value, notify);
  }

  public static final String getString(String path, String key, String def) {
    return ConfigManager.getInstance().getString(path, key, def);
  }

  public static final boolean setString(String path, String key, String value, boolean notify) {
    return ConfigManager.getInstance().setString(path, key, value, notify);
  }

  public static final int getInt(String path, String key, int def) {
    return ConfigManager.getInstance().getInt(path, key, def);
  }

  public static final boolean setInt(String path, String key, int value, boolean notify) {
    return ConfigManager.getInstance().setInt(path, key, value, notify);
  }



  public static final long getLong(String path, String key, long def) {
    return ConfigManager.getInstance().getLong(path, key, def);
  }

  public static final boolean setLong(String path, String key, long value, boolean notify) {
    return ConfigManager.getInstance().setLong(path, key, value, notify);
  }

  public static final float getFloat(String path, String key, float def) {
    return ConfigManager.getInstance().getFloat(path, key, def);
  }

  public static final boolean setFloat(String path, String key, float value, boolean notify) {
    return ConfigManager.getInstance().setFloat(path, key, value, notify);
  }

  /**
   * Global keys use an empty path, which the preference store turns into the bare key with no path
   * prefix.
   */
  public static final String getGlobalString(String key, String defValue) {
    return ConfigManager.getInstance().getString("", key, defValue);
  }

  public static final boolean setGlobalString(String key, String value, boolean notify) {
    return ConfigManager.getInstance().setString("", key, value, notify);
  }


}
