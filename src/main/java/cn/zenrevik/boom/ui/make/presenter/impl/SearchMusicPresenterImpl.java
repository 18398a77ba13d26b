/*
 * Presenter for a music screen that turns three view actions into API calls through RetrofitClient
 * and reports each outcome back to the ISearchMusicView it was built with. refresh fetches the
 * music list, search sends addFavorite with the given key, and selectMusic sends removeFavorite
 * with the given id. Each request is composed with the view's lifecycle binding before it is
 * handed to RetrofitClient. Each anonymous CustomObserver casts onNext's value to the expected
 * bean and forwards it, or forwards the failure, to a matching view method.
 */
package cn.zenrevik.boom.ui.make.presenter.impl;

import cn.zenrevik.boom.http.CustomObserver;
import cn.zenrevik.boom.http.RetrofitClient;
import cn.zenrevik.boom.http.bean.BaseListData;
import cn.zenrevik.boom.http.bean.music.FavDataBean;
import cn.zenrevik.boom.http.exception.ApiException;
import cn.zenrevik.boom.ui.make.presenter.ISearchMusicPresenter;
import cn.zenrevik.boom.ui.make.view.ISearchMusicView;
import cn.zenrevik.player.bean.Music;

import com.trello.rxlifecycle2.android.FragmentEvent;

public class SearchMusicPresenterImpl implements ISearchMusicPresenter {

    /**
     * The only state the presenter holds; callbacks from all three requests report to this view.
     */
    private final ISearchMusicView view;

    public SearchMusicPresenterImpl(ISearchMusicView view) {
        this.view = view;
    }


    @Override
    public void refresh() {
        // bindUntilEvent(DESTROY_VIEW) ends the stream once the fragment's view is destroyed, so a
        // late response does not call into a view that is already torn down.
        RetrofitClient.getInstance().request(RetrofitClient.getApiService().getMusicList()
                        .compose(view.bindUntilEvent(FragmentEvent.DESTROY_VIEW)),
                new CustomObserver() {
                    @Override
                    public void onNext(Object value) {
                        // The raw cast assumes getMusicList emits a BaseListData; any other
                        // emitted type would throw ClassCastException here rather than reach
                        // onError.
                        onMusicList((BaseListData) value);
                    }

                    public void onMusicList(BaseListData<Music> musicBaseListData) {
                        view.showMusicList(musicBaseListData);
                    }

                    @Override
                    public void onError(ApiException e) {
                        view.showApiError(e);
                    }
                });
    }

    @Override
    public void search(String searchKey) {
        // The key is sent to addFavorite as is, and the same captured key is echoed to the view on
        // both success and failure; the ApiException itself is not passed on.
        RetrofitClient
                .getInstance().request(RetrofitClient.getApiService()
                        .addFavorite(searchKey).compose(view.bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                , new CustomObserver() {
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
                });
    }

    @Override
    public void selectMusic(String musicId) {
        // Counterpart of search through removeFavorite: musicId is echoed to showUnfavoriteSuccess
        // or showUnfavoriteError, and the error details are dropped.
        RetrofitClient.getInstance().request(RetrofitClient.getApiService().removeFavorite(musicId)
                        .compose(view.bindUntilEvent(FragmentEvent.DESTROY_VIEW)),
                new CustomObserver() {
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
                });
    }

    @Override
    public void subscribe() {

    }


    @Override
    public void unsubscribe() {

    }


}
