/*
 * Keeps config values as strings in the appconf SharedPreferences file, building each preference
 * name from path and key.
 */
package cn.zenrevik.player.config.store;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import cn.zenrevik.player.PlayerApp;

public class PrefConfigStore extends ConfigStore {

  SharedPreferences prefs;

  public PrefConfigStore() {
    prefs = PlayerApp.getApplication().getSharedPreferences("appconf", Context.MODE_PRIVATE);
  }

  public String getString(String path, String key, String def) {
    return prefs.getString(buildKey(path, key), def);
  }

  public boolean setString(String path, String key, String value) {
    // apply writes asynchronously and reports no result, so this always returns true.
    prefs.edit().putString(buildKey(path, key), value).apply();
    return true;
  }

  protected String buildKey(String path, String key) {
    if (TextUtils.isEmpty(path)) {
      return key;
    }
    // With a path but an empty key, the name is empty, so all such keys share one preference.
    if (TextUtils.isEmpty(key)) {
      return "";
    }
    // Both parts are lowercased around a fixed separator, so path Play with key Vol and path play
    // with key vol map to one preference.
    return path.toLowerCase() + "@kuwo@" + key.toLowerCase();
  }
}
