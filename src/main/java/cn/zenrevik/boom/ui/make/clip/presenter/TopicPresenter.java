/*
 * Presenter that loads the topic list and single topic pages for a TopicView, and broadcasts the
 * topic a user picks. Unlike the search presenters it has no superclass and keeps only the view
 * reference. Both requests are bound to the fragment's DESTROY_VIEW event, and a chosen topic goes
 * out on the default EventBus instead of back to the view.
 */
package cn.zenrevik.boom.ui.make.clip.presenter;

import cn.zenrevik.boom.http.ApiObserver;
import cn.zenrevik.boom.http.HttpManager;
import cn.zenrevik.boom.http.bean.BasePagingListData;
import cn.zenrevik.boom.http.bean.video.TopicBean;
import cn.zenrevik.boom.http.exception.ApiException;
import cn.zenrevik.boom.ui.make.view2.TopicView;

import com.trello.rxlifecycle2.android.FragmentEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * Topic presenter. It talks to the view2 TopicView and implements the view package's
 * TopicView.
 */
public class TopicPresenter implements cn.zenrevik.boom.ui.make.view.TopicView {

    private final TopicView view;

    public TopicPresenter(TopicView view) {
        this.view = view;
    }

    @Override
    public void showTopicList() {
        // Only the item list is passed on, and the paging data in the response is dropped, unlike
        // in showTopicDetail.
        HttpManager.getInstance().subscribe2(
                HttpManager.getApiService()
                        .getTopicList()
                        .compose(view.bindUntilEvent(FragmentEvent.DESTROY_VIEW)),
                new ApiObserver<BasePagingListData<TopicBean>>() {
                    @Override
                    public void onNext(BasePagingListData<TopicBean> topicBeanBasePagingListData) {
                        onTopicPage(topicBeanBasePagingListData);
                    }

                    public void onTopicPage(BasePagingListData<TopicBean> body) {
                        view.showTopics(body.getList());
                    }

                    // Errors are not reported to the view, so a failed load leaves the screen as
                    // it was.
                    @Override
                    public void onApiError(ApiException e) {

                    }
                }
        );
    }

    @Override
    public void showTopicDetail(String id, int pn) {
        // Fetches page pn of the topic with this id and passes the whole paging wrapper, so the
        // view can read the paging fields along with the items.
        HttpManager.getInstance().subscribe2(
                HttpManager.getApiService()
                        .getTopicPage(id, pn)
                        .compose(view.bindUntilEvent(FragmentEvent.DESTROY_VIEW)),
                new ApiObserver<BasePagingListData<TopicBean>>() {
                    @Override
                    public void onNext(BasePagingListData<TopicBean> topicBeanBasePagingListData) {
                        onTopicDetail(topicBeanBasePagingListData);
                    }

                    public void onTopicDetail(BasePagingListData<TopicBean> body) {
                        view.showTopicPage(body);
                    }

                    @Override
                    public void onApiError(ApiException e) {

                    }
                }
        );
    }

    @Override
    public void selectTopic(TopicBean bean) {
        // Posts the bean itself as the event, so subscribers to TopicBean on the default bus
        // receive it; the presenter keeps no selection state.
        EventBus.getDefault().post(bean);
    }

    @Override
    public void showEmptyState() {

    }

    @Override
    public void showContentState() {

    }
}
