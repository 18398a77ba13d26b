/*
 * Sets up the greenDAO schema at version 3. createAllTables runs the CREATE statement of each of
 * the seven DAOs, and OpenHelper calls it when Android creates a new database. The constructor
 * registers the same seven DAO classes, and newSession hands their configs to an EntityDaoSession.
 * A table added to the schema needs an entry in createAllTables and in the constructor, or it is
 * either never created or has no DAO config.
 */
package cn.zenrevik.player.database.entity;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

public class EntityDaoMaster extends AbstractDaoMaster {
    /**
     * Passed both to the open helper and to AbstractDaoMaster; raising it makes Android's upgrade
     * callback run on databases created at a lower version.
     */
    public static final int SCHEMA_VERSION = 3;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(Database db, boolean ifNotExists) {
        CachePathMusicFileDao.createTable(db, ifNotExists);
        MusicEntityDao.createTable(db, ifNotExists);
        TempPlayListEntityDao.createTable(db, ifNotExists);
        DownloadEntityDao.createTable(db, ifNotExists);
        DownPathMusicFileDao.createTable(db, ifNotExists);
        NowPlayListEntityDao.createTable(db, ifNotExists);
        KVEntityDao.createTable(db, ifNotExists);
    }
    
    /**
     * Abstract, so callers supply a subclass; onCreate runs only when the database file is being
     * created.
     */
    public static abstract class OpenHelper extends DatabaseOpenHelper {
        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // Tables are created without IF NOT EXISTS because onCreate only sees a new, empty
            // database.
            createAllTables(db, false);
        }
    }
    
    public EntityDaoMaster(SQLiteDatabase db) {
        // Wraps the raw Android database in greenDAO's Database interface, which the DAOs and
        // sessions work against.
        this(new StandardDatabase(db));
    }

    public EntityDaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(CachePathMusicFileDao.class);
        registerDaoClass(MusicEntityDao.class);
        registerDaoClass(TempPlayListEntityDao.class);
        registerDaoClass(DownloadEntityDao.class);
        registerDaoClass(DownPathMusicFileDao.class);
        registerDaoClass(NowPlayListEntityDao.class);
        registerDaoClass(KVEntityDao.class);
    }
    
    @Override
    public EntityDaoSession newSession() {
        // Session scope caches loaded entities inside the session, so loading the same key twice
        // returns the same object.
        return new EntityDaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }
    
    @Override
    public EntityDaoSession newSession(IdentityScopeType type) {
        return new EntityDaoSession(db, type, daoConfigMap);
    }
    
}
