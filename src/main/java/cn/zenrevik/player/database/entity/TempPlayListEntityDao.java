/*
 * Maps RecommendMusicEntity objects to rows of temporary_play_list. createTable and dropTable
 * manage the table, and the two bindValues methods write an entity into a prepared INSERT or
 * UPDATE. The readEntity methods turn a cursor row back into an entity. All of these rely on one
 * column order, the Properties ordinals 0 to 16: the bind index is the ordinal plus one, and the
 * cursor position is the offset plus the ordinal. After an insert, updateKeyAfterInsert copies
 * SQLite's row id into the entity.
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
 * DAO for table "temporary_play_list".
*/
public class TempPlayListEntityDao extends AbstractDao<RecommendMusicEntity, Long> {

    /**
     * The same quoted name is spelled out in createTable and dropTable, so all three must stay
     * equal.
     */
    public static final String TABLENAME = "temporary_play_list";

    /**
     * Properties of entity RecommendMusicEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 makes id the first column: it is read at offset + 0 and bound at index 1. The
         * true flag marks it as the primary key stored in _id.
         */
        public final static Property id = new Property(0, Long.class, "id", true, "_id");
        public final static Property rid = new Property(1, long.class, "rid", false, "RID");
        public final static Property userid = new Property(2, long.class, "userid", false, "USERID");
        /**
         * NAME and ARTIST are TEXT NOT NULL and are read with getString without a null check.
         */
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
        public final static Property extraField1 = new Property(15, String.class, "extra_field1", false, "EXTRA_FIELD1");
        public final static Property extraField2 = new Property(16, String.class, "extra_field2", false, "EXTRA_FIELD2");
    }


    /**
     * The config comes from EntityDaoSession, which has already cloned it and given it an identity
     * scope.
     */
    public TempPlayListEntityDao(DaoConfig config, EntityDaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // When true, the statement becomes CREATE TABLE IF NOT EXISTS and does nothing on an
        // existing table; when false, it fails if the table already exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Because _id is an INTEGER PRIMARY KEY, an insert that leaves it NULL gets a new row id
        // from SQLite, and AUTOINCREMENT stops ids of deleted rows from being reused.
        db.execSQL("CREATE TABLE " + constraint + "\"temporary_play_list\" (" + //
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
                "\"EXTRA_FIELD1\" TEXT," + // 15: extraField1
                "\"EXTRA_FIELD2\" TEXT);"); // 16: extraField2
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // IF EXISTS makes dropping a missing table silent instead of an error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"temporary_play_list\"";
        db.execSQL(sql);
    }

    /**
     * Used through greenDAO's Database abstraction; the SQLiteStatement overload below binds the
     * same values, so the two must change together.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, RecommendMusicEntity entity) {
        // Statements are reused across entities, and a parameter left unbound is NULL. Clearing
        // first stops a previous entity's value from landing in a column this entity leaves null.
        stmt.clearBindings();
 
        // A null id stays unbound, that is NULL, so SQLite assigns the key on insert.
        Long id = entity.getStorageId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // Index 2 is the RID column, filled from getMid.
        stmt.bindLong(2, entity.getMid());
        stmt.bindLong(3, entity.getUserid());
        // Bound without a null check to match the NOT NULL column; SQLiteStatement.bindString
        // rejects null, so name and artist must be set before saving.
        stmt.bindString(4, entity.getName());
        stmt.bindString(5, entity.getArtist());
        stmt.bindLong(6, entity.getArtistId());
 
        // Nullable columns are bound only when non-null. For example, a null album leaves index 7
        // cleared and stores NULL.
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
 
        // BKPICURL, ordinal 13 and therefore index 14, comes from getAlbumPic.
        String bkpicurl = entity.getAlbumPic();
        if (bkpicurl != null) {
            stmt.bindString(14, bkpicurl);
        }
        stmt.bindLong(15, entity.getCreateDate());
 
        String extraField1 = entity.getExtRecommend();
        if (extraField1 != null) {
            stmt.bindString(16, extraField1);
        }
 
        String extraField2 = entity.getTag();
        if (extraField2 != null) {
            stmt.bindString(17, extraField2);
        }
    }

    /**
     * Mirrors the DatabaseStatement overload index for index, for statements built directly on
     * Android's SQLiteStatement.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, RecommendMusicEntity entity) {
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
 
        String extraField1 = entity.getExtRecommend();
        if (extraField1 != null) {
            stmt.bindString(16, extraField1);
        }
 
        String extraField2 = entity.getTag();
        if (extraField2 != null) {
            stmt.bindString(17, extraField2);
        }
    }

    /**
     * offset is where this entity's columns start in the cursor, so the key is at offset + 0.
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // A NULL _id gives null instead of whatever getLong returns for NULL.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /**
     * Builds a new entity through its 17-argument constructor in column order. With offset 0,
     * album comes from position 6 and createtime from position 14.
     */
    @Override
    public RecommendMusicEntity readEntity(Cursor cursor, int offset) {
        RecommendMusicEntity entity = new RecommendMusicEntity( //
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
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // extraField1
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16) // extraField2
        );
        return entity;
    }
     
    /**
     * Refreshes an existing instance in place, reading every field from the same positions as the
     * constructor path, so the two readEntity methods must stay in step.
     */
    @Override
    public void readEntity(Cursor cursor, RecommendMusicEntity entity, int offset) {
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
     * Writes the row id SQLite assigned into the entity, so later updates and deletes find its
     * row, and returns it as the key.
     */
    @Override
    protected final Long updateKeyAfterInsert(RecommendMusicEntity entity, long rowId) {
        entity.setStorageId(rowId);
        return rowId;
    }
    
    /**
     * Returns null both for a null entity and for one whose storage id is unset.
     */
    @Override
    public Long getKey(RecommendMusicEntity entity) {
        if(entity != null) {
            return entity.getStorageId();
        } else {
            return null;
        }
    }

    /**
     * Expects a non-null entity, and reports false while the storage id is null.
     */
    @Override
    public boolean hasKey(RecommendMusicEntity entity) {
        return entity.getStorageId() != null;
    }

    /**
     * Returning true lets greenDAO update rows from entities and refresh entities through the
     * in-place readEntity.
     */
    @Override    
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
