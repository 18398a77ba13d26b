/*
 * Carries one artist record from a music search. Its snake_case fields have getters and setters
 * that mirror those names. It implements Serializable, so a whole record can be written through
 * Java serialization, for example as a Bundle or Intent extra.
 */
package cn.zenrevik.boom.http.bean.music;

import java.io.Serializable;

public class SearchArtistBean implements Serializable {

    /**
     * A fixed serial version keeps serialized instances readable across builds while the fields
     * stay compatible. Change it only when the serialized form has to break.
     */
    private static final long serialVersionUID = -3387752343753241232L;

    private String artist_id;
    private String artist_name;
    private String aartist;
    private String country;
    /**
     * The music, album and MV counts are held as Strings, so callers must parse them before doing
     * arithmetic. They are null when never set.
     */
    private String music_num;
    private String album_num;
    private String mv_num;
    private String artist_pic;
    /**
     * This is false until it is set.
     */
    private boolean  is_like;

    public String getArtist_id() {
        return artist_id;
    }

    public void setArtist_id(String artist_id) {
        this.artist_id = artist_id;
    }

    public String getArtist_name() {
        return artist_name;
    }

    public void setArtist_name(String artist_name) {
        this.artist_name = artist_name;
    }

    public String getAartist() {
        return aartist;
    }

    public void setAartist(String aartist) {
        this.aartist = aartist;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getMusic_num() {
        return music_num;
    }

    public void setMusic_num(String music_num) {
        this.music_num = music_num;
    }

    public String getAlbum_num() {
        return album_num;
    }

    public void setAlbum_num(String album_num) {
        this.album_num = album_num;
    }

    public String getMv_num() {
        return mv_num;
    }

    public void setMv_num(String mv_num) {
        this.mv_num = mv_num;
    }

    public String getArtist_pic() {
        return artist_pic;
    }

    public void setArtist_pic(String artist_pic) {
        this.artist_pic = artist_pic;
    }

    /**
     * The getter name comes from the JavaBean boolean pattern applied to the field name is_like.
     */
    public boolean isIs_like() {
        return is_like;
    }

    public void setIs_like(boolean is_like) {
        this.is_like = is_like;
    }
}
