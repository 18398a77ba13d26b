/*
 * Carries only a song list id in a deletion event; receivers get the id, not the song list object.
 */
package cn.zenrevik.boom.event;

public class DeleteSongListEvent {
    private String songListId;

    public DeleteSongListEvent(String songListId) {
        this.songListId = songListId;
    }

    public String getSongListId() {
        return songListId;
    }

    public void setSongListId(String songListId) {
        this.songListId = songListId;
    }
}
