/*
 * Translates between DownloadEntity objects and rows of the download table for greenDAO's
 * AbstractDao, which calls the bind methods to write a row and the read methods to build or
 * refresh an entity from a cursor. Column order is fixed by the Properties ordinals, and
 * createTable, both bindValues methods and both readEntity methods repeat it, so a new or moved
 * column must change all of them together. The storage id is the only key: a null id means insert,
 * and after the insert updateKeyAfterInsert stores SQLite's row id back into the entity.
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
 * greenDAO mapping of DownloadEntity to the "download" table (the download manager's songs),
 * keyed by the nullable Long storage id, which is null until the row is inserted.
 */
public class DownloadEntityDao extends AbstractDao<DownloadEntity, Long> {

    public static final String TABLENAME = "download";

    /**
     * Each Property's ordinal is its column's position in createTable, its bind index minus one
     * and its cursor offset in readEntity.
     */
    public static class Properties {
        /**
         * Query by these constants, not by entity field names: Rid holds mid, Albumid holds aid,
         * Resource holds resourceString, Bkpicurl holds albumPic and Createtime holds createDate.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Userid = new Property(1, long.class, "userid", false, "USERID");
        public final static Property Rid = new Property(2, long.class, "rid", false, "RID");
        public final static Property Name = new Property(3, String.class, "name", false, "NAME");
        public final static Property Artist = new Property(4, String.class, "artist", false, "ARTIST");
        public final static Property Artistid = new Property(5, long.class, "artistid", false, "ARTISTID");
        public final static Property Album = new Property(6, String.class, "album", false, "ALBUM");
        public final static Property Albumid = new Property(7, long.class, "albumid", false, "ALBUMID");
        public final static Property Resource = new Property(8, String.class, "resource", false, "RESOURCE");
        public final static Property Downsize = new Property(9, long.class, "downsize", false, "DOWNSIZE");
        public final static Property Filepath = new Property(10, String.class, "filepath", false, "FILEPATH");
        public final static Property Fileformat = new Property(11, String.class, "fileformat", false, "FILEFORMAT");
        public final static Property Filesize = new Property(12, long.class, "filesize", false, "FILESIZE");
        public final static Property Bkpicurl = new Property(13, String.class, "bkpicurl", false, "BKPICURL");
        public final static Property Createtime = new Property(14, long.class, "createtime", false, "CREATETIME");
        public final static Property Duration = new Property(15, int.class, "duration", false, "DURATION");
    }

    public DownloadEntityDao(DaoConfig config) {
        super(config);
    }

    public DownloadEntityDao(DaoConfig config, EntityDaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // The same clause goes on the table and on the index, so calling with true on a database
        // that already has both does nothing and does not fail.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Primitive fields become INTEGER NOT NULL and String fields nullable TEXT, which matches
        // bindValues leaving a null String unbound; AUTOINCREMENT keeps SQLite from reusing the
        // _id of a deleted row.
        db.execSQL("CREATE TABLE " + constraint + "\"download\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"USERID\" INTEGER NOT NULL ," + // 1: userid
                "\"RID\" INTEGER NOT NULL ," + // 2: rid
                "\"NAME\" TEXT ," + // 3: name
                "\"ARTIST\" TEXT ," + // 4: artist
                "\"ARTISTID\" INTEGER NOT NULL ," + // 5: artistid
                "\"ALBUM\" TEXT ," + // 6: album
                "\"ALBUMID\" INTEGER NOT NULL ," + // 7: albumid
                "\"RESOURCE\" TEXT ," + // 8: resource
                "\"DOWNSIZE\" INTEGER NOT NULL ," + // 9: downsize
                "\"FILEPATH\" TEXT ," + // 10: filepath
                "\"FILEFORMAT\" TEXT ," + // 11: fileformat
                "\"FILESIZE\" INTEGER NOT NULL ," + // 12: filesize
                "\"BKPICURL\" TEXT ," + // 13: bkpicurl
                "\"CREATETIME\" INTEGER NOT NULL ," + // 14: createtime
                "\"DURATION\" INTEGER NOT NULL );"); // 15: duration
        // Index on USERID for filtering rows by user.
        db.execSQL("CREATE INDEX " + constraint + "DOWNLOAD_USER_INDEX ON \"download\"" +
                " (\"USERID\" ASC);");
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        // SQLite removes DOWNLOAD_USER_INDEX together with the table.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"download\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(DatabaseStatement stmt, DownloadEntity entity) {
        // Clears the previous entity's values, since a statement is reused across rows; any
        // parameter left unbound below is then NULL.
        stmt.clearBindings();
        Long id = entity.getStorageId();
        // A null id stays unbound, so _id is NULL and SQLite assigns the next row id; a set id
        // writes that exact _id.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // The bind index is the Properties ordinal plus one: USERID, ordinal 1, is parameter 2.
        stmt.bindLong(2, entity.getUserid());
        stmt.bindLong(3, entity.getMid());
        String name = entity.getName();
        // A null String is skipped and stored as NULL; readEntity turns it back into null.
        if (name != null) {
            stmt.bindString(4, name);
        }
        String artist = entity.getArtist();
        if (artist != null) {
            stmt.bindString(5, artist);
        }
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
        stmt.bindLong(16, entity.getDuration());
    }

    /**
     * Same binding as the DatabaseStatement version, for the platform statement type; the two must
     * stay identical in order and null handling.
     */
    @Override
    protected void bindValues(SQLiteStatement stmt, DownloadEntity entity) {
        stmt.clearBindings();
        Long id = entity.getStorageId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getUserid());
        stmt.bindLong(3, entity.getMid());
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(4, name);
        }
        String artist = entity.getArtist();
        if (artist != null) {
            stmt.bindString(5, artist);
        }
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
        stmt.bindLong(16, entity.getDuration());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the row's first column; offset is where this entity's columns start in the
        // cursor and may be nonzero when other columns come first.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public DownloadEntity readEntity(Cursor cursor, int offset) {
        // Builds a new entity through the full constructor, whose argument order is the column
        // order; storageId goes in unchanged, without setStorageId's check.
        DownloadEntity entity = new DownloadEntity(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getLong(offset + 1), // userid
            cursor.getLong(offset + 2), // rid
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // name
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // artist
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
            cursor.getInt(offset + 15) // duration
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, DownloadEntity entity, int offset) {
        // Refreshes an existing instance in place; storageId here passes through setStorageId, so
        // a value of zero or less becomes null.
        entity.setStorageId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUserid(cursor.getLong(offset + 1));
        entity.setMid(cursor.getLong(offset + 2));
        entity.setName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setArtist(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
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
        entity.setDuration(cursor.getInt(offset + 15));
    }

    @Override
    protected Long updateKeyAfterInsert(DownloadEntity entity, long rowId) {
        // AUTOINCREMENT row ids start at 1, so setStorageId keeps the value and hasKey is true for
        // later saves of this instance.
        entity.setStorageId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(DownloadEntity entity) {
        // A null entity yields a null key instead of failing.
        if (entity != null) {
            return entity.getStorageId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(DownloadEntity entity) {
        // Unlike getKey, this dereferences entity, so it must not be null.
        return entity.getStorageId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
