/*
 * Wraps one dynamics entry for a multi-type list, where the server's type and the drawn row type
 * are separate. getItemType looks only at the class of formatItem, so a type 1 entry holding a
 * DynamicText is still drawn as a text row.
 */
package cn.zenrevik.boom.http.bean.user;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import cn.zenrevik.boom.http.bean.card.CardDetail;

/**
 * One entry of a user's dynamics: who (username), when (time), what kind (type 1 a recommended
 * song, else a footprint) and the item itself (formatItem: a CardDetail or a DynamicText), whose
 * class picks the row drawn.
 */
public class DynamicEntity implements MultiItemEntity {

    public static final int TYPE_UNKNOW = 0;
    public static final int TYPE_CARD = 1;
    public static final int TYPE_TEXT = 2;

    private int type;
    private long time;
    private String username;
    /**
     * Declared as Object so it can hold either item class; it must be set to a CardDetail or a
     * DynamicText before the list asks for the row type.
     */
    private Object formatItem;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public Object getFormatItem() {
        return formatItem;
    }

    public void setFormatItem(Object formatItem) {
        this.formatItem = formatItem;
    }

    @Override
    public int getItemType() {
        if (formatItem instanceof CardDetail) {
            return TYPE_CARD;
        }
        if (formatItem instanceof DynamicText) {
            return TYPE_TEXT;
        }
        // A null item, or an item of any other class, ends here.
        return TYPE_UNKNOW;
    }
}
