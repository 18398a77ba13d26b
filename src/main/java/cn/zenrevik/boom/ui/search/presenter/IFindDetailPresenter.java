/*
 * Declares the requests a topic detail screen can make by topic id: the topic detail and info,
 * plus hot or new phrases and records by page.
 */
package cn.zenrevik.boom.ui.search.presenter;

import cn.zenrevik.common.base.BasePresenter;

public interface IFindDetailPresenter extends BasePresenter {

    void loadTopicDetail(String topicId);

    void loadTopicInfo(String topicId);

    void loadHotPhrases(String topicId, int page);

    void loadNewPhrases(String topicId, int page);

    void loadHotRecords(String topicId, int page);

    void loadNewRecords(String topicId, int page);
}
