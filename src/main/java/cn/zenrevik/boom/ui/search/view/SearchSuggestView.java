/*
 * Display contract for search suggestions: its caller shows or removes a single topic or
 * suggestion keyword, pushes paging data without a type argument, and adds a keyword to history.
 */
package cn.zenrevik.boom.ui.search.view;

import cn.zenrevik.boom.http.bean.BasePagingListData;
import cn.zenrevik.boom.http.bean.video.TopicBean;
import cn.zenrevik.common.base.LoadingCapable;

public interface SearchSuggestView extends LoadingCapable {
    void showTopic(TopicBean topic);

    void showSuggestion(String keyword);

    void showPagingData(BasePagingListData data);

    void removeTopic(TopicBean topic);

    void removeSuggestion(String keyword);

    void addHistory(String keyword);
}
