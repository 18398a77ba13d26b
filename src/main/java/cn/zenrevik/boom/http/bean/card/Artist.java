/*
 * Gson fills name and cover from an artist entry; both stay null when the entry lacks them.
 */
package cn.zenrevik.boom.http.bean.card;

/**
 * An artist on an artist card (similar artists): name and picture.
 */
public class Artist {

    private String name;
    private String cover;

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
}
