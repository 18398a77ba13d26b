/*
 * Drives the search screen through a SearchSuggestView: a single-topic preview looked up by name,
 * a topic's detail by id, and four paged phrase or item lists sorted hot or new. Each method
 * builds a request bound to the fragment's DESTROY_VIEW event and an observer that either passes
 * the data on or reports a message. In each method, failures and empty results share one path: the
 * exception's message or a fixed failure text goes to removeSuggestion, showSuggestion or
 * addHistory. The presenter holds only the view, so calls are independent and the caller tracks
 * page numbers.
 */
package cn.zenrevik.boom.ui.search.presenter.impl;

import cn.zenrevik.boom.http.ApiObserver;
import cn.zenrevik.boom.http.HttpManager;
import cn.zenrevik.boom.http.bean.BaseListData;
import cn.zenrevik.boom.http.bean.BasePagingListData;
import cn.zenrevik.boom.http.bean.video.TopicBean;
import cn.zenrevik.boom.http.exception.ApiException;
import cn.zenrevik.boom.ui.search.presenter.SearchPresenter;
import cn.zenrevik.boom.ui.search.view.SearchSuggestView;
import cn.zenrevik.player.bean.PhraseBean;

import com.blankj.utilcode.util.ObjectUtils;
import com.trello.rxlifecycle2.android.FragmentEvent;

import io.reactivex.Observable;
import io.reactivex.ObservableTransformer;

public class SearchPresenterImpl implements SearchPresenter {

    private final SearchSuggestView view;

    public SearchPresenterImpl(SearchSuggestView view) {
        this.view = view;
    }

    @Override
    public void loadTopicPreview(String topicName) {
        ObservableTransformer<BaseListData<TopicBean>, BaseListData<TopicBean>> transformer = view.bindUntilEvent(FragmentEvent.DESTROY_VIEW);
        Observable<BaseListData<TopicBean>> observable = HttpManager.getApiService().getTopicList(topicName)
                .compose(transformer);
        ApiObserver<BaseListData<TopicBean>> observer = new ApiObserver<BaseListData<TopicBean>>() {

            @Override
            public void onApiError(ApiException e) {
                view.removeSuggestion(e.getMessage());
            }

            @Override
            public void onNext(BaseListData<TopicBean> data) {
                handleTopicList(data);
            }

            // Only the first topic in the returned list is used. A null response or empty list
            // sends a fixed failure text through the same removeSuggestion call that errors use.
            // Example: a list of three topics passes just its first to removeTopic.
            public void handleTopicList(BaseListData<TopicBean> data) {
                if (data == null || ObjectUtils.isEmpty(data.getList())) {
                    view.removeSuggestion("服务器返回数据失败");
                } else {
                    // The emptiness check above guarantees that get(0) has an element to return.
                    view.removeTopic(data.getList().get(0));
                }
            }
        };
        HttpManager.getInstance().subscribe2(observable, observer);
    }

    @Override
    public void loadTopicDetail(String topicId) {
        // The detail is fetched by id and arrives as a single TopicBean, not a list.
        ObservableTransformer<TopicBean, TopicBean> transformer = view.bindUntilEvent(FragmentEvent.DESTROY_VIEW);
        Observable<TopicBean> observable = HttpManager.getApiService().getTopicDetail(topicId)
                .compose(transformer);
        ApiObserver<TopicBean> observer = new ApiObserver<TopicBean>() {

            @Override
            public void onApiError(ApiException e) {
                // Errors and empty results both end in showSuggestion here, while the preview
                // reports through removeSuggestion.
                view.showSuggestion(e.getMessage());
            }

            @Override
            public void onNext(TopicBean data) {
                handleTopic(data);
            }

            public void handleTopic(TopicBean data) {
                // A null response, or one that ObjectUtils treats as empty, sends the fixed
                // failure text to showSuggestion instead of calling showTopic.
                if (ObjectUtils.isNotEmpty(data)) {
                    view.showTopic(data);
                } else {
                    view.showSuggestion("服务器返回数据失败");
                }
            }
        };
        HttpManager.getInstance().subscribe2(observable, observer);
    }

