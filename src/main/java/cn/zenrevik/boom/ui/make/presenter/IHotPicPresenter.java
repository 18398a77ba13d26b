/*
 * Both defaults only forward to HotPicView hooks, showEmptyState and showContentState, so
 * implementers must provide those.
 */
package cn.zenrevik.boom.ui.make.presenter;

import cn.zenrevik.boom.ui.make.view.HotPicView;

/**
 * Presenter of the hot picture screen: attach starts its work, loadHotPics fetches the list,
 * detach ends it (the content-state hooks of HotPicView under the names the screen uses).
 */
public interface IHotPicPresenter extends HotPicView {

    default void attach() {
        showEmptyState();
    }

    default void detach() {
        showContentState();
    }
}
