/*
 * Fetches keyword data for a SearchKeyView: hot keys when the empty state is shown, and
 * suggestions for a typed keyword. Suggestions come back as plain text, not JSON, and a regular
 * expression pulls them out into a list of words. Both requests end when the fragment's view is
 * destroyed, and any API error reaches the view only as its numeric code via setStatus.
 */
package cn.zenrevik.boom.ui.search.presenter.impl;

import cn.zenrevik.boom.http.ApiObserver;
import cn.zenrevik.boom.http.HttpManager;
import cn.zenrevik.boom.http.bean.FindSearchKey;
import cn.zenrevik.boom.http.exception.ApiException;
import cn.zenrevik.boom.ui.search.presenter.SearchKeywordPresenter;
import cn.zenrevik.boom.ui.search.view.SearchKeyView;
import cn.zenrevik.player.util.UrlBuilder;

import com.trello.rxlifecycle2.android.FragmentEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import io.reactivex.Observable;
import io.reactivex.ObservableTransformer;
import okhttp3.ResponseBody;

public class SearchKeywordPresenterImpl implements SearchKeywordPresenter {

    private final SearchKeyView view;

    public SearchKeywordPresenterImpl(SearchKeyView view) {
        this.view = view;
    }

    /**
     * Not part of SearchKeywordPresenter; showEmptyState reaches it, so showing the empty state
     * triggers a hot-key request.
     */
    public void loadHotKeys() {
        Observable<FindSearchKey> observable = HttpManager.getApiService().getSearchKeys()
                .compose(view.bindUntilEvent(FragmentEvent.DESTROY_VIEW));
        ApiObserver<FindSearchKey> observer = new ApiObserver<FindSearchKey>() {
            @Override
            public void onApiError(ApiException e) {
                view.setStatus(e.getCode());
            }

            @Override
            public void onNext(FindSearchKey data) {
                handleKey(data);
            }

            public void handleKey(FindSearchKey key) {
                view.showSearchKey(key);
            }
        };
        HttpManager.getInstance().subscribe2(observable, observer);
    }

    @Override
    public void loadKeywords(String keyword) {
        // The tips request takes a full URL that UrlBuilder builds from the keyword, rather than a
        // query parameter.
        String url = UrlBuilder.buildTipsUrl(keyword);
        ObservableTransformer<ResponseBody, ResponseBody> transformer = view.bindUntilEvent(FragmentEvent.DESTROY_VIEW);
        Observable<ResponseBody> observable = HttpManager.getApiService().getSearchTips(url)
                .compose(transformer);
        ApiObserver<ResponseBody> observer = new ApiObserver<ResponseBody>() {
            @Override
            public void onApiError(ApiException e) {
                view.setStatus(e.getCode());
            }

            @Override
            public void onNext(ResponseBody body) {
                handleBody(body);
            }

            // A read error is caught and printed, and the view gets nothing; if no block in the
            // text matches, an empty list is still passed to showKeyList.
            public void handleBody(ResponseBody body) {
                try {
                    String text = new String(body.bytes(), "utf-8");
                    List<String> keywords = new ArrayList<>(10);
                    // every suggestion is a RELWORD line followed by SNUM and RNUM lines
                    Pattern pattern = Pattern.compile("RELWORD=(.+)\\r\\nSNUM=(\\d+)\\r\\nRNUM=(\\d+)\\r\\n");
                    // Because . does not match line breaks, group 1 stops at the end of the
                    // RELWORD line. Example: RELWORD=abc, SNUM=3 and RNUM=5, each ending in CR LF,
                    // yield abc; a block with bare LF endings, or a last block without its closing
                    // CR LF, is not matched.
                    Matcher matcher = pattern.matcher(text);
                    while (matcher.find()) {
                        String word = matcher.group(1);
                        keywords.add(word);
                    }
                    view.showKeyList(keywords);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        HttpManager.getInstance().subscribeWithoutMapping(observable, observer);
    }

    /**
     * Showing the empty state starts a hot-key load and changes nothing else here.
     */
    @Override
    public void showEmptyState() {
        loadHotKeys();
    }

    @Override
    public void showContentState() {

    }
}
