package cn.zenrevik.player.bean;

/**
 * A song. Minimal version written for the HTTP layer (the answers that carry songs and the
 * screens that read them): id, name, artist, album, cover, duration, and the favourite,
 * copyright and pay flags. The player core adds the rest of what the player needs.
 */
public class Music {

    public long mid;
    public String name;
    public String artist;
    public long artistId;
    public String album;
    public String albumPic;
    /** Seconds in the server's answers; the screens turn it into ms with setDuration. */
    public int duration;
    private boolean faved;
    /** False when the song may not be played here. */
    private boolean copyRight = true;
    /** Above 0 when the song must be paid for. */
    private int pay;
    /** Where the user came from, for the play statistics. */
    private String psrc;

    public long getMid() {
        return mid;
    }

    public void setMid(long mid) {
        this.mid = mid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public long getArtistId() {
        return artistId;
    }

    public void setArtistId(long artistId) {
        this.artistId = artistId;
    }

    public String getAlbum() {
        return album;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public String getAlbumPic() {
        return albumPic;
    }

    public void setAlbumPic(String albumPic) {
        this.albumPic = albumPic;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public boolean isFaved() {
        return faved;
    }

    public void setFaved(boolean faved) {
        this.faved = faved;
    }

    public boolean isCopyRight() {
        return copyRight;
    }

    public void setPay(int pay) {
        this.pay = pay;
    }

    public boolean isPayPlay() {
        return pay > 0;
    }

    public String getPsrc() {
        return psrc;
    }

    public void setPsrc(String psrc) {
        this.psrc = psrc;
    }
}
