package cn.zenrevik.player;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Process;
import android.support.annotation.NonNull;

import cn.zenrevik.player.bean.event.CopyrightEvent;
import cn.zenrevik.player.callback.PlayerListener;
import cn.zenrevik.player.http.HttpClient;
import cn.zenrevik.player.http.ResponseData;
import cn.zenrevik.player.messagemgr.MessageCenter;
import cn.zenrevik.player.messagemgr.MsgID;
import cn.zenrevik.player.modulemgr.temporary.RecentPlayListHolder;
import cn.zenrevik.player.modulemgr.temporary.TemporaryPlayListHolder;
import cn.zenrevik.player.notify.NotificationHelper;
import cn.zenrevik.player.playcontrol.HeadsetControlReceiver;
import cn.zenrevik.player.util.ErrorReporter;
import cn.zenrevik.player.util.NetworkStateUtil;
import cn.zenrevik.player.util.ThreadUtil;
import cn.zenrevik.service.DownloadService;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.util.Map;

public class PlayerApp {

  /**
   * Holds the Application, not a flag, whatever its name says; only the first init call sets it,
   * and getApplication and getStartTime read it.
   */
  private static Application mNetworkReady;
  private static PlayerApp instance;

  /**
   * volatile so that a write made inside a MessageCenter task is seen by isExiting callers on
   * other threads.
   */
  private static volatile boolean exiting;

  private long sessionId;
  private long startTime;
  /**
   * Starts true and is only ever cleared, by checkCopyright on a deny status; nothing shown sets
   * it back.
   */
  private static boolean copyrightAllowed = true;

  private static boolean networkReady;

  public static boolean isNetworkReady() {
    return networkReady;
  }

  public PlayerApp() {

  }

  public static void init(@NonNull Context context, boolean networkReady) {
    init((Application) context.getApplicationContext(), networkReady);
  }

  private static void init(@NonNull Application app, boolean networkReady) {
    // Overwritten on every call, so the most recent caller decides what isNetworkReady reports.
    PlayerApp.networkReady = networkReady;

    if (mNetworkReady == null) {
      mNetworkReady = app;
    }
    // The receiver and holder setup runs only on the first call; later calls skip it.
    if (instance == null) {
      instance = new PlayerApp();
      NotificationHelper.getInstance().registerReceiver();
      HeadsetControlReceiver.register(app);
      RecentPlayListHolder.getInstance().init();
      TemporaryPlayListHolder.getInstance().init();
    }

    if (networkReady) {
      NetworkStateUtil.getInstance().register(app);
      checkCopyright();
    }

  }

  public static Application getApplication() {
    // With no prior init there is no Application to return, so this fails at once with a
    // NullPointerException.
    if (mNetworkReady == null) {
      throw new NullPointerException("u should init first");
    }
    return mNetworkReady;
  }

  public static PlayerApp getInstance() {
    return instance;
  }

  private static long mainThreadId;
  private static Handler handler;

  static {
    // Both values come from the thread that first loads this class; the no-argument Handler binds
    // to that thread's Looper and throws if it has none.
    mainThreadId = Thread.currentThread().getId();
    handler = new Handler();
  }

  public static long getMainThreadId() {
    return PlayerApp.mainThreadId;
  }

  public static Handler getHandler() {
    return handler;
  }

  public static boolean isExiting() {
    return PlayerApp.exiting;
  }

  /**
   * Notifies app observers, then stops the message loop and kills the process after a short delay.
   */
  public static void exitApp() {
    // The reporter is released and downloads are stopped before observers hear onAppExit.
    ErrorReporter.release();

    DownloadService.shutdown();

    NetworkStateUtil.getInstance().unregister(PlayerApp.getApplication());
    NotificationHelper.getInstance().unregisterReceiver();

    MessageCenter.notifyObservers(MsgID.OBSERVER_APP, new MessageCenter.MessageCallback<PlayerListener>() {
      public void call() {
        try {
          // A throw from onAppExit is reported as non-fatal and does not escape into
          // MessageCenter.
          ob.onAppExit();
        } catch (Throwable localThrowable) {
          ErrorReporter.report(false, localThrowable);
        }
      }
    });
    // Shutdown is staged as nested posts, each queued from inside the one before: exiting is set
    // first, then the loop is quit and the kill is scheduled 500 ms later.
    MessageCenter.post(new MessageCenter.MessageTask() {
      public void call() {
        PlayerApp.exiting = true;

        MessageCenter.post(new MessageCenter.MessageTask() {
          public void call() {
            MessageCenter.quit();
            MessageCenter.postDelayed(500, new MessageCenter.MessageTask() {
              public void call() {
                Process.killProcess(Process.myPid());
                System.exit(0);
              }
            });
          }
        });

      }
    });
  }

  public static String getAppName() {
    return "tunebox";
  }

  public static boolean isCopyrightAllowed() {
    return PlayerApp.copyrightAllowed;
  }

  /**
   * Asks the server whether playback is allowed from the current region; a "deny" status
   * clears the flag and posts a CopyrightEvent.
   */
  public static void checkCopyright() {
    // Request and parsing are handed to ThreadUtil.runAsync; an unsuccessful response, null text
    // or a parse exception returns early and leaves the flag as it was.
    ThreadUtil.runAsync(() -> {
      HttpClient http = new HttpClient();
      ResponseData resp = http.get("http://ipcheck.example/ip_check_2496");

      if (!resp.isSuccess()) {
        return;
      }

      String text = resp.getText();
      if (text == null) {
        return;
      }

      Map<String, String> data;
      try {
        data = parseJson(text);
      } catch (Exception e) {
        return;
      }

      // Only the exact status deny clears the flag and posts the event; other values or a missing
      // status key change nothing.
      if ("deny".equals(data.get("status"))) {
        PlayerApp.copyrightAllowed = false;

        org.greenrobot.eventbus.EventBus.getDefault().post(new CopyrightEvent());
      }
    });
  }

  public static Map<String, String> parseJson(String json) {
    // Decodes a flat JSON object into a String-to-String map; Gson throws on malformed text, which
    // checkCopyright catches.
    Gson gson = new GsonBuilder().create();
    TypeToken<Map<String, String>> type = new TypeToken<Map<String, String>>() {
    };

    return gson.fromJson(json, type.getType());
  }

  public long getSessionId() {
    return sessionId;
  }

  /**
   * Time of the app's first start on this device, kept in its preferences; it stays the same on
   * every later start, so stored rows stamped with it (downloads) belong to this install.
   */
  public long getStartTime() {
    // Zero means not yet read, so preferences are read once and the field serves every later call.
    if (startTime == 0) {
      long now = System.currentTimeMillis();
      // Before init there is no preferences file, so the current time is kept only in memory.
      // Otherwise, for example, a missing key reads as 0, so now is written with apply and
      // returned on later starts.
      if (mNetworkReady == null) {
        startTime = now;
      } else {
        SharedPreferences prefs = mNetworkReady.getSharedPreferences("player_app", Context.MODE_PRIVATE);
        startTime = prefs.getLong("first_start_time", 0);
        if (startTime == 0) {
          startTime = now;
          prefs.edit().putLong("first_start_time", startTime).apply();
        }
      }
    }
    return startTime;
  }

  /** Same as {@link #isCopyrightAllowed()}. */
  public static boolean isCopyrightOk() {
    return isCopyrightAllowed();
  }
}
