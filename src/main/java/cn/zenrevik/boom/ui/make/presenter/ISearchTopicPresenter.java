/*
 * Presenter contract that loads topics, searches them by keyword and page number, and selects one
 * TopicBean.
 */
package cn.zenrevik.boom.ui.make.presenter;

import cn.zenrevik.boom.http.bean.video.TopicBean;
import cn.zenrevik.common.base.BasePresenter;

public interface ISearchTopicPresenter extends BasePresenter {
    void loadTopics();
    void searchTopics(String keyword, int pageNum);
    void selectTopic(TopicBean topic);
}
