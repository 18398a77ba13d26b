/*
 * Wraps the answer's "list" key as TopicBean objects read by Gson; a missing key leaves it null.
 */
package cn.zenrevik.boom.http.bean;

import cn.zenrevik.boom.http.bean.video.TopicBean;

import java.util.List;

/**
 * The topics of the discover page.
 */
public class FindTopicResult {

    private List<TopicBean> list;

    public List<TopicBean> getList() {
        return list;
    }

    public void setList(List<TopicBean> list) {
        this.list = list;
    }
}
