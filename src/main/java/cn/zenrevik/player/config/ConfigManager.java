package cn.zenrevik.player.config;

import cn.zenrevik.player.callback.StringPairListener;
import cn.zenrevik.player.config.store.PrefConfigStore;
import cn.zenrevik.player.messagemgr.MessageCenter;
import cn.zenrevik.player.messagemgr.MsgID;

/**
 * Lazily created singleton; each accessor is synchronized on the instance, so reads and writes
 * through it do not interleave.
 */
public final class ConfigManager {

  private static ConfigManager instance;

  public static ConfigManager getInstance() {
    // The whole check runs under the class lock, so at most one instance is ever created.
    synchronized (ConfigManager.class) {
      if (instance == null) {
        instance = new ConfigManager();
      }
    }
    return instance;
  }

  private PrefConfigStore store;

  private ConfigManager() {
    reset();
  }

  /**
   * Swaps in a fresh store; because it reads the application, PlayerApp.init must have run before
   * the first getInstance.
   */
  public void reset() {
    store = new PrefConfigStore();
  }

  /**
   * Static so both ConfigManager.getBoolean(...) and getInstance().getBoolean(...) work; reads under the
   * instance lock like the setters.
   */
  public static boolean getBoolean(String path, String key, boolean def) {
    ConfigManager manager = getInstance();
    synchronized (manager) {
      return manager.store.getBoolean(path, key, def);
    }
  }

  public synchronized boolean setBoolean(String path, String key, boolean value,
      boolean notifyChanged) {
    boolean ok = store.setBoolean(path, key, value);
    // Observers are told only after a successful write; with PrefConfigStore the result is always
    // true.
    if (ok && notifyChanged) {
      notifyConfigChanged(path, key);
    }
    return ok;
  }

  /**
   * Static so both ConfigManager.getString(...) and getInstance().getString(...) work; reads under the
   * instance lock like the setters.
   */
  public static String getString(String path, String key, String def) {
    ConfigManager manager = getInstance();
    synchronized (manager) {
      return manager.store.getString(path, key, def);
    }
  }

  public synchronized boolean setString(String path, String key, String value,
      boolean notifyChanged) {
    boolean ok = store.setString(path, key, value);
    if (ok && notifyChanged) {
      notifyConfigChanged(path, key);
    }
    return ok;
  }

  /**
   * Static so both ConfigManager.getInt(...) and getInstance().getInt(...) work; reads under the
   * instance lock like the setters.
   */
  public static int getInt(String path, String key, int def) {
    ConfigManager manager = getInstance();
    synchronized (manager) {
      return manager.store.getInt(path, key, def);
    }
  }

  public synchronized boolean setInt(String path, String key, int value, boolean notifyChanged) {
    boolean ok = store.setInt(path, key, value);
    if (ok && notifyChanged) {
      notifyConfigChanged(path, key);
    }
    return ok;
  }

  /**
   * Static so both ConfigManager.getLong(...) and getInstance().getLong(...) work; reads under the
   * instance lock like the setters.
   */
  public static long getLong(String path, String key, long def) {
    ConfigManager manager = getInstance();
    synchronized (manager) {
      return manager.store.getLong(path, key, def);
    }
  }

  public synchronized boolean setLong(String path, String key, long value, boolean notifyChanged) {
    boolean ok = store.setLong(path, key, value);
    if (ok && notifyChanged) {
      notifyConfigChanged(path, key);
    }
    return ok;
  }

  /**
   * Static so both ConfigManager.getFloat(...) and getInstance().getFloat(...) work; reads under the
   * instance lock like the setters.
   */
  public static float getFloat(String path, String key, float def) {
    ConfigManager manager = getInstance();
    synchronized (manager) {
      return manager.store.getFloat(path, key, def);
    }
  }

  public synchronized boolean setFloat(String path, String key, float value, boolean notifyChanged) {
    boolean ok = store.setFloat(path, key, value);
    if (ok && notifyChanged) {
      notifyConfigChanged(path, key);
    }
    return ok;
  }

  /**
   * Posted rather than called directly, so listeners run later and outside this lock.
   */
  private void notifyConfigChanged(final String path, final String key) {
    MessageCenter.postToObservers(MsgID.OBSERVER_CONF, new MessageCenter.MessageCallback<StringPairListener>() {
      @Override
      public void call() {
        ob.onStringPair(path, key);
      }
    });
  }

  // Static setters that tell the observers when notify is set; they return the write's result.

  public static boolean setBooleanNotify(String path, String key, boolean value, boolean notify) {
    return getInstance().setBoolean(path, key, value, notify);
  }

  public static boolean setStringNotify(String path, String key, String value, boolean notify) {
    return getInstance().setString(path, key, value, notify);
  }

  public static boolean setIntNotify(String path, String key, int value, boolean notify) {
    return getInstance().setInt(path, key, value, notify);
  }

  public static boolean setLongNotify(String path, String key, long value, boolean notify) {
    return getInstance().setLong(path, key, value, notify);
  }

  public static boolean setFloatNotify(String path, String key, float value, boolean notify) {
    return getInstance().setFloat(path, key, value, notify);
  }
}
