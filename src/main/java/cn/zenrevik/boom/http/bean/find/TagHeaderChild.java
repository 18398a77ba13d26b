/*
 * A tag entry built through its constructor. Its sample clips and sub-tags are added one at a time
 * while the section answer is turned into objects. The ball interface lets the same object be
 * shown as a named ball.
 */
package cn.zenrevik.boom.http.bean.find;

import cn.zenrevik.boom.ui.widget.ballview.BallInfo;
import cn.zenrevik.player.bean.PhraseBean;

import java.util.ArrayList;
import java.util.List;

/**
 * A tag of the discover page (and of the tag lists): name and image (from BaseHeaderChild), tag
 * id, description, and as the case may be the tag's sample clips (audioList) or its sub-tags
 * (childs). As a ball of the discover page's ball section (type 6) it shows its name and stands
 * for its tag id.
 */
public class TagHeaderChild extends BaseHeaderChild implements BallInfo {

    private int tagId;
    private String info;
    /**
     * Unlike FindSection's lists, these two are created on the first add. getAudioList and
     * getChilds return null for a tag that never got one, so callers must check.
     */
    private List<PhraseBean> audioList;
    private List<TagHeaderChild> childs;

    public TagHeaderChild(String name, String img, int tagId, String info) {
        super(name, img);
        this.tagId = tagId;
        this.info = info;
    }

    public int getTagId() {
        return tagId;
    }

    public String getInfo() {
        return info;
    }

    public List<PhraseBean> getAudioList() {
        return audioList;
    }

    public List<TagHeaderChild> getChilds() {
        return childs;
    }

    @Override
    public String getBallInfoId() {
        // Example: tagId 42 gives "42".
        return String.valueOf(tagId);
    }

    @Override
    public String getBallName() {
        return getName();
    }

    public void addAudio(PhraseBean audio) {
        if (audioList == null) {
            audioList = new ArrayList<>();
        }
        audioList.add(audio);
    }

    /**
     * Sub-tags are TagHeaderChild too, so each can hold its own clips and sub-tags.
     */
    public void addChild(TagHeaderChild child) {
        if (childs == null) {
            childs = new ArrayList<>();
        }
        childs.add(child);
    }
}
