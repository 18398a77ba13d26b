/*
 * Holds one tag a clip can be published under. Because isChoosed is transient, Gson never reads
 * it, so every parsed tag starts unpicked.
 */
package cn.zenrevik.boom.http.bean.video;

/**
 * A tag a clip can be published under: id, name, and whether the user has picked it
 * (isChoosed, 1 picked; screen state, not sent by the server).
 */
public class TagBean {

    private String id;
    private String name;
    private transient int isChoosed;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isChoosed() {
        return isChoosed == 1;
    }

    /**
     * Only 1 reads as picked; 0, 2 or any other value reads as not picked.
     */
    public void setIsChoosed(int isChoosed) {
        this.isChoosed = isChoosed;
    }
}
