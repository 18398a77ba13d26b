/*
 * Upgrades the greenDAO schema in steps, chosen by the old version number.
 */
package cn.zenrevik.player.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import cn.zenrevik.player.database.entity.EntityDaoMaster;
import cn.zenrevik.player.database.entity.KVEntityDao;
import cn.zenrevik.player.database.entity.NowPlayListEntityDao;

import org.greenrobot.greendao.database.Database;

/**
 * 播放器数据库帮助类
 *
 */
public class PlayerDatabaseHelper  extends EntityDaoMaster.OpenHelper{

    public PlayerDatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
        super(context, name, factory);
    }

    @Override
    public void onUpgrade(Database db, int oldVersion, int newVersion) {
        // Version 1 migrates the now-playing table and then creates the KV table, version 2 only
        // creates the KV table, and any other version is left unchanged.
        switch (oldVersion) {
            case 1:
            	MigrationHelper.migrate(db, NowPlayListEntityDao.class);
            	// 无break: 继续执行后续版本的升级
            case 2:
                // Passing false leaves out IF NOT EXISTS, so this step expects the KV table to be
                // absent.
                KVEntityDao.createTable(db, false);
                break;
        }
    }
}
