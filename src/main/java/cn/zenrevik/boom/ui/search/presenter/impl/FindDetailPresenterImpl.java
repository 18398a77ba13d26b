/*
 * Loads a topic's detail, its info and its paged phrase and record lists over Retrofit, and pushes
 * each result to an IFindDetailView. Every request is built from the shared RetrofitClient API
 * service. It is bound to the view's lifecycle so that it stops at DESTROY_VIEW. It is then handed
 * to RetrofitClient.request with a CustomObserver whose onNext checks the body before calling a
 * view method. The four list loaders differ only in endpoint and in the "hot" or "new" sort
 * string, and all of them report through showPhrases and showPhraseError. The presenter keeps no
 * state but the view, so calls can come in any order and overlap.
 */
package cn.zenrevik.boom.ui.search.presenter.impl;

import cn.zenrevik.boom.http.CustomObserver;
import cn.zenrevik.boom.http.RetrofitClient;
import cn.zenrevik.boom.http.bean.BaseListData;
import cn.zenrevik.boom.http.bean.BasePagingListData;
import cn.zenrevik.boom.http.bean.video.TopicBean;
import cn.zenrevik.boom.http.exception.ApiException;
import cn.zenrevik.boom.ui.search.presenter.IFindDetailPresenter;
import cn.zenrevik.boom.ui.search.view.IFindDetailView;
import cn.zenrevik.player.bean.PhraseBean;

import com.blankj.utilcode.util.ObjectUtils;
import com.trello.rxlifecycle2.android.FragmentEvent;

public class FindDetailPresenterImpl implements IFindDetailPresenter {

    /**
     * Gets every result and error. Its bindUntilEvent also ties each request's lifetime to the
     * view.
     */
    private final IFindDetailView view;

    public FindDetailPresenterImpl(IFindDetailView view) {
        this.view = view;
    }

    @Override
    public void loadTopicDetail(String topicId) {

        // Only the first topic of the returned list is used; if the list is null or empty, a topic
        // error is shown instead.
        RetrofitClient.getInstance().request(
                RetrofitClient.getApiService()
                        .getTopicDetailList(topicId)
                        .compose(view.<BaseListData<TopicBean>>bindUntilEvent(FragmentEvent.DESTROY_VIEW)),
                new CustomObserver<BaseListData<TopicBean>>() {
                    @Override
                    public void onApiError(ApiException e) {
                        // Server errors go to the topic-specific error callback, not to showError,
                        // so they stay apart from loadTopicInfo failures.
                        view.showTopicError(e.getMessage());
                    }

                    @Override
                    public void onNext(BaseListData<TopicBean> data) {
                        handleList(data);
                    }

                    private void handleList(BaseListData<TopicBean> data) {
                        // Both checks are needed: a null body or a null or empty list would make
                        // get(0) fail. With a list of three topics, only element 0 reaches
                        // showFirstTopic.
                        if (data != null && ObjectUtils.isNotEmpty(data.getList())) {
                            view.showFirstTopic(data.getList().get(0));
                        } else {
                            // Reports the error with an empty message, since there is no server
                            // text to show here.
                            view.showTopicError("");
                        }
                    }
                });

    }

    @Override
    public void loadTopicInfo(String topicId) {
        // Fetches one TopicBean rather than a list. Results go to showTopic and failures go to the
        // general showError.
        RetrofitClient.getInstance().request(
                RetrofitClient.getApiService()
                        .getTopicInfo(topicId)
                        .compose(view.<TopicBean>bindUntilEvent(FragmentEvent.DESTROY_VIEW)),
                new CustomObserver<TopicBean>() {
                    @Override
                    public void onApiError(ApiException e) {
                        view.showError(e.getMessage());
                    }

                    @Override
                    public void onNext(TopicBean data) {
                        handleTopic(data);
                    }

                    private void handleTopic(TopicBean data) {
                        // isNotEmpty is false for a null body, so a missing topic goes to
                        // showError rather than to showTopic with null.
                        if (ObjectUtils.isNotEmpty(data)) {
                            view.showTopic(data);
                        } else {
                            view.showError("");
                        }
                    }
                });

    }

