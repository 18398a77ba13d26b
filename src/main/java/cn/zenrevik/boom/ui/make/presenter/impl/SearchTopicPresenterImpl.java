/*
 * Presenter for a topic picker: loadTopics fetches the initial topic list, searchTopics fetches
 * one page of results for a query, and selectTopic broadcasts the chosen topic on the default
 * EventBus instead of calling the view. Both requests are bound to the fragment's DESTROY_VIEW
 * event and handed to RetrofitClient with a CustomObserver. That observer casts onNext's value to
 * BasePagingListData before passing it on.
 */
package cn.zenrevik.boom.ui.make.presenter.impl;

import cn.zenrevik.boom.http.CustomObserver;
import cn.zenrevik.boom.http.RetrofitClient;
import cn.zenrevik.boom.http.bean.BasePagingListData;
import cn.zenrevik.boom.http.bean.video.TopicBean;
import cn.zenrevik.boom.http.exception.ApiException;
import cn.zenrevik.boom.ui.make.presenter.ISearchTopicPresenter;
import cn.zenrevik.boom.ui.make.view.ISearchTopicView;

import com.trello.rxlifecycle2.android.FragmentEvent;

import org.greenrobot.eventbus.EventBus;

public class SearchTopicPresenterImpl implements ISearchTopicPresenter {

    private final ISearchTopicView view;

    public SearchTopicPresenterImpl(ISearchTopicView view) {
        this.view = view;
    }


    @Override
    public void loadTopics() {
        RetrofitClient.getInstance().request(RetrofitClient.getApiService().getTopicList().compose(view.bindUntilEvent(FragmentEvent.DESTROY_VIEW)),
                new CustomObserver() {
                    @Override
                    public void onNext(Object value) {
                        // The raw cast assumes getTopicList emits a BasePagingListData; any other
                        // emitted type would throw ClassCastException here.
                        onTopicList((BasePagingListData) value);
                    }

                    public void onTopicList(BasePagingListData<TopicBean> topicBeanBasePagingList) {
                        // Only the list is passed on, so any paging fields of BasePagingListData
                        // are dropped here, unlike searchTopics, which hands the view the whole
                        // page object.
                        view.showTopicList(topicBeanBasePagingList.getList());
                    }

                    @Override
                    public void onError(ApiException e) {
                    }
                });
    }

    @Override
    public void searchTopics(String topic, int page) {
        // topic and page go to searchTopic unchanged, and the view receives the full page object,
        // including any paging fields it carries.
        RetrofitClient.getInstance().request(RetrofitClient.getApiService().searchTopic(topic, page).compose(view.bindUntilEvent(FragmentEvent.DESTROY_VIEW)),
                new CustomObserver() {
                    @Override
                    public void onNext(Object value) {
                        onTopicPage((BasePagingListData) value);
                    }

                    public void onTopicPage(BasePagingListData<TopicBean> topicBeanBasePagingList) {
                        view.showTopicPage(topicBeanBasePagingList);
                    }

                    @Override
                    public void onError(ApiException e) {
                    }
                });
    }

    @Override
    public void selectTopic(TopicBean item) {
        // The view is not notified directly; EventBus delivers the item to subscribers registered
        // on the default bus for a matching event type, and the call returns without any result.
        EventBus.getDefault().post(item);
    }

    @Override
    public void subscribe() {

    }


    @Override
    public void unsubscribe() {

    }


}
