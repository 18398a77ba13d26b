/*
 * One class serves both the server's labels and the extra rows of the label lists. A parsed label,
 * or one made with no arguments, is drawn as TYPE_LABEL, while the two-argument constructor builds
 * title, hot or add rows that carry only a name. setItemType moves a label between the profile and
 * edit layouts.
 */
package cn.zenrevik.boom.http.bean.user;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * A label of the user's profile (id, name), and the row it is drawn as: a label or the add entry on
 * the profile, or a label, section title, hot label or add entry while the labels are edited.
 */
public class UserLabel implements MultiItemEntity {

    public static final int TYPE_LABEL = 1;
    public static final int TYPE_ADD = 2;
    public static final int TYPE_EDIT_LABEL = 3;
    public static final int TYPE_EDIT_TITLE = 4;
    public static final int TYPE_EDIT_HOT = 5;
    public static final int TYPE_EDIT_ADD = 6;

    private String id;
    private String name;
    /**
     * Transient, so Gson neither reads nor writes it; Gson uses the no-arg constructor, so parsed
     * labels start at TYPE_LABEL.
     */
    private transient int itemType = TYPE_LABEL;

    public UserLabel() {
    }

    public UserLabel(int itemType, String name) {
        this.itemType = itemType;
        this.name = name;
    }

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

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    @Override
    public int getItemType() {
        return itemType;
    }
}
