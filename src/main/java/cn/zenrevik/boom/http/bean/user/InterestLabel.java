/*
 * Holds one interest label as parsed from JSON. isChoose stays text rather than an int flag, so
 * testing it means comparing with "1" and allowing for null.
 */
package cn.zenrevik.boom.http.bean.user;

/**
 * An interest label the user can pick: id, name, cover picture, and isChoose "1" when the signed-in
 * user has chosen it.
 */
public class InterestLabel {

    private String id;
    private String name;
    private String cover;
    private String isChoose;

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

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getIsChoose() {
        return isChoose;
    }

    public void setIsChoose(String isChoose) {
        this.isChoose = isChoose;
    }
}
