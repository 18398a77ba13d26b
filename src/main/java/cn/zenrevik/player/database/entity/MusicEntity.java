/*
 * Mutable holder for one track's data: identifiers for the track, user, artist and album; display
 * names; download and file details; a resource string; a creation time; a background picture URL;
 * and a numeric extra value. Each field has a getter and setter. One constructor fills every field
 * and the other leaves them at their defaults, and no other logic runs.
 */
package cn.zenrevik.player.database.entity;

public class MusicEntity {
    /**
     * Boxed, so it can be null, unlike the primitive numeric fields, which default to 0.
     */
    private Long id;

    private long rid;

    /**
     * Also boxed and may be null, while rid, artistId and albumId are primitives that read 0 when
     * unset.
     */
    private Long userId;

    private long artistId;

    private String name;

    private String artist;

    private long albumId;

    private String album;

    /**
     * downsize and fileSize are stored separately, and nothing here keeps them consistent with
     * each other or with filePath.
     */
    private long downsize;

    private String filePath;

    private long fileSize;

    private String fileFormat;

    private String resource;

    private long createTime;

    private String bkPicUrl;

    private long extra;

    public long getExtra() {
        return this.extra;
    }

    public void setExtra(long extra) {
        this.extra = extra;
    }

    public String getBkPicUrl() {
        return bkPicUrl;
    }

    public void setBkPicUrl(String bkPicUrl) {
        this.bkPicUrl = bkPicUrl;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public String getResource() {
        return resource;
    }

    public void setResource(String resource) {
        this.resource = resource;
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

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getAlbum() {
        return album;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public long getDownsize() {
        return downsize;
    }

    public void setDownsize(long downsize) {
        this.downsize = downsize;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getArtistId() {
        return artistId;
    }

    public void setArtistId(long artistId) {
        this.artistId = artistId;
    }

    public long getRid() {
        return rid;
    }

    public void setRid(long rid) {
        this.rid = rid;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public long getAlbumId() {
        return albumId;
    }

    public void setAlbumId(long albumId) {
        this.albumId = albumId;
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    /**
     * The constructor assigns each argument to the field of the same name.
     */
    public MusicEntity(Long id, long rid, Long userId, long artistId, String name, String artist, long albumId, String album, long downsize, String filePath, long fileSize, String fileFormat,
                       String resource, long createTime, String bkPicUrl, long extra) {
        // No checks are made: null is accepted for id, userId and every String, and negative
        // numbers are stored as given.
        this.id = id;
        this.rid = rid;
        this.userId = userId;
        this.artistId = artistId;
        this.name = name;
        this.artist = artist;
        this.albumId = albumId;
        this.album = album;
        this.downsize = downsize;
        this.filePath = filePath;
        this.fileSize = fileSize;
        this.fileFormat = fileFormat;
        this.resource = resource;
        this.createTime = createTime;
        this.bkPicUrl = bkPicUrl;
        this.extra = extra;
    }

    /**
     * Leaves id, userId and every String null and every primitive at 0, to be filled through the
     * setters.
     */
    public MusicEntity() {
    }
}
