/*
 * Holds one row of the download table in memory, with a field for each column. DownloadEntityDao
 * fills it from a cursor, through the full constructor or the setters, and binds its getters into
 * statements; EntityConvert copies it to and from Music. Only setStorageId changes a value on the
 * way in, so that a zero or negative id reads as not stored.
 */
package cn.zenrevik.player.database.entity;

/**
 * A row of the "download" table: one downloaded or downloading song of a user. A row is finished
 * when downSize has reached fileSize. storageId is null until the row is inserted.
 */
public class DownloadEntity {

    /**
     * Maps to the _id column; DownloadEntityDao.updateKeyAfterInsert writes the new row id here
     * after an insert.
     */
    private Long storageId;

    private long userid;

    /**
     * Stored in the RID column.
     */
    private long mid;

    private String name;

    private String artist;

    private long artistId;

    private String album;

    /**
     * Stored in ALBUMID as a long; EntityConvert.toMusic narrows it to int.
     */
    private long aid;

    /**
     * Stored in RESOURCE: the text Music writes with getResourceStringForDatabase and parses back
     * in EntityConvert.toMusic.
     */
    private String resourceString;

    private long downSize;

    private String filePath;

    private String fileFormat;

    private long fileSize;

    /**
     * Stored in the BKPICURL column.
     */
    private String albumPic;

    /**
     * Stored in the CREATETIME column.
     */
    private long createDate;

    private int duration;

    /**
     * All fields in column order, as the DAO reads a row.
     */
    public DownloadEntity(Long storageId, long userid, long mid, String name, String artist,
                          long artistId, String album, long aid, String resourceString, long downSize,
                          String filePath, String fileFormat, long fileSize, String albumPic,
                          long createDate, int duration) {
        // storageId is kept as given here, without the zero-or-less check of setStorageId.
        this.storageId = storageId;
        this.userid = userid;
        this.mid = mid;
        this.name = name;
        this.artist = artist;
        this.artistId = artistId;
        this.album = album;
        this.aid = aid;
        this.resourceString = resourceString;
        this.downSize = downSize;
        this.filePath = filePath;
        this.fileFormat = fileFormat;
        this.fileSize = fileSize;
        this.albumPic = albumPic;
        this.createDate = createDate;
        this.duration = duration;
    }

    public DownloadEntity() {
    }

    public Long getStorageId() {
        return storageId;
    }

    /** Zero or less is kept as null: a song that has not been stored yet. */
    public void setStorageId(Long storageId) {
        // Example: setStorageId(0L) or setStorageId(-5L) leaves null, so DownloadEntityDao.hasKey
        // returns false and the row is written as a new one with a fresh _id; setStorageId(12L)
        // keeps 12.
        this.storageId = storageId == null || storageId <= 0 ? null : storageId;
    }

    public long getUserid() {
        return userid;
    }

    public void setUserid(long userid) {
        this.userid = userid;
    }

    public long getMid() {
        return mid;
    }

    public void setMid(long mid) {
        this.mid = mid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public long getArtistId() {
        return artistId;
    }

    public void setArtistId(long artistId) {
        this.artistId = artistId;
    }

    public String getAlbum() {
        return album;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public long getAid() {
        return aid;
    }

    public void setAid(long aid) {
        this.aid = aid;
    }

    public String getResourceString() {
        return resourceString;
    }

    public void setResourceString(String resourceString) {
        this.resourceString = resourceString;
    }

    public long getDownSize() {
        return downSize;
    }

    public void setDownSize(long downSize) {
        this.downSize = downSize;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getFileFormat() {
        return fileFormat;
    }

    public void setFileFormat(String fileFormat) {
        this.fileFormat = fileFormat;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public String getAlbumPic() {
        return albumPic;
    }

    public void setAlbumPic(String albumPic) {
        this.albumPic = albumPic;
    }

    public long getCreateDate() {
        return createDate;
    }

    public void setCreateDate(long createDate) {
        this.createDate = createDate;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }
}
