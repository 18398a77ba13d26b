/*
 * Lazily opens the app's "player-db" SQLite database through greenDAO and exposes one shared
 * EntityDaoSession, plus shortcuts to the play-list and download DAOs. Every static accessor calls
 * getInstance first, which builds the singleton and with it the session, so callers need no setup
 * step.
 */
package cn.zenrevik.player.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import cn.zenrevik.player.PlayerApp;
import cn.zenrevik.player.database.entity.EntityDaoMaster;
import cn.zenrevik.player.database.entity.EntityDaoSession;
import cn.zenrevik.player.database.entity.DownloadEntityDao;
import cn.zenrevik.player.database.entity.TempPlayListEntityDao;

/**
 * 数据库连接管理类
 */
public class GreenDaoManager {

  private static GreenDaoManager instance;
  private static EntityDaoSession session;
  private static Object lock = new Object();

  public static GreenDaoManager getInstance() {
    if (instance == null) {
      synchronized (lock) {
        // Checking again inside the lock makes two racing first callers build only one manager.
        if (instance == null) {
          instance = new GreenDaoManager();
        }
      }
    }
    return instance;
  }

  private GreenDaoManager() {
    initDatabase();
  }

  public void initDatabase() {
    Context context = PlayerApp.getApplication();

    MySQLiteOpenHelper helper = new MySQLiteOpenHelper(context, "player-db", null);

    // Opening writable here runs any pending onCreate or onUpgrade before the session is created.
    SQLiteDatabase db = helper.getWritableDatabase();

    EntityDaoMaster daoMaster = new EntityDaoMaster(db);// 获取数据库链接
    session = daoMaster.newSession();// 创建一个链接回话
  }

  public static EntityDaoSession getSession() {
    // 如果session未初始化
    getInstance();
    return session;
  }

  /**
   * 获取播放列表的链接
   */
  public static TempPlayListEntityDao getTempPlayListDao() {
    return getSession().getTempPlayListEntityDao();
  }


  /**
   * 获取下载列表的链接
   */
  public static DownloadEntityDao getDownloadDao() {
    return getSession().getDownloadEntityDao();
  }
}
