package cn.zenrevik.boom.ui.make.view;

import cn.zenrevik.boom.http.bean.BasePagingListData;
import cn.zenrevik.boom.http.bean.video.TopicBean;
import cn.zenrevik.common.base.BaseView;

import java.util.List;

/**
 * 推荐页面
 */

public interface ISearchTopicView extends BaseView{


    /**
     * 显示话题分页
     * @param bean 基础列表数据
     */
    void showTopicPage(BasePagingListData<TopicBean> bean);


    /**
     * 话题列表
     */
    void showTopicList(List<TopicBean> bean);
}
