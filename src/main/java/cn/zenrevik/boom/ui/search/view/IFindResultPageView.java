/*
 * Declares the callbacks for one page of search results: typed pages of topics, phrases or users,
 * plus one error callback shared by all three searches.
 */
package cn.zenrevik.boom.ui.search.view;

import cn.zenrevik.boom.http.bean.BasePagingListData;
import cn.zenrevik.boom.http.bean.user.UserInfo;
import cn.zenrevik.boom.http.bean.video.TopicBean;
import cn.zenrevik.boom.http.exception.ApiException;
import cn.zenrevik.common.base.BaseView;
import cn.zenrevik.player.bean.PhraseBean;

public interface IFindResultPageView extends BaseView {
    void showTopics(BasePagingListData<TopicBean> data);

    /**
     * Receives the exception itself rather than a message, for any of the three searches.
     */
    void showError(ApiException e);

    void showPhrases(BasePagingListData<PhraseBean> data);

    void showUsers(BasePagingListData<UserInfo> data);
}
