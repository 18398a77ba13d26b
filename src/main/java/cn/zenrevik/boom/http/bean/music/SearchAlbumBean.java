/*
 * Holds one album of an album search as Gson maps it from JSON, whose keys match the underscore
 * field names. The setters let code build or change an entry by hand, and a field the server omits
 * stays null.
 */
package cn.zenrevik.boom.http.bean.music;

/**
 * An album found by the album search: ids and names of the album and its artist, cover picture,
 * publish date (pub).
 */
public class SearchAlbumBean {

    private String album_id;
    private String album_name;
    private String artist_id;
    private String artist_name;
    private String pic;
    /**
     * Kept as the server's text; nothing here parses it into a date.
     */
    private String pub;

    public String getAlbum_id() {
        return album_id;
    }

    public void setAlbum_id(String album_id) {
        this.album_id = album_id;
    }

    public String getAlbum_name() {
        return album_name;
    }

    public void setAlbum_name(String album_name) {
        this.album_name = album_name;
    }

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

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getPub() {
        return pub;
    }

    public void setPub(String pub) {
        this.pub = pub;
    }
}
