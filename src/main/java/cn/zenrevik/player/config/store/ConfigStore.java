/*
 * Builds typed access on two string operations that subclasses provide: every typed setter stores
 * String.valueOf of the value, and every typed getter parses that text back.
 */
package cn.zenrevik.player.config.store;

public abstract class ConfigStore {

  public abstract String getString(String path, String key, String def);

  public abstract boolean setString(String path, String key, String value);

  public int getInt(String path, String key, int def) {
    // Asking with a null default marks a missing key, so def is returned only then or when parsing
    // fails.
    String value = getString(path, key, null);
    if (value == null) {
      return def;
    }
    // Trimming lets " 42 " parse as 42, while "4x" throws and falls back to def.
    value = value.trim();
    try {
      return Integer.parseInt(value);
    } catch (NumberFormatException e) {
      return def;
    }
  }

  public float getFloat(String path, String key, float def) {
    String value = getString(path, key, null);
    if (value == null) {
      return def;
    }
    value = value.trim();
    try {
      return Float.parseFloat(value);
    } catch (NumberFormatException e) {
      return def;
    }
  }

  public long getLong(String path, String key, long def) {
    String value = getString(path, key, null);
    if (value == null) {
      return def;
    }
    value = value.trim();
    try {
      return Long.parseLong(value);
    } catch (NumberFormatException e) {
      return def;
    }
  }

  public boolean getBoolean(String path, String key, boolean def) {
    String value = getString(path, key, null);
    if (value == null) {
      return def;
    }
    value = value.trim();
    // There is no fallback here: any text other than true, ignoring case, reads as false even when
    // def is true, so " TRUE " gives true and "1" gives false.
    return Boolean.parseBoolean(value);
  }

  public boolean setLong(String path, String key, long value) {
    return setString(path, key, String.valueOf(value));
  }

  public boolean setInt(String path, String key, int value) {
    return setString(path, key, String.valueOf(value));
  }

  public boolean setFloat(String path, String key, float value) {
    return setString(path, key, String.valueOf(value));
  }

  public boolean setBoolean(String path, String key, boolean value) {
    return setString(path, key, String.valueOf(value));
  }

}
