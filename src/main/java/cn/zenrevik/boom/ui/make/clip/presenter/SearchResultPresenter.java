/*
 * Presenter for a search-results screen that runs three independent searches for a keyword and
 * page number. applySticker searches songs, previewSticker searches artists and removeSticker
 * searches albums. Each request is bound to the fragment's DESTROY_VIEW event, and its result goes
 * to a matching pair of SearchResultView methods, one for a successful page and one for any
 * failure. The three calls share no state, so each updates only its own part of the view whatever
 * order they finish in.
 */
package cn.zenrevik.boom.ui.make.clip.presenter;

import cn.zenrevik.boom.http.ApiObserver;
import cn.zenrevik.boom.http.HttpManager;
import cn.zenrevik.boom.http.bean.music.BaseSearchHttpResult;
import cn.zenrevik.boom.http.bean.music.SearchAlbumBean;
import cn.zenrevik.boom.http.bean.music.SearchArtistBean;
import cn.zenrevik.boom.http.bean.music.SearchMusicBean;
import cn.zenrevik.boom.http.exception.ApiException;
import cn.zenrevik.boom.ui.make.view.StickerView;
import cn.zenrevik.boom.ui.make.view2.SearchResultView;
import cn.zenrevik.boom.ui.moredialog.presenter.impl.FavoritePresenterImpl;

import com.trello.rxlifecycle2.android.FragmentEvent;

public class SearchResultPresenter extends FavoritePresenterImpl<SearchResultView>
        implements StickerView {

    /**
     * Typed view used by the callbacks; the superclass gets the same instance.
     */
    private final SearchResultView view;

    public SearchResultPresenter(SearchResultView view) {
        super(view);
        this.view = view;
    }

    @Override
    public void applySticker(String keyword,int pn) {
        // Song search. A reply whose isSuccess is false and a failed request both end in
        // showMusicError, so the view receives no error detail.
        HttpManager.getInstance().subscribeWithoutMapping(
                HttpManager.getApiService()
                        .searchMusic(keyword, pn)
                        .compose(view.bindUntilEvent(FragmentEvent.DESTROY_VIEW)),
                new ApiObserver<BaseSearchHttpResult<SearchMusicBean>>() {
                    @Override
                    public void onNext(BaseSearchHttpResult<SearchMusicBean> body) {
                        onMusicResult(body);
                    }

                    public void onMusicResult(BaseSearchHttpResult<SearchMusicBean> result) {
                        if (result.isSuccess()) {
                            view.showMusicResult(result);
                        } else {
                            view.showMusicError();
                        }
                    }

                    @Override
                    public void onApiError(ApiException e) {
                        view.showMusicError();
                    }
                }
        );
    }

    @Override
    public void previewSticker(String keyword,int pn) {
        // Artist search, the same flow as the song search but with artist beans and the artist
        // view methods.
        HttpManager.getInstance().subscribeWithoutMapping(
                HttpManager.getApiService()
                        .searchArtist(keyword,pn)
                        .compose(view.bindUntilEvent(FragmentEvent.DESTROY_VIEW)),
                new ApiObserver<BaseSearchHttpResult<SearchArtistBean>>() {
                    @Override
                    public void onNext(BaseSearchHttpResult<SearchArtistBean> value) {
                        onArtistResult(value);
                    }

                    public void onArtistResult(BaseSearchHttpResult<SearchArtistBean> result) {
                        if (result.isSuccess()) {
                            view.showArtistResult(result);
                        } else {
                            view.showArtistError();
                        }
                    }

                    @Override
                    public void onApiError(ApiException e) {
                        view.showArtistError();
                    }
                }
        );
    }

    @Override
    public void removeSticker(String keyword,int pn) {
        // Album search. As above, a failed request and an unsuccessful reply both call
        // showAlbumError.
        HttpManager.getInstance().subscribeWithoutMapping(
                HttpManager.getApiService().searchAlbum(keyword,pn).compose(view.bindUntilEvent(FragmentEvent.DESTROY_VIEW)),
                new ApiObserver<BaseSearchHttpResult<SearchAlbumBean>>() {
                    @Override
                    public void onNext(BaseSearchHttpResult<SearchAlbumBean> value) {
                        onAlbumResult(value);
                    }

                    public void onAlbumResult(BaseSearchHttpResult<SearchAlbumBean> result) {
                        if (result.isSuccess()) {
                            view.showAlbumResult(result);
                        } else {
                            view.showAlbumError();
                        }
                    }

                    @Override
                    public void onApiError(ApiException e) {
                        view.showAlbumError();
                    }
                }
        );
    }

    @Override
    public void showEmptyState() {

    }

    @Override
    public void showContentState() {

    }
}
