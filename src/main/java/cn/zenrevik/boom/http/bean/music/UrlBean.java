/*
 * Describes a song's video background and turns itself into JSON and back with Gson, so it can be
 * stored as a string; fromJson reads what toJson wrote.
 */
package cn.zenrevik.boom.http.bean.music;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

/**
 * The video background of a song on the player page: video URL, still picture, size, and whether
 * the user has the song in favourites. Kept on the device as JSON (toJson / fromJson).
 */
public class UrlBean {

    private String video;
    private String staticImg;
    private int width;
    private int height;
    private boolean faved;

    public String getVideo() {
        return video;
    }

    public void setVideo(String video) {
        this.video = video;
    }

    public String getStaticImg() {
        return staticImg;
    }

    public void setStaticImg(String staticImg) {
        this.staticImg = staticImg;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public boolean isFaved() {
        return faved;
    }

    public void setFaved(boolean faved) {
        this.faved = faved;
    }

    public String toJson() {
        // A new Gson per call; with Gson's defaults, null strings are left out of the output.
        return new Gson().toJson(this);
    }

    /** @return the bean, or null when json is empty or not a UrlBean. */
    public static UrlBean fromJson(String json) {
        try {
            // Gson returns null for null or empty input, and a malformed string throws
            // JsonSyntaxException, which becomes null here. A well-formed JSON object with none of
            // these keys still gives a bean, with null strings, zero size and faved false.
            return new Gson().fromJson(json, UrlBean.class);
        } catch (JsonSyntaxException e) {
            return null;
        }
    }
}
