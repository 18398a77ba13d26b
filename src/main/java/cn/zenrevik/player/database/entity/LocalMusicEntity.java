/*
 * Holds one locally stored song: owner and song ids, display text, file details, a remark and an
 * encoded resource string. Its setStorageId folds any id of zero or below into null, and
 * setListid, getRid and setId route column-named accessors onto userid, mid and storageId.
 * MusicEntityMapper builds it with toLocalMusicEntity and reads it with toMusicFromLocal.
 */
package cn.zenrevik.player.database.entity;

public class LocalMusicEntity {
    /**
     * Null stands for no id; the setter turns 0 or a negative value into null, but the full
     * constructor stores its argument unchanged, so new LocalMusicEntity(0L, ...) keeps 0.
     */
    private Long storageId;

    /**
     * Not set by toLocalMusicEntity and not read by toMusicFromLocal; only setUserid or setListid
     * fill it.
     */
    private long userid;

    private long mid;

    private String name;

    private String artist;

    private long artistId;

    private String album;

    private long aid;

    /**
     * Neither mapper method reads or writes remark, so it survives only through direct setter or
     * constructor calls.
     */
    private String remark;

    private String resourceString;

    private long downSize;

    private String filePath;

    private String fileFormat;

    private long fileSize;

    private String albumPic;

    /**
     * A value of 0 or below is replaced by the current time in toMusicFromLocal, so an unset date
     * reads back as the moment of loading.
     */
    private long createDate;

    public LocalMusicEntity(Long storageId, long userid, long mid, String name,
                            String artist, long artistId, String album, long aid, String remark,
                            String resourceString, long downSize, String filePath,
                            String fileFormat, long fileSize, String albumPic, long createDate) {
        this.storageId = storageId;
        this.userid = userid;
        this.mid = mid;
        this.name = name;
        this.artist = artist;
        this.artistId = artistId;
        this.album = album;
        this.aid = aid;
        this.remark = remark;
        this.resourceString = resourceString;
        this.downSize = downSize;
        this.filePath = filePath;
        this.fileFormat = fileFormat;
        this.fileSize = fileSize;
        this.albumPic = albumPic;
        this.createDate = createDate;
    }

    /**
     * Starts with storageId null and createDate 0; toLocalMusicEntity fills the rest field by
     * field.
     */
    public LocalMusicEntity() {
    }

    public Long getStorageId() {
        return this.storageId;
    }

    public long getUserid() {
        return this.userid;
    }

    public void setUserid(long userid) {
        this.userid = userid;
    }

    public long getMid() {
        return this.mid;
    }

    public void setMid(long mid) {
        this.mid = mid;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getArtist() {
        return this.artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public long getArtistId() {
        return this.artistId;
    }

    public void setArtistId(long artistId) {
        this.artistId = artistId;
    }

    public String getAlbum() {
        return this.album;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public String getRemark() {
        return this.remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getResourceString() {
        return this.resourceString;
    }

    public void setResourceString(String resourceString) {
        this.resourceString = resourceString;
    }

    public long getDownSize() {
        return this.downSize;
    }

    public void setDownSize(long downSize) {
        this.downSize = downSize;
    }

    public String getFilePath() {
        return this.filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getFileFormat() {
        return this.fileFormat;
    }

    public void setFileFormat(String fileFormat) {
        this.fileFormat = fileFormat;
    }

    public long getFileSize() {
        return this.fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public String getAlbumPic() {
        return this.albumPic;
    }

    public void setAlbumPic(String albumPic) {
        this.albumPic = albumPic;
    }

    public long getCreateDate() {
        return this.createDate;
    }

    public void setCreateDate(long createDate) {
        this.createDate = createDate;
    }

    public void setStorageId(Long storageId) {
        // Unboxes before comparing, so the argument must not be null. Example: setStorageId(0L)
        // and setStorageId(-3L) both leave null, while setStorageId(12L) keeps 12.
        this.storageId = storageId <= 0 ? null : storageId;
    }

    public long getAid() {
        return this.aid;
    }

    public void setAid(long aid) {
        this.aid = aid;
    }

    /*
     * Names of the "music" table's columns: LISTID holds userid, RID holds mid and _id the
     * storage id (see MusicEntityDao).
     */

    public void setListid(long listid) {
        setUserid(listid);
    }

    public long getRid() {
        return getMid();
    }

    /** An id of zero or less leaves the entity without id, so it is inserted as a new row. */
    public void setId(long id) {
        setStorageId(id);
    }
}
