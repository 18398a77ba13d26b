/*
 * Maps rows of the SQLite table "now_play_list" to and from CachedMusicEntity for greenDAO. It
 * follows the same pattern as the music table: Properties ordinals, the createTable column list,
 * bind indexes (ordinal plus one) and cursor offsets share one order of 17 columns. Unlike that
 * table, ALBUM may be null, there are two extra nullable text columns filled from getExtRecommend
 * and getTag, and no index is created. The key is left unbound on insert when null, and
 * updateKeyAfterInsert writes the assigned row id back.
 */
package cn.zenrevik.player.database.entity;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class NowPlayListEntityDao extends AbstractDao<CachedMusicEntity, Long> {

    /**
     * Table name quoted in the SQL below as "now_play_list".
     */
    public static final String TABLENAME = "now_play_list";

    /**
     * Ordinals run 0 to 16; ordinal N is read at cursor offset N and bound at index N + 1, so
     * extra_field2 (16) is bound at index 17.
     */
    public static class Properties {
        /**
         * Only the key is a nullable Long; other numeric columns are primitive and stored NOT
         * NULL.
         */
        public final static Property id = new Property(0, Long.class, "id", true, "_id");
        public final static Property rid = new Property(1, long.class, "rid", false, "RID");
        public final static Property userid = new Property(2, long.class, "userid", false, "USERID");
        public final static Property name = new Property(3, String.class, "name", false, "NAME");
        public final static Property artist = new Property(4, String.class, "artist", false, "ARTIST");
        public final static Property artistid = new Property(5, long.class, "artistid", false, "ARTISTID");
        public final static Property album = new Property(6, String.class, "album", false, "ALBUM");
        public final static Property albumid = new Property(7, long.class, "albumid", false, "ALBUMID");
        public final static Property resource = new Property(8, String.class, "resource", false, "RESOURCE");
        public final static Property downsize = new Property(9, long.class, "downsize", false, "DOWNSIZE");
        public final static Property filepath = new Property(10, String.class, "filepath", false, "FILEPATH");
        public final static Property fileformat = new Property(11, String.class, "fileformat", false, "FILEFORMAT");
        public final static Property filesize = new Property(12, long.class, "filesize", false, "FILESIZE");
        public final static Property bkpicurl = new Property(13, String.class, "bkpicurl", false, "BKPICURL");
        public final static Property createtime = new Property(14, long.class, "createtime", false, "CREATETIME");
        public final static Property extra_field1 = new Property(15, String.class, "extra_field1", false, "EXTRA_FIELD1");
        public final static Property extra_field2 = new Property(16, String.class, "extra_field2", false, "EXTRA_FIELD2");
    }


    /**
     * Hands config and session to AbstractDao, which prepares the statements these bind methods
     * fill.
     */
    public NowPlayListEntityDao(DaoConfig config, EntityDaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // Only the table takes this prefix; no index is created for this table.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // ALBUM is plain TEXT here, so a null album is allowed, unlike in the "music" table.
        db.execSQL("CREATE TABLE " + constraint + "\"now_play_list\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"RID\" INTEGER NOT NULL ," + // 1: rid
                "\"USERID\" INTEGER NOT NULL ," + // 2: userid
                "\"NAME\" TEXT NOT NULL ," + // 3: name
                "\"ARTIST\" TEXT NOT NULL ," + // 4: artist
                "\"ARTISTID\" INTEGER NOT NULL ," + // 5: artistid
                "\"ALBUM\" TEXT," + // 6: album
                "\"ALBUMID\" INTEGER NOT NULL ," + // 7: albumid
                "\"RESOURCE\" TEXT," + // 8: resource
                "\"DOWNSIZE\" INTEGER NOT NULL ," + // 9: downsize
                "\"FILEPATH\" TEXT," + // 10: filepath
                "\"FILEFORMAT\" TEXT," + // 11: fileformat
                "\"FILESIZE\" INTEGER NOT NULL ," + // 12: filesize
                "\"BKPICURL\" TEXT," + // 13: bkpicurl
                "\"CREATETIME\" INTEGER NOT NULL ," + // 14: createtime
                "\"EXTRA_FIELD1\" TEXT," + // 15: extra_field1
                "\"EXTRA_FIELD2\" TEXT);"); // 16: extra_field2
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        // IF EXISTS avoids an SQLite error when the table has not been created yet.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"now_play_list\"";
        db.execSQL(sql);
    }

    /**
     * @inheritdoc
     */
    @Override
    protected void bindValues(DatabaseStatement stmt, CachedMusicEntity entity) {
        // Reused statements keep old bindings, so clearing makes every skipped nullable column
        // NULL rather than the previous row's value.
        stmt.clearBindings();

        Long id = entity.getStorageId();
        if (id != null) {
            // Left unbound when null so the AUTOINCREMENT key is chosen by SQLite.
            stmt.bindLong(1, id);
        }
        // getMid fills RID and getUserid fills USERID, the reverse of their order in the "music"
        // table, so check the index before editing.
        stmt.bindLong(2, entity.getMid());
        stmt.bindLong(3, entity.getUserid());
        // NAME and ARTIST are NOT NULL and bound unconditionally; Android's bindString rejects a
        // null value.
        stmt.bindString(4, entity.getName());
        stmt.bindString(5, entity.getArtist());
        stmt.bindLong(6, entity.getArtistId());
 
        // Album is null-checked here because its column allows NULL.
        String album = entity.getAlbum();
        if (album != null) {
            stmt.bindString(7, album);
        }
        stmt.bindLong(8, entity.getAid());
 
        String resource = entity.getResourceString();
        if (resource != null) {
            stmt.bindString(9, resource);
        }
        stmt.bindLong(10, entity.getDownSize());
 
        String filepath = entity.getFilePath();
        if (filepath != null) {
            stmt.bindString(11, filepath);
        }
 
        String fileformat = entity.getFileFormat();
        if (fileformat != null) {
            stmt.bindString(12, fileformat);
        }
        stmt.bindLong(13, entity.getFileSize());
 
        String bkpicurl = entity.getAlbumPic();
        if (bkpicurl != null) {
            stmt.bindString(14, bkpicurl);
        }
        stmt.bindLong(15, entity.getCreateDate());
 
        // getExtRecommend and getTag fill EXTRA_FIELD1 and EXTRA_FIELD2, both optional.
        String extra_field1 = entity.getExtRecommend();
        if (extra_field1 != null) {
            stmt.bindString(16, extra_field1);
        }
 
        String extra_field2 = entity.getTag();
        if (extra_field2 != null) {
            stmt.bindString(17, extra_field2);
        }
    }

    /**
     * @inheritdoc
     */
    @Override
    protected void bindValues(SQLiteStatement stmt, CachedMusicEntity entity) {
        // Mirror of the DatabaseStatement overload for Android's SQLiteStatement; keep both in
        // step when columns change.
        stmt.clearBindings();
 
        Long id = entity.getStorageId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getMid());
        stmt.bindLong(3, entity.getUserid());
        stmt.bindString(4, entity.getName());
        stmt.bindString(5, entity.getArtist());
        stmt.bindLong(6, entity.getArtistId());
 
        String album = entity.getAlbum();
        if (album != null) {
            stmt.bindString(7, album);
        }
        stmt.bindLong(8, entity.getAid());
 
        String resource = entity.getResourceString();
        if (resource != null) {
            stmt.bindString(9, resource);
        }
        stmt.bindLong(10, entity.getDownSize());
 
        String filepath = entity.getFilePath();
        if (filepath != null) {
            stmt.bindString(11, filepath);
        }
 
        String fileformat = entity.getFileFormat();
        if (fileformat != null) {
            stmt.bindString(12, fileformat);
        }
        stmt.bindLong(13, entity.getFileSize());
 
        String bkpicurl = entity.getAlbumPic();
        if (bkpicurl != null) {
            stmt.bindString(14, bkpicurl);
        }
        stmt.bindLong(15, entity.getCreateDate());
 
        String extra_field1 = entity.getExtRecommend();
        if (extra_field1 != null) {
            stmt.bindString(16, extra_field1);
        }
 
        String extra_field2 = entity.getTag();
        if (extra_field2 != null) {
            stmt.bindString(17, extra_field2);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads the key from the first column of this entity's block; NULL gives null, not 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /**
     * @inheritdoc
     */
    @Override
    public CachedMusicEntity readEntity(Cursor cursor, int offset) {
        // Offset is where this table's columns begin in the cursor, so joins can place other
        // columns first; with offset 0, EXTRA_FIELD2 is column 16. Nullable TEXT columns are
        // null-checked, while NOT NULL ones are read directly.
        CachedMusicEntity entity = new CachedMusicEntity(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getLong(offset + 1), // rid
            cursor.getLong(offset + 2), // userid
            cursor.getString(offset + 3), // name
            cursor.getString(offset + 4), // artist
            cursor.getLong(offset + 5), // artistid
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // album
            cursor.getLong(offset + 7), // albumid
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // resource
            cursor.getLong(offset + 9), // downsize
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // filepath
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // fileformat
            cursor.getLong(offset + 12), // filesize
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // bkpicurl
            cursor.getLong(offset + 14), // createtime
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // extra_field1
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16) // extra_field2
        );
        return entity;
    }

    /**
     * @inheritdoc
     */
    @Override
    public void readEntity(Cursor cursor, CachedMusicEntity entity, int offset) {
        // Refills an existing entity with the same columns and null handling as the constructor
        // path above.
        entity.setStorageId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setMid(cursor.getLong(offset + 1));
        entity.setUserid(cursor.getLong(offset + 2));
        entity.setName(cursor.getString(offset + 3));
        entity.setArtist(cursor.getString(offset + 4));
        entity.setArtistId(cursor.getLong(offset + 5));
        entity.setAlbum(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setAid(cursor.getLong(offset + 7));
        entity.setResourceString(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setDownSize(cursor.getLong(offset + 9));
        entity.setFilePath(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setFileFormat(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setFileSize(cursor.getLong(offset + 12));
        entity.setAlbumPic(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setCreateDate(cursor.getLong(offset + 14));
        entity.setExtRecommend(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setTag(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
     }

    /**
     * @inheritdoc
     */
    @Override
    protected Long updateKeyAfterInsert(CachedMusicEntity entity, long rowId) {
        // Stores SQLite's new row id, which is the "_id" value, as the entity key, and returns it
        // as the key.
        entity.setStorageId(rowId);
        return rowId;
    }

    /**
     * @inheritdoc
     */
    @Override
    public Long getKey(CachedMusicEntity entity) {
        // Returns null for a null entity rather than throwing.
        if(entity != null) {
            return entity.getStorageId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(CachedMusicEntity entity) {
        // A null storage id means the entity has not been inserted yet.
        return entity.getStorageId() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        // Lets greenDAO update rows and refresh existing entities from the database.
        return true;
    }

}
