/*
 * Holds one recommended song as a flat record with a getter and setter per field, the same fields
 * as the cached-song entity. MusicEntityMapper fills it with toRecommendEntity and reads it back
 * with toMusicFromRecommend; those copy every field including extRecommend, except storageId,
 * which is only read back, and tag, which neither touches.
 */
package cn.zenrevik.player.database.entity;

public class RecommendMusicEntity {
    /**
     * Boxed so that null can mean no id; toRecommendEntity never sets it, so entities built there
     * keep null until a setter or the full constructor assigns one.
     */
    private Long storageId;

    private long mid;

    private long userid;

    private String name;

    private String artist;

    private long artistId;

    private String album;

    private long aid;

    /**
     * Written from Music.getResourceStringForDatabase; toMusicFromRecommend replaces null with an
     * empty string before parsing it.
     */
    private String resourceString;

    private long downSize;

    private String filePath;

    private String fileFormat;

    private long fileSize;

    private String albumPic;

    /**
     * Copied unchanged in both directions, so 0 stays 0 here, unlike the record and local paths
     * that put the current time in its place.
     */
    private long createDate;

    /**
     * Carried both ways by the mapper and assigned straight to the Music field of the same name on
     * the way back.
     */
    private String extRecommend;

    private String tag;

    /**
     * Parameter order differs from field order: album comes before aid here, so positional calls
     * must follow this list.
     */
    public RecommendMusicEntity(Long storageId, long mid, long userid, String name,
                                String artist, long artistId, String album, long aid, String resourceString,
                                long downSize, String filePath, String fileFormat, long fileSize, String albumPic,
                                long createDate, String extRecommend, String tag) {
        this.storageId = storageId;
        this.mid = mid;
        this.userid = userid;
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
        this.extRecommend = extRecommend;
        this.tag = tag;
    }

    /**
     * Leaves references null and longs zero; toRecommendEntity starts here and sets fields one at
     * a time.
     */
    public RecommendMusicEntity() {
    }

    public Long getStorageId() {
        return this.storageId;
    }

    public void setStorageId(Long storageId) {
        this.storageId = storageId;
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

    public String getExtRecommend() {
        return this.extRecommend;
    }

    public void setExtRecommend(String extRecommend) {
        this.extRecommend = extRecommend;
    }

    public String getTag() {
        return this.tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public long getUserid() {
        return this.userid;
    }

    public void setUserid(long userid) {
        this.userid = userid;
    }

    public long getAid() {
        return this.aid;
    }

    public void setAid(long aid) {
        this.aid = aid;
    }
}
