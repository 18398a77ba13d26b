package cn.zenrevik.boom.ui.search.presenter;

import cn.zenrevik.common.base.ContentStateView;

public interface FindPresenter extends ContentStateView {

    void loadFindTopics();

    void loadFindSections();

    /**
     * Called before a reload of both lists (lazy load, pull to refresh, retry).
     */
    void refresh();
}
