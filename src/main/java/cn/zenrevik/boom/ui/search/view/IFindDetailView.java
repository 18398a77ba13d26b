/*
 * Declares the callbacks a topic detail screen receives: the first topic, the topic info, paged
 * phrase results, and an error channel for each of these.
 */
package cn.zenrevik.boom.ui.search.view;

import cn.zenrevik.boom.http.bean.BasePagingListData;
import cn.zenrevik.boom.http.bean.video.TopicBean;
import cn.zenrevik.common.base.BaseView;

public interface IFindDetailView extends BaseView {

    /**
     * Takes the raw paging type. Both phrase pages and record pages come through here.
     */
    void showPhrases(BasePagingListData data);

    void showTopic(TopicBean data);

    void showError(String message);

    void showFirstTopic(TopicBean data);

    void showTopicError(String message);

    void showPhraseError(String message);
}
