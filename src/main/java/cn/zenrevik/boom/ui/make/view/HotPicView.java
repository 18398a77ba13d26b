/*
 * View contract that adds a loadHotPics request to the ContentStateView methods.
 */
package cn.zenrevik.boom.ui.make.view;

import cn.zenrevik.common.base.ContentStateView;

public interface HotPicView extends ContentStateView {
    void loadHotPics();
}
