/*
 * Holds a topic as parsed from JSON for topic pages and lists. The two marks are ints exposed as
 * booleans with no setters, so only parsing sets them. getChildItem lets a list row ask for its
 * nth preview clip without checking the list itself.
 */
package cn.zenrevik.boom.http.bean.video;

import cn.zenrevik.player.bean.PhraseBean;

import java.util.List;

/**
 * A topic: id, name, description, icon, number of people taking part, its creator (uid, uname),
 * type, the "new" and "hot" marks (isNew, isHot: 1 set) and, in lists, some of its clips (list).
 */
public class TopicBean {

    private String id;
    private String name;
    private String info;
    private String icon;
    private int number;
    private String uid;
    private String uname;
    private int type;
    private int isNew;
    private int isHot;
    private List<PhraseBean> list;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUname() {
        return uname;
    }

    public void setUname(String uname) {
        this.uname = uname;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isNew() {
        // Only 1 counts; 0, the default when the key is missing, and any other number give false.
        return isNew == 1;
    }

    public boolean isHot() {
        return isHot == 1;
    }

    public List<PhraseBean> getList() {
        return list;
    }

    public void setList(List<PhraseBean> list) {
        this.list = list;
    }

    /** The clip at index of list, or null when there is none. */
    public PhraseBean getChildItem(int index) {
        // Null and bounds are checked first: on a two-clip list, index 1 gives the second clip,
        // while index 2, -1, or any index on a null list gives null instead of throwing.
        return list != null && index >= 0 && index < list.size() ? list.get(index) : null;
    }
}
