/*
 * Adds a tag list to Music; getTags returns null until setTags has been called.
 */
package cn.zenrevik.player.bean;

import java.util.List;

/**
 * A song of the user's collected-songs list: the song, and the tags the list can be filtered by.
 */
public class CollectMusic extends Music {

    private List<String> tags;

    public List<String> getTags() {
        return tags;
    }

    public void setTags(List<String> tags) {
        this.tags = tags;
    }
}
