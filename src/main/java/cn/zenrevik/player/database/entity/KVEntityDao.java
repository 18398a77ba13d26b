/*
 * Stores generic key/value records for greenDAO by reusing ResourceEntity: its storageId is the
 * row key, and three of its String fields carry the key, key id and value. Writes go through
 * bindValues, reads through readEntity, and the insert path sets the new row id back on the entity
 * through updateKeyAfterInsert. Column order comes from the Properties ordinals and is repeated in
 * createTable, both bindValues methods and both readEntity methods.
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
 * greenDAO mapping of ResourceEntity to the "kv" table: key/value records (for example the clips
 * a guest has liked, under the key "collect_video"). KEY is stored in the entity's mid field,
 * KEY_ID (the record's own id) in name and VALUE in artist.
 */
public class KVEntityDao extends AbstractDao<ResourceEntity, Long> {

    public static final String TABLENAME = "kv";

    /**
     * Each Property's ordinal is its column's position in createTable, its bind index minus one
     * and its cursor offset in readEntity.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * Property names follow the columns, not the entity: Key is read by getMid, KeyId by
         * getName and Value by getArtist.
         */
        public final static Property Key = new Property(1, String.class, "key", false, "KEY");
        public final static Property KeyId = new Property(2, String.class, "keyId", false, "KEY_ID");
        public final static Property Value = new Property(3, String.class, "value", false, "VALUE");
    }

    public KVEntityDao(DaoConfig config) {
        super(config);
    }

    public KVEntityDao(DaoConfig config, EntityDaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // All three data columns are nullable TEXT with no UNIQUE constraint, so several rows may
        // share a KEY, and even the same KEY and KEY_ID.
        db.execSQL("CREATE TABLE " + constraint + "\"kv\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"KEY\" TEXT ," + // 1: key
                "\"KEY_ID\" TEXT ," + // 2: keyId
                "\"VALUE\" TEXT );"); // 3: value
        // Index on KEY, so filtering rows by key, e.g. every collect_video record, need not scan
        // the table.
        db.execSQL("CREATE INDEX " + constraint + "KV_KEY_INDEX ON \"kv\"" +
                " (\"KEY\" ASC);");
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"kv\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(DatabaseStatement stmt, ResourceEntity entity) {
        // Clears values left from the previous row; a null field below is left unbound and stored
        // as NULL.
        stmt.clearBindings();
        Long id = entity.getStorageId();
        // A null id lets SQLite assign _id on insert.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // The KEY column comes from the entity's mid, which is a String on ResourceEntity.
        String key = entity.getMid();
        if (key != null) {
            stmt.bindString(2, key);
        }
        String keyId = entity.getName();
        if (keyId != null) {
            stmt.bindString(3, keyId);
        }
        String value = entity.getArtist();
        if (value != null) {
            stmt.bindString(4, value);
        }
    }

    /**
     * Mirror of the DatabaseStatement version; both must bind the same indexes from the same
     * getters.
     */
    @Override
    protected void bindValues(SQLiteStatement stmt, ResourceEntity entity) {
        stmt.clearBindings();
        Long id = entity.getStorageId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String key = entity.getMid();
        if (key != null) {
            stmt.bindString(2, key);
        }
        String keyId = entity.getName();
        if (keyId != null) {
            stmt.bindString(3, keyId);
        }
        String value = entity.getArtist();
        if (value != null) {
            stmt.bindString(4, value);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public ResourceEntity readEntity(Cursor cursor, int offset) {
        // Arguments are passed in column order: id, key, keyId, value.
        ResourceEntity entity = new ResourceEntity(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // key
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // keyId
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3) // value
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, ResourceEntity entity, int offset) {
        // Same mapping as bindValues in reverse: KEY into mid, KEY_ID into name, VALUE into
        // artist.
        entity.setStorageId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setMid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setArtist(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
    }

    @Override
    protected Long updateKeyAfterInsert(ResourceEntity entity, long rowId) {
        // Stores the new row id, so hasKey is true afterwards and getKey returns that id.
        entity.setStorageId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(ResourceEntity entity) {
        if (entity != null) {
            return entity.getStorageId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(ResourceEntity entity) {
        // entity must not be null here, unlike in getKey.
        return entity.getStorageId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
