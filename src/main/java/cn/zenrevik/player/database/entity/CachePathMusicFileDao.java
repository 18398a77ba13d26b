/*
 * Maps CachePathMusicFile to rows for greenDAO. createTable lays out five columns, and bindValues,
 * readKey and readEntity must use the same positions, where each bind index is one more than its
 * cursor offset. The id is null before insert and filled from the row id after it, which lets
 * hasKey tell a new entity from a stored one. MigrationHelper calls createTable by reflection, so
 * its static signature must stay.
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
 * greenDAO mapping of CachePathMusicFile to the "cache_path_music_file" table: the cached song
 * files, with their time, type, path and size.
 */
public class CachePathMusicFileDao extends AbstractDao<CachePathMusicFile, Long> {

    /**
     * Must match the name used in the createTable and dropTable SQL.
     */
    public static final String TABLENAME = "cache_path_music_file";

    /**
     * Each Property's ordinal is its column's position in createTable, its bind index minus one
     * and its cursor offset in readEntity.
     */
    public static class Properties {
        /**
         * Id is a boxed Long so it can be null before insert; the other numeric columns are
         * primitives and NOT NULL.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Timestamp = new Property(1, long.class, "timestamp", false, "TIMESTAMP");
        public final static Property Type = new Property(2, int.class, "type", false, "TYPE");
        public final static Property Path = new Property(3, String.class, "path", false, "PATH");
        public final static Property Size = new Property(4, long.class, "size", false, "SIZE");
    }

    public CachePathMusicFileDao(DaoConfig config) {
        super(config);
    }

    public CachePathMusicFileDao(DaoConfig config, EntityDaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, as MigrationHelper passes it, an existing table is left as it is.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"cache_path_music_file\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"TIMESTAMP\" INTEGER NOT NULL ," + // 1: timestamp
                "\"TYPE\" INTEGER NOT NULL ," + // 2: type
                "\"PATH\" TEXT ," + // 3: path
                "\"SIZE\" INTEGER NOT NULL );"); // 4: size
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"cache_path_music_file\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(DatabaseStatement stmt, CachePathMusicFile entity) {
        // Clearing first leaves any unbound slot NULL, so a null id lets SQLite assign one and a
        // null path is stored as NULL rather than a value left from an earlier bind.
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
        // Size binds at index 5 because bind indexes start at 1; its cursor offset is 4.
        stmt.bindLong(5, entity.getSize());
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, CachePathMusicFile entity) {
        // Mirrors the DatabaseStatement binding above for the platform statement, so the two must
        // change together.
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
        stmt.bindLong(5, entity.getSize());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor, so it can be above 0 when
        // other columns come first.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public CachePathMusicFile readEntity(Cursor cursor, int offset) {
        // Arguments follow the column order: id, timestamp, type, path, size.
        CachePathMusicFile entity = new CachePathMusicFile(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getLong(offset + 1), // timestamp
            cursor.getInt(offset + 2), // type
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // path
            cursor.getLong(offset + 4) // size
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, CachePathMusicFile entity, int offset) {
        // Overwrites an existing entity in place, using the same offsets and null handling as the
        // constructor path above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTimestamp(cursor.getLong(offset + 1));
        entity.setType(cursor.getInt(offset + 2));
        entity.setPath(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setSize(cursor.getLong(offset + 4));
    }

    @Override
    protected Long updateKeyAfterInsert(CachePathMusicFile entity, long rowId) {
        // Stores SQLite's row id in the entity, so after an insert hasKey returns true.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(CachePathMusicFile entity) {
        // A null entity yields null, whereas hasKey needs a non-null entity.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(CachePathMusicFile entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Lets stored rows be updated by their key.
        return true;
    }

}
