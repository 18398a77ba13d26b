/*
 * Groups a discover-page section's header fields with its entries. The code building a section
 * calls addChild or addMusic for each entry, and the list adapter reads getItemType to choose the
 * row layout.
 */
package cn.zenrevik.boom.http.bean.find;

import cn.zenrevik.player.bean.Music;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * A section of the discover page, built from the sections answer: name, type (1 hot tags with
 * clips, 2 recommended tag with sub-tags, 3 all tags, 4 banners, 5 songs, 6 mini tags; also the
 * row layout), description, picture, its children (tags or banners) or its songs.
 */
public class FindSection implements MultiItemEntity {

    private String name;
    private int type;
    private String info;
    private String pic;
    /**
     * Both lists start empty, so their getters never return null and a section with no entries has
     * an empty list.
     */
    private List<BaseHeaderChild> list = new ArrayList<>();
    private List<Music> musicList = new ArrayList<>();

    public FindSection(String name, int type, String info, String pic) {
        this.name = name;
        this.type = type;
        this.info = info;
        this.pic = pic;
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }

    public String getInfo() {
        return info;
    }

    public String getPic() {
        return pic;
    }

    /**
     * Returns the live list, so a caller's changes change the section too.
     */
    public List<BaseHeaderChild> getList() {
        return list;
    }

    public List<Music> getMusicList() {
        return musicList;
    }

    public void addChild(BaseHeaderChild child) {
        list.add(child);
    }

    public void addMusic(Music music) {
        musicList.add(music);
    }

    @Override
    public int getItemType() {
        // The section type doubles as the view type, so sections of equal type share one row
        // layout.
        return type;
    }
}
