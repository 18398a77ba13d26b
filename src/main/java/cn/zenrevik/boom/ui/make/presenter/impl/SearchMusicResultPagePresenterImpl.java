/*
 * Presenter that runs paged searches for music, artists and albums, plus add and remove favorite
 * calls, and reports each to the ISearchMusicResultPageView. Each method builds an Observable from
 * the API service bound to DESTROY_VIEW and a CustomObserver that casts and routes the result,
 * then hands both to RetrofitClient. The paged searches use requestRaw and receive the whole
 * BaseSearchHttpResult, whose isSuccess flag picks between the show method and a fallback. The
 * favorite calls use request and receive a FavDataBean. The three searches fall back differently:
 * hideLoading for music, showEmptyState for artists and showNetworkError for albums.
 */
package cn.zenrevik.boom.ui.make.presenter.impl;

import cn.zenrevik.boom.http.CustomObserver;
import cn.zenrevik.boom.http.RetrofitClient;
import cn.zenrevik.boom.http.bean.music.BaseSearchHttpResult;
import cn.zenrevik.boom.http.bean.music.FavDataBean;
import cn.zenrevik.boom.http.bean.music.SearchAlbumBean;
import cn.zenrevik.boom.http.bean.music.SearchArtistBean;
import cn.zenrevik.boom.http.bean.music.SearchMusicBean;
import cn.zenrevik.boom.http.exception.ApiException;
import cn.zenrevik.boom.ui.make.presenter.ISearchMusicResultPagePresenter;
import cn.zenrevik.boom.ui.make.view.ISearchMusicResultPageView;

import com.trello.rxlifecycle2.android.FragmentEvent;

import io.reactivex.Observable;
import io.reactivex.Observer;

public class SearchMusicResultPagePresenterImpl implements ISearchMusicResultPagePresenter {

    private final ISearchMusicResultPageView view;

    public SearchMusicResultPagePresenterImpl(ISearchMusicResultPageView view) {
        this.view = view;
    }


    @Override
    public void searchPage(String searchKey, int page) {
        Observable<BaseSearchHttpResult<SearchMusicBean>> observable = RetrofitClient.getApiService()
                .searchMusic(searchKey, page)
                .compose(view.bindUntilEvent(FragmentEvent.DESTROY_VIEW));
        // A CustomObserver is assigned to a typed Observer, but onNext still takes Object and
        // casts, so the cast holds only if searchMusic emits a BaseSearchHttpResult.
        Observer<BaseSearchHttpResult<SearchMusicBean>> observer = new CustomObserver() {
            @Override
            public void onNext(Object value) {
                onMusicPage((BaseSearchHttpResult) value);
            }

            public void onMusicPage(BaseSearchHttpResult<SearchMusicBean> searchMusicBeanBaseHttpResult) {
                // A false isSuccess is handled like a transport error: the result is discarded and
                // only the loading indicator is hidden.
                if (searchMusicBeanBaseHttpResult.isSuccess()) {
                    view.showMusicResult(searchMusicBeanBaseHttpResult);
                } else {
                    view.hideLoading();
                }
            }

            @Override
            public void onError(ApiException e) {
                view.hideLoading();
            }
        };

        RetrofitClient.getInstance().requestRaw(observable, observer);
    }

    @Override
    public void selectResultPage(String searchKey, int page) {
        // selectResultPage runs the artist search for the key and page; both a false isSuccess and
        // an error show the empty state rather than an error message.
        Observable<BaseSearchHttpResult<SearchArtistBean>> observable = RetrofitClient.getApiService()
                .searchArtist(searchKey, page)
                .compose(view.bindUntilEvent(FragmentEvent.DESTROY_VIEW));
        Observer<BaseSearchHttpResult<SearchArtistBean>> observer = new CustomObserver() {
            @Override
            public void onNext(Object value) {
                onArtistPage((BaseSearchHttpResult) value);
            }

            public void onArtistPage(BaseSearchHttpResult<SearchArtistBean> searchArtistBeanBaseHttpResult) {
                if (searchArtistBeanBaseHttpResult.isSuccess()) {
                    view.showArtistResult(searchArtistBeanBaseHttpResult);
                } else {
                    view.showEmptyState();
                }
            }

            @Override
            public void onError(ApiException e) {
                view.showEmptyState();
            }
        };

        RetrofitClient.getInstance().requestRaw(observable, observer);
    }

    @Override
    public void loadMoreResults(String searchKey, int page) {
        // loadMoreResults runs the album search; any failure, including a response that arrived
        // with isSuccess false, is shown as a network error.
        Observable<BaseSearchHttpResult<SearchAlbumBean>> observable = RetrofitClient.getApiService()
                .searchAlbum(searchKey, page)
                .compose(view.bindUntilEvent(FragmentEvent.DESTROY_VIEW));
        Observer<BaseSearchHttpResult<SearchAlbumBean>> observer = new CustomObserver() {
            @Override
            public void onNext(Object value) {
                onAlbumPage((BaseSearchHttpResult) value);
            }

            public void onAlbumPage(BaseSearchHttpResult<SearchAlbumBean> searchAlbumBeanHttpResult) {
                if (searchAlbumBeanHttpResult.isSuccess()) {
                    view.showAlbumResult(searchAlbumBeanHttpResult);
                } else {
                    view.showNetworkError();
                }
            }

            @Override
            public void onError(ApiException e) {
                view.showNetworkError();
            }
        };

        RetrofitClient.getInstance().requestRaw(observable, observer);
    }

    @Override
    public void search(final String searchKey) {
        // The key goes to addFavorite unchanged and is echoed to the view on both outcomes; this
        // stream is typed FavDataBean, so onNext gets the bean itself rather than a
        // BaseSearchHttpResult wrapper.
        Observable<FavDataBean> observable = RetrofitClient.getApiService().addFavorite(searchKey)
                .compose(view.bindUntilEvent(FragmentEvent.DESTROY_VIEW));
        Observer<FavDataBean> observer = new CustomObserver() {
            @Override
            public void onNext(Object value) {
                onFavorite((FavDataBean) value);
            }

            public void onFavorite(FavDataBean favDataBeanBaseHttpResult) {
                view.showFavoriteSuccess(searchKey, favDataBeanBaseHttpResult);
            }

            @Override
            public void onError(ApiException e) {
                view.showSearchError(searchKey);
            }
        };
        RetrofitClient.getInstance().request(observable, observer);
    }

    @Override
    public void selectResult(final String musicId) {
        // Counterpart of search through removeFavorite; musicId is echoed to the success or error
        // callback, and the ApiException is not passed on.
        Observable<FavDataBean> observable = RetrofitClient.getApiService().removeFavorite(musicId)
                .compose(view.bindUntilEvent(FragmentEvent.DESTROY_VIEW));
        Observer<FavDataBean> observer = new CustomObserver() {
            @Override
            public void onNext(Object value) {
                onUnfavorite((FavDataBean) value);
            }

            public void onUnfavorite(FavDataBean favDataBean) {
                view.showUnfavoriteSuccess(musicId, favDataBean);
            }

            @Override
            public void onError(ApiException e) {
                view.showUnfavoriteError(musicId);
            }
        };

        RetrofitClient.getInstance().request(observable, observer);
    }

    @Override
    public void subscribe() {

    }


    @Override
    public void unsubscribe() {

    }


}