    @Override
    public void loadHotPhrases(String key, int page) {
        // The hot and new phrase loaders differ only in the sort string passed to getPhraseList;
        // the item loaders below do the same with getItemList, and all four deliver pages of
        // PhraseBean to showPagingData.
        ObservableTransformer<BasePagingListData<PhraseBean>, BasePagingListData<PhraseBean>> transformer = view.bindUntilEvent(FragmentEvent.DESTROY_VIEW);
        Observable<BasePagingListData<PhraseBean>> observable = HttpManager.getApiService()
                .getPhraseList(key, page, "hot").compose(transformer);
        ApiObserver<BasePagingListData<PhraseBean>> observer = new ApiObserver<BasePagingListData<PhraseBean>>() {

            @Override
            public void onApiError(ApiException e) {
                // Errors from every paged loader go to addHistory with the exception message, the
                // same call that gets the fixed text when the data is empty.
                view.addHistory(e.getMessage());
            }

            @Override
            public void onNext(BasePagingListData<PhraseBean> data) {
                handlePhrasePage(data);
            }

            public void handlePhrasePage(BasePagingListData<PhraseBean> data) {
                if (ObjectUtils.isNotEmpty(data)) {
                    view.showPagingData(data);
                } else {
                    view.addHistory("服务器返回数据失败");
                }
            }
        };
        HttpManager.getInstance().subscribe2(observable, observer);
    }

    @Override
    public void loadNewPhrases(String key, int page) {
        ObservableTransformer<BasePagingListData<PhraseBean>, BasePagingListData<PhraseBean>> transformer = view.bindUntilEvent(FragmentEvent.DESTROY_VIEW);
        // Same as loadHotPhrases with the sort string new; the page number is passed through
        // unchanged.
        Observable<BasePagingListData<PhraseBean>> observable = HttpManager.getApiService()
                .getPhraseList(key, page, "new").compose(transformer);
        ApiObserver<BasePagingListData<PhraseBean>> observer = new ApiObserver<BasePagingListData<PhraseBean>>() {

            @Override
            public void onApiError(ApiException e) {
                view.addHistory(e.getMessage());
            }

            @Override
            public void onNext(BasePagingListData<PhraseBean> data) {
                handlePhrasePage(data);
            }

            public void handlePhrasePage(BasePagingListData<PhraseBean> data) {
                if (ObjectUtils.isNotEmpty(data)) {
                    view.showPagingData(data);
                } else {
                    view.addHistory("服务器返回数据失败");
                }
            }
        };
        HttpManager.getInstance().subscribe2(observable, observer);
    }

    @Override
    public void loadHotItems(String key, int page) {
        ObservableTransformer<BasePagingListData<PhraseBean>, BasePagingListData<PhraseBean>> transformer = view.bindUntilEvent(FragmentEvent.DESTROY_VIEW);
        // Items come from getItemList but still arrive as PhraseBean pages, so they reach the view
        // through the same showPagingData call as phrases.
        Observable<BasePagingListData<PhraseBean>> observable = HttpManager.getApiService()
                .getItemList(key, page, "hot").compose(transformer);
        ApiObserver<BasePagingListData<PhraseBean>> observer = new ApiObserver<BasePagingListData<PhraseBean>>() {

            @Override
            public void onApiError(ApiException e) {
                view.addHistory(e.getMessage());
            }

            @Override
            public void onNext(BasePagingListData<PhraseBean> data) {
                handlePhrasePage(data);
            }

            public void handlePhrasePage(BasePagingListData<PhraseBean> data) {
                if (ObjectUtils.isNotEmpty(data)) {
                    view.showPagingData(data);
                } else {
                    view.addHistory("服务器返回数据失败");
                }
            }
        };
        HttpManager.getInstance().subscribe2(observable, observer);
    }

    @Override
    public void loadNewItems(String key, int page) {
        ObservableTransformer<BasePagingListData<PhraseBean>, BasePagingListData<PhraseBean>> transformer = view.bindUntilEvent(FragmentEvent.DESTROY_VIEW);
        // Same as loadHotItems with the sort string new.
        Observable<BasePagingListData<PhraseBean>> observable = HttpManager.getApiService()
                .getItemList(key, page, "new").compose(transformer);
        ApiObserver<BasePagingListData<PhraseBean>> observer = new ApiObserver<BasePagingListData<PhraseBean>>() {

            @Override
            public void onApiError(ApiException e) {
                view.addHistory(e.getMessage());
            }

            @Override
            public void onNext(BasePagingListData<PhraseBean> data) {
                handlePhrasePage(data);
            }

            public void handlePhrasePage(BasePagingListData<PhraseBean> data) {
                if (ObjectUtils.isNotEmpty(data)) {
                    view.showPagingData(data);
                } else {
                    view.addHistory("服务器返回数据失败");
                }
            }
        };
        HttpManager.getInstance().subscribe2(observable, observer);
    }

    /**
     * Both content-state hooks are empty, so a change of content state starts no request here.
     */
    @Override
    public void showEmptyState() {

    }

    @Override
    public void showContentState() {

    }
}
