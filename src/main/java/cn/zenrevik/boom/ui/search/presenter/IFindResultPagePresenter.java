/*
 * Declares paged searches by search key for phrases, users and topics.
 */
package cn.zenrevik.boom.ui.search.presenter;

import cn.zenrevik.common.base.BasePresenter;

public interface IFindResultPagePresenter extends BasePresenter {

    void loadPhrases(String searchKey, int page);

    void loadUsers(String searchKey, int page);

    void loadTopics(String searchKey, int page);
}
