/*
 * Wraps either an interest label or a section title as one row for a multi-type adapter. The
 * constructor chosen fixes the row type, and only the getter that matches it returns a non-null
 * value.
 */
package cn.zenrevik.boom.ui.mine.adapter;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import cn.zenrevik.boom.http.bean.user.InterestLabel;

/**
 * A row of {@link InterestLabelAdapter}: a label (bean) or a section title (title, no bean).
 */
public class InterestLabelItem implements MultiItemEntity {

    /**
     * These are the values getItemType returns, and the adapter uses them to pick each row's
     * layout.
     */
    public static final int TYPE_LABEL = 1;
    public static final int TYPE_TITLE = 2;

    private final int itemType;
    private final InterestLabel bean;
    private final String title;

    public InterestLabelItem(InterestLabel bean) {
        this.itemType = TYPE_LABEL;
        this.bean = bean;
        this.title = null;
    }

    public InterestLabelItem(String title) {
        this.itemType = TYPE_TITLE;
        this.bean = null;
        this.title = title;
    }

    public InterestLabel getBean() {
        return bean;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public int getItemType() {
        return itemType;
    }
}
