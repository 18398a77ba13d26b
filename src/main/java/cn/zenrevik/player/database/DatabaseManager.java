/*
 * Lazily creates one process-wide greenDAO session over the writable "player-db" database and
 * hands out its DAOs through static getters. The first getInstance call opens the database inside
 * the constructor, so that call does disk work on whichever thread makes it. Every static getter
 * goes through getInstance, so any of them can trigger that first open.
 */
package cn.zenrevik.player.database;

import android.database.sqlite.SQLiteDatabase;

import cn.zenrevik.player.PlayerApp;
import cn.zenrevik.player.database.entity.DownloadEntityDao;
import cn.zenrevik.player.database.entity.EntityDaoMaster;
import cn.zenrevik.player.database.entity.EntityDaoSession;
import cn.zenrevik.player.database.entity.KVEntityDao;
import cn.zenrevik.player.database.entity.MusicEntityDao;
import cn.zenrevik.player.database.entity.NowPlayListEntityDao;
import cn.zenrevik.player.database.entity.TempPlayListEntityDao;

/**
 * 数据库管理
 */
public class DatabaseManager {

    private static Object lock = new Object();
    private static DatabaseManager instance;
    /**
     * Static, but set only by initDatabase; calling the public initDatabase again replaces the
     * session that later getters return.
     */
    private static EntityDaoSession daoSession;

    public static DatabaseManager getInstance() {
        // The outer check skips locking once the instance exists, and the inner check keeps two
        // racing threads from both constructing it.
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new DatabaseManager();
                }
            }
        }
        return instance;
    }

    private DatabaseManager() {
        initDatabase();
    }

    public void initDatabase() {
        // PlayerApp.getApplication() must already return a context when the first getter runs.
        PlayerDatabaseHelper helper = new PlayerDatabaseHelper(PlayerApp.getApplication(), "player-db",null);
        SQLiteDatabase db = helper.getWritableDatabase();
        EntityDaoMaster daoMaster = new EntityDaoMaster(db);
        daoSession = daoMaster.newSession();
    }

    public EntityDaoSession getDaoSession() {
        return daoSession;
    }

    public static MusicEntityDao getMusicEntityDao() {
        return DatabaseManager.getInstance().getDaoSession().getMusicEntityDao();
    }

    public static TempPlayListEntityDao getTempPlayListEntityDao() {
        return DatabaseManager.getInstance().getDaoSession().getTempPlayListEntityDao();
    }

    public static NowPlayListEntityDao getNowPlayListEntityDao() {
        return DatabaseManager.getInstance().getDaoSession().getNowPlayListEntityDao();
    }

    public static DownloadEntityDao getDownloadEntityDao() {
        return DatabaseManager.getInstance().getDaoSession().getDownloadEntityDao();
    }

    public static KVEntityDao getKVEntityDao() {
        return DatabaseManager.getInstance().getDaoSession().getKVEntityDao();
    }

}
