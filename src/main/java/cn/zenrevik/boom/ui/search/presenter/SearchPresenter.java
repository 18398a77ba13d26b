/*
 * Contract for the search screen: a topic preview by name, a topic's detail by id, and hot or new
 * paged lists of phrases and items for a key.
 */
package cn.zenrevik.boom.ui.search.presenter;

import cn.zenrevik.common.base.ContentStateView;

public interface SearchPresenter extends ContentStateView {

    void loadTopicPreview(String topicName);

    void loadTopicDetail(String topicId);

    void loadHotPhrases(String key, int page);

    void loadNewPhrases(String key, int page);

    void loadHotItems(String key, int page);

    void loadNewItems(String key, int page);
}
