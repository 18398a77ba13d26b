/*
 * Presenter for a music result detail screen with two paged loads (getMusicDetailPage and
 * getCollectMusicPage) and two single-item calls (addFavorite and removeFavorite), each reporting
 * to the ISearchMusicResultDetailView. The paged loads skip RetrofitClient.request and subscribe
 * through the private subscribeResult, which sets the threads, logs failures and turns any
 * Throwable into an ApiException before the CustomObserver sees it. The favorite calls go through
 * RetrofitClient.request instead. All streams are bound to the fragment's DESTROY_VIEW event, so
 * none of their callbacks fire after the view is destroyed.
 */
package cn.zenrevik.boom.ui.make.presenter.impl;

import android.util.Log;

import cn.zenrevik.boom.http.CustomObserver;
import cn.zenrevik.boom.http.RetrofitClient;
import cn.zenrevik.boom.http.bean.music.BaseSearchHttpResult;
import cn.zenrevik.boom.http.bean.music.FavDataBean;
import cn.zenrevik.boom.http.bean.music.SearchMusicBean;
import cn.zenrevik.boom.http.exception.ApiException;
import cn.zenrevik.boom.ui.make.presenter.ISearchMusicResultDetailPresenter;
import cn.zenrevik.boom.ui.make.view.ISearchMusicResultDetailView;

import com.blankj.utilcode.util.NetworkUtils;
import com.trello.rxlifecycle2.android.FragmentEvent;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class SearchMusicResultDetailPresenterImpl implements ISearchMusicResultDetailPresenter {

    private final ISearchMusicResultDetailView view;

    public SearchMusicResultDetailPresenterImpl(ISearchMusicResultDetailView view) {
        this.view = view;
    }


    @Override
    public void loadDetailPage(final String searchKey, final int page) {
        // The lifecycle binding is applied here, before subscribeResult adds its schedulers, so
        // the request stops when the fragment view is destroyed.
        Observable<BaseSearchHttpResult<SearchMusicBean>> observable = RetrofitClient.getApiService()
                .getMusicDetailPage(searchKey, page)
                .compose(view.bindUntilEvent(FragmentEvent.DESTROY_VIEW));
        CustomObserver observer = new CustomObserver() {
            @Override
            public void onNext(Object baseHttpResult) {
                onDetailResult((BaseSearchHttpResult) baseHttpResult);
            }

            public void onDetailResult(BaseSearchHttpResult<SearchMusicBean> baseHttpResult) {
                // A response that arrives but reports failure is not shown; only the loading
                // indicator is cleared, the same as on a transport error.
                if (baseHttpResult.isSuccess()) {
                    view.showMusicResult(baseHttpResult);
                } else {
                    view.hideLoading();
                }
            }

            @Override
            public void onError(ApiException e) {
                view.hideLoading();
            }
        };

        // Goes through subscribeResult rather than RetrofitClient, so any failure reaches onError
        // already converted to an ApiException.
        subscribeResult(observable, observer);
    }

    @Override
    public void collectMusicPage(final String searchKey, final int page) {
        // Same flow as loadDetailPage, against getCollectMusicPage; the observer is an identical
        // copy, so a change to result handling has to be made in both places.
        Observable<BaseSearchHttpResult<SearchMusicBean>> observable = RetrofitClient.getApiService()
                .getCollectMusicPage(searchKey, page)
                .compose(view.bindUntilEvent(FragmentEvent.DESTROY_VIEW));
        CustomObserver observer = new CustomObserver() {
            @Override
            public void onNext(Object baseHttpResult) {
                onDetailResult((BaseSearchHttpResult) baseHttpResult);
            }

            public void onDetailResult(BaseSearchHttpResult<SearchMusicBean> baseHttpResult) {
                if (baseHttpResult.isSuccess()) {
                    view.showMusicResult(baseHttpResult);
                } else {
                    view.hideLoading();
                }
            }

            @Override
            public void onError(ApiException e) {
                view.hideLoading();
            }
        };

        subscribeResult(observable, observer);
    }

    /**
     * Subscribes on Schedulers.io() and delivers on the Android main thread, so view callbacks in
     * the observer run on the UI thread.
     */
    private <T> void subscribeResult(Observable<T> observable, final Observer<T> observer) {
        // unsubscribeOn(io) also moves disposal off the main thread, for example when the
        // lifecycle binding cuts the stream.
        observable
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<T>() {
                    @Override
                    public void onSubscribe(Disposable disposable) {
                        // The null checks let a caller pass no observer and still fire the
                        // request; the two callers shown always pass one.
                        if (observer != null) {
                            observer.onSubscribe(disposable);
                        }
                    }

                    @Override
                    public void onNext(T t) {
                        if (observer != null) {
                            observer.onNext(t);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Logged before the mapping below, so the original exception and its stack
                        // trace are kept even though the observer receives a replacement.
                        Log.e("Throwable", e.getMessage(), e);

                        if (observer == null)
                            return;

                        // Order matters: connectivity is checked first, so while offline even an
                        // ApiException from upstream is replaced by code 1002. Only when connected
                        // does an ApiException pass through unchanged, and any other Throwable
                        // becomes code 1004. Example: offline with any error gives 1002; connected
                        // with an ApiException gives that same exception; connected with anything
                        // else gives 1004.
                        if (!NetworkUtils.isConnected()) {
                            observer.onError(new ApiException(null, 1002, "网络未连接"));
                        } else if (e instanceof ApiException) {
                            observer.onError(e);
                        } else {
                            observer.onError(new ApiException(null, 1004, "获取服务器数据失败"));
                        }
                    }

                    // Completion is not forwarded, so this path never calls the wrapped observer's
                    // onComplete.
                    @Override
                    public void onComplete() {

                    }
                });
    }

    @Override
    public void loadDetail(final String musicId) {
        // loadDetail calls addFavorite with the music id and collectMusic calls removeFavorite;
        // both echo the id to the view and drop the ApiException details.
        RetrofitClient.getInstance().request(RetrofitClient.getApiService().addFavorite(musicId)
                        .compose(view.bindUntilEvent(FragmentEvent.DESTROY_VIEW)),
                new CustomObserver() {
                    @Override
                    public void onNext(Object value) {
                        onFavorite((FavDataBean) value);
                    }

                    public void onFavorite(FavDataBean favDataBean) {
                        view.showFavoriteSuccess(musicId, favDataBean);
                    }

                    @Override
                    public void onError(ApiException e) {
                        // A failed addFavorite is reported through showSearchError with the id.
                        view.showSearchError(musicId);
                    }
                });
    }

    @Override
    public void collectMusic(final String musicId) {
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
