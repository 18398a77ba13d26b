/*
 * Display contract for paged search results, with one method for each kind of result (topics,
 * phrases and users), each delivered as one page of paging list data.
 */
package cn.zenrevik.boom.ui.search.view;

import cn.zenrevik.boom.http.bean.BasePagingListData;
import cn.zenrevik.boom.http.bean.user.UserInfo;
import cn.zenrevik.boom.http.bean.video.TopicBean;
import cn.zenrevik.boom.http.exception.ApiException;
import cn.zenrevik.common.base.LoadingCapable;
import cn.zenrevik.player.bean.PhraseBean;

public interface SearchResultView extends LoadingCapable {
    void showTopicPage(BasePagingListData<TopicBean> data);

    void showPhrasePage(BasePagingListData<PhraseBean> data);

    void showUserPage(BasePagingListData<UserInfo> data);

    /**
     * Receives an API exception in place of a page.
     */
    void showError(ApiException e);
}
