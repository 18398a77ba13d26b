/*
 * Mutable record of one file entry: an id, a timestamp, an integer type code, a path and a size.
 * Each field has a getter and setter, and there are two constructors, one that sets all five
 * fields and one that leaves them empty. EntityDaoSession registers this class with its own DAO.
 */
package cn.zenrevik.player.database.entity;

public class CachePathMusicFile {
    /**
     * Boxed, so it can stay null; timestamp, type and size are primitives that default to 0.
     */
    private Long id;

    private long timestamp;

    private int type;

    private String path;

    private long size;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public long getTimestamp() {
        return this.timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public CachePathMusicFile(Long id, long timestamp, int type, String path,
            long size) {
        this.id = id;
        this.timestamp = timestamp;
        this.type = type;
        this.path = path;
        this.size = size;
    }

    /**
     * Leaves id and path null and the numbers at 0 until the setters fill them.
     */
    public CachePathMusicFile() {
    }
}
