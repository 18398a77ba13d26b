/*
 * Contract for paged searches of phrases, users and topics by name, each call taking a page
 * number.
 */
package cn.zenrevik.boom.ui.search.presenter;

import cn.zenrevik.common.base.ContentStateView;

public interface SearchMorePresenter extends ContentStateView {

    void loadPhrases(String name, int page);

    void loadUsers(String name, int page);

    void loadTopics(String name, int page);
}
