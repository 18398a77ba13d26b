package cn.zenrevik.player.database.entity;

/**
 * Holds only a storage id plus the track's mid, name and artist, with no resource or file data.
 */
public class ResourceEntity {
    /**
     * Boxed so that it can be null, which stands for a row that has no stored id yet.
     */
    private Long storageId;

    /**
     * mid is a String here, while the other music entities store it as a long.
     */
    private String mid;

    private String name;

    private String artist;

    public ResourceEntity(Long storageId, String mid, String name, String artist) {
        this.storageId = storageId;
        this.mid = mid;
        this.name = name;
        this.artist = artist;
    }

    public ResourceEntity() {
    }

    public Long getStorageId() {
        return this.storageId;
    }

    public void setStorageId(Long storageId) {
        this.storageId = storageId;
    }

    public String getMid() {
        return this.mid;
    }

    public void setMid(String mid) {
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

    /**
     * In the "kv" table (KVEntityDao) this entity holds a key/value record: the key is kept in mid,
     * the record's id in name and the value in artist.
     */
    public String getValue() {
        return this.artist;
    }
}
