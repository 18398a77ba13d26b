/*
 * Read by Gson from the picture list. Only id, img and thumb come from the JSON. The two public
 * flags start false on every parsed object and are changed by the screen.
 */
package cn.zenrevik.boom.http.bean;

/**
 * A ready-made picture for a clip: id, full image URL and thumbnail URL. isSelected and
 * isDownloaded are screen state, not sent by the server (transient, so Gson skips them).
 */
public class HotPicBean {

    private String id;
    private String img;
    private String thumb;

    /**
     * Being transient, these flags are also left out when the object is written to JSON.
     */
    public transient boolean isSelected;
    public transient boolean isDownloaded;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }
}
