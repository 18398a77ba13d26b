/*
 * Has the same shape as CachePathMusicFile but without the size: an id, a timestamp, an integer
 * type and a path. It has getters, setters, a full constructor and an empty one, and
 * EntityDaoSession registers it with its own DAO.
 */
package cn.zenrevik.player.database.entity;

public class DownPathMusicFile {
    /**
     * Null until set, while timestamp and type default to 0.
     */
    private Long id;

    private long timestamp;

    private int type;

    private String path;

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

    public DownPathMusicFile(Long id, long timestamp, int type, String path) {
        this.id = id;
        this.timestamp = timestamp;
        this.type = type;
        this.path = path;
    }

    public DownPathMusicFile() {
    }
}
