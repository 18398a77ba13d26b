/*
 * Migrates the given DAOs one at a time, in the order passed. A runtime failure is logged and
 * rethrown, which stops the remaining DAOs, while tables finished earlier stay migrated.
 */
package cn.zenrevik.player.database;

import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.internal.DaoConfig;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 数据库升级：按 DAO 的新表结构重建表，并保留旧数据。
 *
 * <p>For each DAO class the old table is copied to a temporary table, dropped, created again with
 * the DAO's createTable, and the columns the old and the new table have in common are copied back.
 * A table that did not exist is just created.
 */
public final class MigrationHelper {

    private static final String TAG = "MigrationHelper";

    private MigrationHelper() {
    }

    @SafeVarargs
    public static void migrate(Database db, Class<? extends AbstractDao<?, ?>>... daoClasses) {
        for (Class<? extends AbstractDao<?, ?>> daoClass : daoClasses) {
            // DaoConfig supplies the DAO's table name and column list, which decide the temp table
            // name and the columns kept.
            DaoConfig config = new DaoConfig(db, daoClass);
            String table = config.tablename;
            String temp = table + "_TEMP";
            try {
                boolean existed = tableExists(db, table);
                if (existed) {
                    // A temp table left behind by an earlier failed run is dropped first;
                    // otherwise the CREATE below would fail.
                    db.execSQL("DROP TABLE IF EXISTS \"" + temp + "\"");
                    // CREATE TABLE AS copies the rows and column names but not the keys or
                    // constraints, which is enough since only the data is read back.
                    db.execSQL("CREATE TABLE \"" + temp + "\" AS SELECT * FROM \"" + table + "\"");
                    db.execSQL("DROP TABLE \"" + table + "\"");
                }
                createTable(db, daoClass);
                if (existed) {
                    // Column order follows the temp table, e.g. old _id, PATH, OLD against new
                    // _id, PATH keeps _id and PATH, and OLD's data is lost.
                    List<String> common = new ArrayList<String>(columnsOf(db, temp));
                    common.retainAll(Arrays.asList(config.allColumns));
                    if (!common.isEmpty()) {
                        // Names are quoted and joined, e.g. "_id","PATH", so the same list serves
                        // both INSERT and SELECT.
                        String cols = "\"" + TextUtils.join("\",\"", common) + "\"";
                        db.execSQL("INSERT INTO \"" + table + "\" (" + cols + ") SELECT " + cols
                                + " FROM \"" + temp + "\"");
                    }
                    // The temp table is dropped even when no column was in common, and the old
                    // rows are then discarded.
                    db.execSQL("DROP TABLE \"" + temp + "\"");
                }
            } catch (RuntimeException e) {
                Log.e(TAG, "migrating " + table + " failed", e);
                throw e;
            }
        }
    }

    private static void createTable(Database db, Class<? extends AbstractDao<?, ?>> daoClass) {
        try {
            // createTable is looked up as a static (Database, boolean) method, so a null receiver
            // works; true adds IF NOT EXISTS.
            Method m = daoClass.getMethod("createTable", Database.class, boolean.class);
            m.invoke(null, db, true);
        } catch (Exception e) {
            // Any reflection failure, including an exception thrown inside createTable, becomes an
            // IllegalStateException that migrate logs and rethrows.
            throw new IllegalStateException("cannot create the table of " + daoClass.getName(), e);
        }
    }

    private static boolean tableExists(Database db, String table) {
        Cursor c = db.rawQuery("SELECT COUNT(*) FROM sqlite_master WHERE type='table' AND name=?",
                new String[]{table});
        try {
            // A cursor with no row counts as a missing table.
            return c.moveToFirst() && c.getInt(0) > 0;
        } finally {
            c.close();
        }
    }

    private static List<String> columnsOf(Database db, String table) {
        List<String> names = new ArrayList<String>();
        Cursor c = db.rawQuery("PRAGMA table_info(\"" + table + "\")", null);
        try {
            int nameIndex = c.getColumnIndex("name");
            while (c.moveToNext()) {
                names.add(c.getString(nameIndex));
            }
        } finally {
            c.close();
        }
        return names;
    }
}
