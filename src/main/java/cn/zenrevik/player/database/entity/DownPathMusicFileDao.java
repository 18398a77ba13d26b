/*
 * Maps DownPathMusicFile to rows for greenDAO across four columns. The column positions in
 * createTable, the bind indexes (offset plus one) in bindValues and the cursor offsets in readKey
 * and readEntity must agree. The id stays null until insert, when updateKeyAfterInsert copies the
 * row id into it. MigrationHelper reaches createTable by reflection, so its static signature must
 * not change.
 */
package cn.zenrevik.player.database.entity;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * greenDAO mapping of DownPathMusicFile to the "down_path_music_file" table: the downloaded song
 * files, with their time, type and path.
 */
public class DownPathMusicFileDao extends AbstractDao<DownPathMusicFile, Long> {

    /**
     * Must match the table name written into the createTable and dropTable SQL.
     */
    public static final String TABLENAME = "down_path_music_file";

    /**
     * Each Property's ordinal is its column's position in createTable, its bind index minus one
     * and its cursor offset in readEntity.
     */
    public static class Properties {
        /**
         * Only Id is a nullable Long, so an unsaved entity can carry no key; timestamp and type
         * are primitive NOT NULL columns.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Timestamp = new Property(1, long.class, "timestamp", false, "TIMESTAMP");
        public final static Property Type = new Property(2, int.class, "type", false, "TYPE");
        public final static Property Path = new Property(3, String.class, "path", false, "PATH");
    }

    public DownPathMusicFileDao(DaoConfig config) {
        super(config);
    }

    public DownPathMusicFileDao(DaoConfig config, EntityDaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // Passing true, as MigrationHelper does, makes the call do nothing when the table already
        // exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"down_path_music_file\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"TIMESTAMP\" INTEGER NOT NULL ," + // 1: timestamp
                "\"TYPE\" INTEGER NOT NULL ," + // 2: type
                "\"PATH\" TEXT );"); // 3: path
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"down_path_music_file\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(DatabaseStatement stmt, DownPathMusicFile entity) {
        // Clearing first means a null id or path leaves its slot NULL instead of a value from an
        // earlier entity; a NULL id makes SQLite pick a new one.
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getTimestamp());
        stmt.bindLong(3, entity.getType());
        String path = entity.getPath();
        if (path != null) {
            // Path is the last column, index 4 here and offset 3 when read back.
            stmt.bindString(4, path);
        }
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, DownPathMusicFile entity) {
        // Same binding as the DatabaseStatement version above; keep both in step when a column
        // changes.
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getTimestamp());
        stmt.bindLong(3, entity.getType());
        String path = entity.getPath();
        if (path != null) {
            stmt.bindString(4, path);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset marks where this entity's columns begin in the cursor and need not be 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public DownPathMusicFile readEntity(Cursor cursor, int offset) {
        // Arguments follow the column order: id, timestamp, type, path; there is no size column,
        // unlike the cache table.
        DownPathMusicFile entity = new DownPathMusicFile(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getLong(offset + 1), // timestamp
            cursor.getInt(offset + 2), // type
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3) // path
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, DownPathMusicFile entity, int offset) {
        // Refills an existing entity in place, with the same offsets as the constructor path
        // above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTimestamp(cursor.getLong(offset + 1));
        entity.setType(cursor.getInt(offset + 2));
        entity.setPath(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
    }

    @Override
    protected Long updateKeyAfterInsert(DownPathMusicFile entity, long rowId) {
        // The row id from SQLite becomes the entity's id, so a later hasKey returns true.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(DownPathMusicFile entity) {
        // A null entity gives a null key; hasKey has no such check.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(DownPathMusicFile entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Allows stored rows to be updated by key.
        return true;
    }

}
