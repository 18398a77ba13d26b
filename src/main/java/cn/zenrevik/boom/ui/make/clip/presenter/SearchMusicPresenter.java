/*
 * Presenter for music search that fetches one page of results for a keyword and page number and
 * reports either that page or a bare error signal to a SearchMusicView. applyEffect and
 * previewEffect differ only in the endpoint they call, getMusicPage or getMusicSubPage, and handle
 * results the same way. Both run through a private helper that subscribes on an IO thread and
 * delivers callbacks on the Android main thread. That helper also turns every failure into an
 * ApiException before the caller's observer sees it.
 */
package cn.zenrevik.boom.ui.make.clip.presenter;

import android.util.Log;

import cn.zenrevik.boom.http.ApiObserver;
import cn.zenrevik.boom.http.HttpManager;
import cn.zenrevik.boom.http.bean.music.BaseSearchHttpResult;
import cn.zenrevik.boom.http.bean.music.SearchMusicBean;
import cn.zenrevik.boom.http.exception.ApiException;
import cn.zenrevik.boom.ui.make.view.EffectView;
import cn.zenrevik.boom.ui.make.view2.SearchMusicView;
import cn.zenrevik.boom.ui.moredialog.presenter.impl.FavoritePresenterImpl;

import com.blankj.utilcode.util.NetworkUtils;
import com.trello.rxlifecycle2.android.FragmentEvent;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class SearchMusicPresenter extends FavoritePresenterImpl<SearchMusicView>
        implements EffectView {

    /**
     * Typed view used by the callbacks; the superclass gets the same instance.
     */
    private final SearchMusicView view;

    public SearchMusicPresenter(SearchMusicView view) {
        super(view);
        this.view = view;
    }

    @Override
    public void applyEffect(String keyword, int pn) {
        // The DESTROY_VIEW binding is applied before the helper adds its schedulers, so the page
        // request ends when the fragment's view goes away.
        subscribeRequest(HttpManager.getApiService().getMusicPage(keyword, pn).compose(view.bindUntilEvent(FragmentEvent.DESTROY_VIEW)),
                new ApiObserver<BaseSearchHttpResult<SearchMusicBean>>() {
                    @Override
                    public void onNext(BaseSearchHttpResult<SearchMusicBean> searchMusicBeanBaseSearchHttpResult) {
                        onResult(searchMusicBeanBaseSearchHttpResult);
                    }

                    public void onResult(BaseSearchHttpResult<SearchMusicBean> result) {
                        // A reply that arrives but reports no success is shown as the same error
                        // as a failed request, so the view cannot tell the two apart.
                        if (result.isSuccess()) {
                            view.showSearchMusic(result);
                        } else {
                            view.showSearchError();
                        }
                    }

                    @Override
                    public void onApiError(ApiException e) {
                        view.showSearchError();
                    }
                });
    }

    @Override
    public void previewEffect(String keyword, int pn) {
        // Same flow as applyEffect, but against the sub-page endpoint.
        subscribeRequest(HttpManager.getApiService().getMusicSubPage(keyword, pn).compose(view.bindUntilEvent(FragmentEvent.DESTROY_VIEW)),
                new ApiObserver<BaseSearchHttpResult<SearchMusicBean>>() {
                    @Override
                    public void onNext(BaseSearchHttpResult<SearchMusicBean> searchMusicBeanBaseSearchHttpResult) {
                        onResult(searchMusicBeanBaseSearchHttpResult);
                    }

                    public void onResult(BaseSearchHttpResult<SearchMusicBean> result) {
                        if (result.isSuccess()) {
                            view.showSearchMusic(result);
                        } else {
                            view.showSearchError();
                        }
                    }

                    @Override
                    public void onApiError(ApiException e) {
                        view.showSearchError();
                    }
                });
    }


    @Override
    public void showEmptyState() {

    }


    // Subscribes on a background thread, delivers on the main thread and maps failures to ApiException
    private <T> void subscribeRequest(Observable<T> observable, final Observer<T> observer) {
        // unsubscribeOn also moves disposal work onto the IO thread, keeping it off the main
        // thread.
        observable.subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<T>() {

                    @Override
                    public void onSubscribe(Disposable d) {
                        // observer may be null. Every callback checks it, so passing null runs the
                        // request but discards its events.
                        if (observer != null) {
                            observer.onSubscribe(d);
                        }
                    }

                    @Override
                    public void onNext(T info) {
                        if (observer != null) {
                            observer.onNext(info);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The raw throwable is logged before mapping, because the error passed on
                        // below may replace it.
                        Log.e("Throwable", e.getMessage(), e);
                        if (observer == null) {
                            return;
                        }
                        // Connectivity is checked first, so while offline any error, even an
                        // ApiException, becomes code 1002. While online, an ApiException passes
                        // through unchanged and any other throwable becomes code 1004. Example: an
                        // IO timeout while disconnected gives 1002, and the same timeout while
                        // connected gives 1004.
                        if (!NetworkUtils.isConnected()) {
                            observer.onError(new ApiException(null, 1002, "网络未连接"));
                        } else if (e instanceof ApiException) {
                            observer.onError(e);
                        } else {
                            observer.onError(new ApiException(null, 1004, "获取服务器数据失败"));
                        }
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    @Override
    public void showContentState() {

    }

}
