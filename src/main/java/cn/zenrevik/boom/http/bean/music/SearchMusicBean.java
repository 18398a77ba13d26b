/*
 * Holds one song of a search result and bridges it to the player: getMusic builds a Music from the
 * search fields once and caches it, and the setters for the id and the favourite flag keep that
 * cached copy in step. Gson writes fields directly, so these setter side effects only run when
 * code calls the setters after parsing.
 */
package cn.zenrevik.boom.http.bean.music;

import cn.zenrevik.player.bean.Music;

import java.io.Serializable;

/**
 * A song found by the song searches: ids and names of the song, its artist and album, whether
 * the user has it in favourites (is_like) and whether it may be played and used (play_h_free 1).
 * getMusic gives the song as the player's Music.
 */
public class SearchMusicBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private String music_id;
    private String music_name;
    private String artist_id;
    private String artist_name;
    private String album_id;
    private String album_name;
    private boolean is_like;
    private int play_h_free;
    /**
     * Transient, so Java serialization skips it; after deserialization it is null and getMusic
     * rebuilds it.
     */
    private transient Music music;

    public String getMusic_id() {
        return music_id;
    }

    public void setMusic_id(String music_id) {
        this.music_id = music_id;
        // Drops the cached Music so its mid is recomputed from the new id on the next getMusic.
        music = null;
    }

    /** The song id as a number (0 when it is not one). */
    public long getMid() {
        try {
            return Long.parseLong(music_id);
        } catch (NumberFormatException e) {
            // For example "12a" gives 0, and so does a null id, since Long.parseLong also throws
            // NumberFormatException for null.
            return 0;
        }
    }

    public String getMusic_name() {
        return music_name;
    }

    public String getArtist_id() {
        return artist_id;
    }

    public String getArtist_name() {
        return artist_name;
    }

    public String getAlbum_id() {
        return album_id;
    }

    public String getAlbum_name() {
        return album_name;
    }

    public boolean isIs_like() {
        return is_like;
    }

    public void setIs_like(boolean is_like) {
        this.is_like = is_like;
        // Only an existing Music gets the new mark here; one not yet built picks up is_like when
        // getMusic creates it.
        if (music != null) {
            music.setFaved(is_like);
        }
    }

    public void setPlay_h_free(int play_h_free) {
        this.play_h_free = play_h_free;
    }

    public boolean isFreePlay() {
        return play_h_free == 1;
    }

    /** The song as the player's Music, made once from these fields. */
    public Music getMusic() {
        if (music == null) {
            music = new Music();
            music.setMid(getMid());
            music.setName(music_name);
            music.setArtist(artist_name);
            music.setAlbum(album_name);
            music.setFaved(is_like);
        }
        return music;
    }
}
