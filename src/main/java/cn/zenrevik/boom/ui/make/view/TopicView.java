/*
 * Contract for a topic screen that lists topics, shows one topic's detail by name and id, and
 * reports a selected TopicBean.
 */
package cn.zenrevik.boom.ui.make.view;

import cn.zenrevik.boom.http.bean.video.TopicBean;
import cn.zenrevik.common.base.ContentStateView;

public interface TopicView extends ContentStateView {
    public void showTopicList();
    public void showTopicDetail(String topicName, int topicId);
    public void selectTopic(TopicBean bean);
}
