/*
 * Runs the paged searches behind the full result lists: phrases, users and topics matching a name,
 * one page per call. Each call builds its own observer, so the presenter keeps no page counter or
 * results; the caller passes the page number and gets the page back through the view's matching
 * show method. Errors go to view.showError with the exception itself, and every request stops when
 * the fragment's view is destroyed.
 */
package cn.zenrevik.boom.ui.search.presenter.impl;

import cn.zenrevik.boom.http.ApiObserver;
import cn.zenrevik.boom.http.HttpManager;
import cn.zenrevik.boom.http.bean.BasePagingListData;
import cn.zenrevik.boom.http.bean.user.UserInfo;
import cn.zenrevik.boom.http.bean.video.TopicBean;
import cn.zenrevik.boom.http.exception.ApiException;
import cn.zenrevik.boom.ui.search.presenter.SearchMorePresenter;
import cn.zenrevik.boom.ui.search.view.SearchResultView;
import cn.zenrevik.player.bean.PhraseBean;

import com.trello.rxlifecycle2.android.FragmentEvent;

import io.reactivex.Observable;
import io.reactivex.ObservableTransformer;

public class SearchMorePresenterImpl implements SearchMorePresenter {

    private final SearchResultView view;

    public SearchMorePresenterImpl(SearchResultView view) {
        this.view = view;
    }

    @Override
    public void loadPhrases(String name, int page) {
        // Phrases are requested 20 per page; the page value is passed through unchanged, so
        // whether counting starts at 0 or 1 is up to the API.
        ObservableTransformer<BasePagingListData<PhraseBean>, BasePagingListData<PhraseBean>> transformer = view.bindUntilEvent(FragmentEvent.DESTROY_VIEW);
        Observable<BasePagingListData<PhraseBean>> observable = HttpManager.getApiService().searchPhrases(name, page, 20)
                .compose(transformer);
        ApiObserver<BasePagingListData<PhraseBean>> observer = new ApiObserver<BasePagingListData<PhraseBean>>() {
            @Override
            public void onApiError(ApiException e) {
                view.showError(e);
            }

            @Override
            public void onNext(BasePagingListData<PhraseBean> data) {
                handlePhrases(data);
            }

            public void handlePhrases(BasePagingListData<PhraseBean> data) {
                // No null or empty check happens here: whatever onNext receives goes to
                // showPhrasePage, so the view must handle an empty page.
                view.showPhrasePage(data);
            }
        };
        HttpManager.getInstance().subscribe2(observable, observer);
    }

    @Override
    public void loadUsers(String name, int page) {
        // Users use the same page size of 20 as phrases.
        ObservableTransformer<BasePagingListData<UserInfo>, BasePagingListData<UserInfo>> transformer = view.bindUntilEvent(FragmentEvent.DESTROY_VIEW);
        Observable<BasePagingListData<UserInfo>> observable = HttpManager.getApiService().searchUsers(name, page, 20)
                .compose(transformer);
        ApiObserver<BasePagingListData<UserInfo>> observer = new ApiObserver<BasePagingListData<UserInfo>>() {
            @Override
            public void onApiError(ApiException e) {
                view.showError(e);
            }

            @Override
            public void onNext(BasePagingListData<UserInfo> data) {
                handleUsers(data);
            }

            public void handleUsers(BasePagingListData<UserInfo> data) {
                view.showUserPage(data);
            }
        };
        HttpManager.getInstance().subscribe2(observable, observer);
    }

    @Override
    public void loadTopics(String name, int page) {
        // No page size is passed for topics, so the number per page is left to searchTopics and
        // can differ from the 20 used above.
        ObservableTransformer<BasePagingListData<TopicBean>, BasePagingListData<TopicBean>> transformer = view.bindUntilEvent(FragmentEvent.DESTROY_VIEW);
        Observable<BasePagingListData<TopicBean>> observable = HttpManager.getApiService()
                .searchTopics(name, page).compose(transformer);
        ApiObserver<BasePagingListData<TopicBean>> observer = new ApiObserver<BasePagingListData<TopicBean>>() {
            @Override
            public void onApiError(ApiException e) {
                view.showError(e);
            }

            @Override
            public void onNext(BasePagingListData<TopicBean> data) {
                handleTopics(data);
            }

            public void handleTopics(BasePagingListData<TopicBean> data) {
                view.showTopicPage(data);
            }
        };
        HttpManager.getInstance().subscribe2(observable, observer);
    }

    /**
     * Both content-state hooks do nothing, so a state change starts no request here.
     */
    @Override
    public void showEmptyState() {

    }

    @Override
    public void showContentState() {

    }
}
