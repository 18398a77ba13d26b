/*
 * Maps each track row of the SQLite table "music" to and from a LocalMusicEntity for the greenDAO
 * framework. The static Properties ordinals, the column order in createTable, the 1-based bind
 * indexes in both bindValues methods and the cursor offsets in readEntity all follow one column
 * order, so a column change must be made in all four places. Inserts leave the key unbound when it
 * is null, and updateKeyAfterInsert then copies SQLite's row id back into the entity.
 */
package cn.zenrevik.player.database.entity;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class MusicEntityDao extends AbstractDao<LocalMusicEntity, Long> {

    /**
     * Table name used in the SQL below, quoted there as "music".
     */
    public static final String TABLENAME = "music";

    /**
     * Each Property records its ordinal, Java type, property name, whether it is the primary key
     * and its column name; ordinal N is read from cursor offset N and bound at statement index N +
     * 1, so "name" with ordinal 3 is bound at index 4.
     */
    public static class Properties {
        /**
         * The only boxed Long and the only primary key, so it can be null before the first insert;
         * every other long column is primitive and NOT NULL.
         */
        public final static Property id = new Property(0, Long.class, "id", true, "_id");
        public final static Property listid = new Property(1, long.class, "listid", false, "LISTID");
        public final static Property rid = new Property(2, long.class, "rid", false, "RID");
        public final static Property name = new Property(3, String.class, "name", false, "NAME");
        public final static Property artist = new Property(4, String.class, "artist", false, "ARTIST");
        public final static Property artistid = new Property(5, long.class, "artistid", false, "ARTISTID");
        public final static Property album = new Property(6, String.class, "album", false, "ALBUM");
        public final static Property albumid = new Property(7, long.class, "albumid", false, "ALBUMID");
        public final static Property source = new Property(8, String.class, "source", false, "SOURCE");
        public final static Property resource = new Property(9, String.class, "resource", false, "RESOURCE");
        public final static Property downsize = new Property(10, long.class, "downsize", false, "DOWNSIZE");
        public final static Property filepath = new Property(11, String.class, "filepath", false, "FILEPATH");
        public final static Property fileformat = new Property(12, String.class, "fileformat", false, "FILEFORMAT");
        public final static Property filesize = new Property(13, long.class, "filesize", false, "FILESIZE");
        public final static Property bkpicurl = new Property(14, String.class, "bkpicurl", false, "BKPICURL");
        public final static Property createtime = new Property(15, long.class, "createtime", false, "CREATETIME");
    }


    /**
     * The session is handed to AbstractDao, which keeps the config with its table metadata and
     * prepared statements.
     */
    public MusicEntityDao(DaoConfig config, EntityDaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // The same prefix is reused for the index, so createTable(db, true) can be run again on a
        // database that already has both table and index.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // AUTOINCREMENT on the INTEGER PRIMARY KEY makes "_id" the SQLite row id, so an insert
        // with no bound id gets a fresh value that is never reused.
        db.execSQL("CREATE TABLE " + constraint + "\"music\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"LISTID\" INTEGER NOT NULL ," + // 1: listid
                "\"RID\" INTEGER NOT NULL ," + // 2: rid
                "\"NAME\" TEXT NOT NULL ," + // 3: name
                "\"ARTIST\" TEXT NOT NULL ," + // 4: artist
                "\"ARTISTID\" INTEGER NOT NULL ," + // 5: artistid
                "\"ALBUM\" TEXT NOT NULL ," + // 6: album
                "\"ALBUMID\" INTEGER NOT NULL ," + // 7: albumid
                "\"SOURCE\" TEXT," + // 8: source
                "\"RESOURCE\" TEXT," + // 9: resource
                "\"DOWNSIZE\" INTEGER NOT NULL ," + // 10: downsize
                "\"FILEPATH\" TEXT," + // 11: filepath
                "\"FILEFORMAT\" TEXT," + // 12: fileformat
                "\"FILESIZE\" INTEGER NOT NULL ," + // 13: filesize
                "\"BKPICURL\" TEXT," + // 14: bkpicurl
                "\"CREATETIME\" INTEGER NOT NULL );"); // 15: createtime
        // Add Indexes
        db.execSQL("CREATE INDEX " + constraint + "LIST_MUSIC_INDEX ON \"music\"" +
                " (\"LISTID\" ASC);");
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        // Without IF EXISTS, SQLite raises an error when the table is absent; dropping the table
        // also removes its index.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"music\"";
        db.execSQL(sql);
    }

    /**
     * @inheritdoc
     */
    @Override
    protected void bindValues(DatabaseStatement stmt, LocalMusicEntity entity) {
        // Clearing first matters because prepared statements are reused: a nullable column that is
        // skipped below would otherwise keep the previous entity's value instead of becoming NULL.
        stmt.clearBindings();

        Long id = entity.getStorageId();
        if (id != null) {
            // Only bound when present; left unbound it is NULL, and SQLite assigns the next row
            // id.
            stmt.bindLong(1, id);
        }
        // Getter names differ from column names: getUserid fills LISTID, getMid fills RID, getAid
        // fills ALBUMID, getRemark SOURCE, getAlbumPic BKPICURL and getCreateDate CREATETIME.
        stmt.bindLong(2, entity.getUserid());
        stmt.bindLong(3, entity.getMid());
        // NAME, ARTIST and ALBUM are NOT NULL and bound without a null check, so the entity must
        // supply non-null strings; Android's bindString rejects null.
        stmt.bindString(4, entity.getName());
        stmt.bindString(5, entity.getArtist());
        stmt.bindLong(6, entity.getArtistId());
        stmt.bindString(7, entity.getAlbum());
        stmt.bindLong(8, entity.getAid());
 
        // Each nullable string is bound only when non-null, so a null reaches the column as NULL
        // through clearBindings.
        String source = entity.getRemark();
        if (source != null) {
            stmt.bindString(9, source);
        }
 
        String resource = entity.getResourceString();
        if (resource != null) {
            stmt.bindString(10, resource);
        }
        stmt.bindLong(11, entity.getDownSize());
 
        String filepath = entity.getFilePath();
        if (filepath != null) {
            stmt.bindString(12, filepath);
        }
 
        String fileformat = entity.getFileFormat();
        if (fileformat != null) {
            stmt.bindString(13, fileformat);
        }
        stmt.bindLong(14, entity.getFileSize());
 
        String bkpicurl = entity.getAlbumPic();
        if (bkpicurl != null) {
            stmt.bindString(15, bkpicurl);
        }
        stmt.bindLong(16, entity.getCreateDate());
    }

    /**
     * @inheritdoc
     */
    @Override
    protected void bindValues(SQLiteStatement stmt, LocalMusicEntity entity) {
        // Same bindings as the DatabaseStatement overload, for the raw Android SQLiteStatement;
        // both must change together.
        stmt.clearBindings();
 
        Long id = entity.getStorageId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getUserid());
        stmt.bindLong(3, entity.getMid());
        stmt.bindString(4, entity.getName());
        stmt.bindString(5, entity.getArtist());
        stmt.bindLong(6, entity.getArtistId());
        stmt.bindString(7, entity.getAlbum());
        stmt.bindLong(8, entity.getAid());
 
        String source = entity.getRemark();
        if (source != null) {
            stmt.bindString(9, source);
        }
 
        String resource = entity.getResourceString();
        if (resource != null) {
            stmt.bindString(10, resource);
        }
        stmt.bindLong(11, entity.getDownSize());
 
        String filepath = entity.getFilePath();
        if (filepath != null) {
            stmt.bindString(12, filepath);
        }
 
        String fileformat = entity.getFileFormat();
        if (fileformat != null) {
            stmt.bindString(13, fileformat);
        }
        stmt.bindLong(14, entity.getFileSize());
 
        String bkpicurl = entity.getAlbumPic();
        if (bkpicurl != null) {
            stmt.bindString(15, bkpicurl);
        }
        stmt.bindLong(16, entity.getCreateDate());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key sits first in the row, so it is read at the offset itself; a NULL key comes back
        // as null rather than 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /**
     * @inheritdoc
     */
    @Override
    public LocalMusicEntity readEntity(Cursor cursor, int offset) {
        // The offset lets this row start after other columns in the cursor; with offset 5, NAME is
        // read from column 8. Only the nullable TEXT columns are null-checked, while the long
        // columns are read with getLong directly.
        LocalMusicEntity entity = new LocalMusicEntity(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getLong(offset + 1), // listid
            cursor.getLong(offset + 2), // rid
            cursor.getString(offset + 3), // name
            cursor.getString(offset + 4), // artist
            cursor.getLong(offset + 5), // artistid
            cursor.getString(offset + 6), // album
            cursor.getLong(offset + 7), // albumid
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // source
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // resource
            cursor.getLong(offset + 10), // downsize
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // filepath
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // fileformat
            cursor.getLong(offset + 13), // filesize
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // bkpicurl
            cursor.getLong(offset + 15) // createtime
        );
        return entity;
    }

    /**
     * @inheritdoc
     */
    @Override
    public void readEntity(Cursor cursor, LocalMusicEntity entity, int offset) {
        // Fills an existing entity in place from the row, in the same column order as the
        // constructor call above.
        entity.setStorageId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUserid(cursor.getLong(offset + 1));
        entity.setMid(cursor.getLong(offset + 2));
        entity.setName(cursor.getString(offset + 3));
        entity.setArtist(cursor.getString(offset + 4));
        entity.setArtistId(cursor.getLong(offset + 5));
        entity.setAlbum(cursor.getString(offset + 6));
        entity.setAid(cursor.getLong(offset + 7));
        entity.setRemark(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setResourceString(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setDownSize(cursor.getLong(offset + 10));
        entity.setFilePath(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setFileFormat(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setFileSize(cursor.getLong(offset + 13));
        entity.setAlbumPic(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setCreateDate(cursor.getLong(offset + 15));
     }

    /**
     * @inheritdoc
     */
    @Override
    protected Long updateKeyAfterInsert(LocalMusicEntity entity, long rowId) {
        // SQLite returns the new row id, which equals "_id" here because that column aliases the
        // row id, so the entity learns its key without a second query.
        entity.setStorageId(rowId);
        return rowId;
    }

    /**
     * @inheritdoc
     */
    @Override
    public Long getKey(LocalMusicEntity entity) {
        // Null-safe: a null entity gives a null key instead of an exception.
        if(entity != null) {
            return entity.getStorageId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(LocalMusicEntity entity) {
        // An entity with no storage id counts as not yet stored.
        return entity.getStorageId() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        // Tells greenDAO that rows can be updated and entities refreshed in place through
        // readEntity(cursor, entity, offset).
        return true;
    }

}