    @Override
    public void loadHotPhrases(String topicId, int page) {
        // Requests the topic's phrases page by page, sorted by "hot". The page number is passed
        // through unchanged.
        RetrofitClient.getInstance().request(
                RetrofitClient.getApiService()
                        .getTopicPhrases(topicId, page, "hot")
                        .compose(view.<BasePagingListData<PhraseBean>>bindUntilEvent(FragmentEvent.DESTROY_VIEW)),
                new CustomObserver<BasePagingListData<PhraseBean>>() {
                    @Override
                    public void onApiError(ApiException e) {
                        view.showPhraseError(e.getMessage());
                    }

                    @Override
                    public void onNext(BasePagingListData<PhraseBean> data) {
                        handleData(data);
                    }

                    private void handleData(BasePagingListData<PhraseBean> data) {
                        // Only a null body counts as empty here. The view gets the paging wrapper
                        // as it is and decides for itself about empty pages.
                        if (ObjectUtils.isNotEmpty(data)) {
                            view.showPhrases(data);
                        } else {
                            view.showPhraseError("");
                        }
                    }
                });
    }

    @Override
    public void loadNewPhrases(String topicId, int page) {
        // Same as loadHotPhrases but sorted by "new", with the same callbacks.
        RetrofitClient.getInstance().request(
                RetrofitClient.getApiService()
                        .getTopicPhrases(topicId, page, "new")
                        .compose(view.<BasePagingListData<PhraseBean>>bindUntilEvent(FragmentEvent.DESTROY_VIEW)),
                new CustomObserver<BasePagingListData<PhraseBean>>() {
                    @Override
                    public void onApiError(ApiException e) {
                        view.showPhraseError(e.getMessage());
                    }

                    @Override
                    public void onNext(BasePagingListData<PhraseBean> data) {
                        handleData(data);
                    }

                    private void handleData(BasePagingListData<PhraseBean> data) {
                        if (ObjectUtils.isNotEmpty(data)) {
                            view.showPhrases(data);
                        } else {
                            view.showPhraseError("");
                        }
                    }
                });
    }

    @Override
    public void loadHotRecords(String topicId, int page) {
        // Records come back as PhraseBean pages and use the same showPhrases and showPhraseError
        // callbacks. The view cannot tell them from phrase results by callback alone.
        RetrofitClient.getInstance().request(
                RetrofitClient.getApiService()
                        .getTopicRecords(topicId, page, "hot")
                        .compose(view.<BasePagingListData<PhraseBean>>bindUntilEvent(FragmentEvent.DESTROY_VIEW)),
                new CustomObserver<BasePagingListData<PhraseBean>>() {
                    @Override
                    public void onApiError(ApiException e) {
                        view.showPhraseError(e.getMessage());
                    }

                    @Override
                    public void onNext(BasePagingListData<PhraseBean> data) {
                        handleData(data);
                    }

                    private void handleData(BasePagingListData<PhraseBean> data) {
                        if (ObjectUtils.isNotEmpty(data)) {
                            view.showPhrases(data);
                        } else {
                            view.showPhraseError("");
                        }
                    }
                });
    }

    @Override
    public void loadNewRecords(String topicId, int page) {
        // Newest records by page, handled the same way as loadHotRecords.
        RetrofitClient.getInstance().request(
                RetrofitClient.getApiService()
                        .getTopicRecords(topicId, page, "new")
                        .compose(view.<BasePagingListData<PhraseBean>>bindUntilEvent(FragmentEvent.DESTROY_VIEW)),
                new CustomObserver<BasePagingListData<PhraseBean>>() {
                    @Override
                    public void onApiError(ApiException e) {
                        view.showPhraseError(e.getMessage());
                    }

                    @Override
                    public void onNext(BasePagingListData<PhraseBean> data) {
                        handleData(data);
                    }

                    private void handleData(BasePagingListData<PhraseBean> data) {
                        if (ObjectUtils.isNotEmpty(data)) {
                            view.showPhrases(data);
                        } else {
                            view.showPhraseError("");
                        }
                    }
                });
    }

    /**
     * Nothing is set up or torn down here. Each request's lifetime comes from its bindUntilEvent
     * composition.
     */
    @Override
    public void subscribe() {

    }

    @Override
    public void unsubscribe() {

    }
}
