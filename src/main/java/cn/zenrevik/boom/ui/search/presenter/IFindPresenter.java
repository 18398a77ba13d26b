/*
 * Declares the one request a find screen makes to load its topics.
 */
package cn.zenrevik.boom.ui.search.presenter;

import cn.zenrevik.common.base.BasePresenter;

public interface IFindPresenter extends BasePresenter {

    void loadFindTopics();
}
