/*
 * Open helper for the entity schema whose upgrade step migrates only the download table.
 */
package cn.zenrevik.player.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import cn.zenrevik.player.database.entity.EntityDaoMaster;
import cn.zenrevik.player.database.entity.DownloadEntityDao;

import org.greenrobot.greendao.database.Database;

public class MySQLiteOpenHelper extends EntityDaoMaster.OpenHelper {

  public MySQLiteOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
    super(context, name, factory);
  }

  @Override
  public void onUpgrade(Database db, int oldVersion, int newVersion) {
    // Whatever oldVersion and newVersion are, only the DownloadEntityDao table is handed to
    // MigrationHelper.
    MigrationHelper.migrate(db, DownloadEntityDao.class);
  }
}
