/*
 * Gson reads the cover URL from the "img" key; it stays null when absent.
 */
package cn.zenrevik.boom.http.bean.card;

/**
 * The video of a video card: its cover picture.
 */
public class CardVideo {

    private String img;

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }
}
