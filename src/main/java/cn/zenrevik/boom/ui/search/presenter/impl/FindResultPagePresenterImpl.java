/*
 * Runs the paged search for a search key: phrases, users or topics, each through the shared
 * RetrofitClient API service. Each request is bound to the view's lifecycle so that it stops at
 * DESTROY_VIEW. Each result is then passed straight to the matching IFindResultPageView method.
 * Unlike the topic detail presenter, it does no null or empty check on the body. Any such handling
 * is left to the view. API errors reach the view as the ApiException itself, not as a message
 * string.
 */
package cn.zenrevik.boom.ui.search.presenter.impl;

import cn.zenrevik.boom.http.CustomObserver;
import cn.zenrevik.boom.http.RetrofitClient;
import cn.zenrevik.boom.http.bean.BasePagingListData;
import cn.zenrevik.boom.http.bean.user.UserInfo;
import cn.zenrevik.boom.http.bean.video.TopicBean;
import cn.zenrevik.boom.http.exception.ApiException;
import cn.zenrevik.boom.ui.search.presenter.IFindResultPagePresenter;
import cn.zenrevik.boom.ui.search.view.IFindResultPageView;
import cn.zenrevik.player.bean.PhraseBean;

import com.trello.rxlifecycle2.android.FragmentEvent;

public class FindResultPagePresenterImpl implements IFindResultPagePresenter {
    /**
     * The only state. Every search writes its results and errors to this view.
     */
    private final IFindResultPageView view;


    public FindResultPagePresenterImpl(IFindResultPageView view) {
        this.view = view;
    }

    /**
     * Left empty. Requests are tied to the view's lifecycle per call, not here.
     */
    @Override
    public void subscribe() {

    }

    @Override
    public void unsubscribe() {

    }

    @Override
    public void loadPhrases(String searchKey, int page) {
        // Asks for 20 phrases per page. The page number goes to the API as given.
        RetrofitClient.getInstance().request(
                RetrofitClient.getApiService()
                        .searchPhrases(searchKey, page, 20)
                        .compose(view.<BasePagingListData<PhraseBean>>bindUntilEvent(FragmentEvent.DESTROY_VIEW)),
                new CustomObserver<BasePagingListData<PhraseBean>>() {
                    @Override
                    public void onApiError(ApiException e) {
                        // Passes the whole exception so the view can read more than the message.
                        view.showError(e);
                    }

                    @Override
                    public void onNext(BasePagingListData<PhraseBean> data) {
                        handleData(data);
                    }

                    private void handleData(BasePagingListData<PhraseBean> data) {
                        // The body is forwarded without checks, so a null or empty page reaches
                        // the view as is.
                        view.showPhrases(data);
                    }
                });
    }

    @Override
    public void loadUsers(String searchKey, int page) {
        // Searches users with the same page size of 20 as phrases.
        RetrofitClient.getInstance().request(
                RetrofitClient.getApiService()
                        .searchUsers(searchKey, page, 20)
                        .compose(view.<BasePagingListData<UserInfo>>bindUntilEvent(FragmentEvent.DESTROY_VIEW)),
                new CustomObserver<BasePagingListData<UserInfo>>() {
                    @Override
                    public void onApiError(ApiException e) {
                        view.showError(e);
                    }

                    @Override
                    public void onNext(BasePagingListData<UserInfo> data) {
                        handleData(data);
                    }

                    private void handleData(BasePagingListData<UserInfo> data) {
                        view.showUsers(data);
                    }
                });
    }

    @Override
    public void loadTopics(String searchKey, int page) {
        // Topic search passes no page size, so the size is whatever the API applies.
        RetrofitClient.getInstance().request(
                RetrofitClient.getApiService()
                        .searchTopics(searchKey, page)
                        .compose(view.<BasePagingListData<TopicBean>>bindUntilEvent(FragmentEvent.DESTROY_VIEW)),
                new CustomObserver<BasePagingListData<TopicBean>>() {
                    @Override
                    public void onApiError(ApiException e) {
                        view.showError(e);
                    }

                    @Override
                    public void onNext(BasePagingListData<TopicBean> data) {
                        handleData(data);
                    }

                    private void handleData(BasePagingListData<TopicBean> data) {
                        view.showTopics(data);
                    }
                });
    }
}
