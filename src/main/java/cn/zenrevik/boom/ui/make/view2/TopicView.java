/*
 * Topic screen contract: showTopics receives only a list of topics, while showTopicPage receives
 * the full paging wrapper, matching how TopicPresenter calls each one.
 */
package cn.zenrevik.boom.ui.make.view2;

import cn.zenrevik.boom.http.bean.BasePagingListData;
import cn.zenrevik.boom.http.bean.video.TopicBean;
import cn.zenrevik.common.base.LoadingCapable;

import java.util.List;

public interface TopicView extends LoadingCapable {


    void showTopicPage(BasePagingListData<TopicBean> page);

    void showTopics(List<TopicBean> topicList);
}
