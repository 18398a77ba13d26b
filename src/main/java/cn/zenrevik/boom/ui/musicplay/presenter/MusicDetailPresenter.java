/*
 * Fetches play-page data for a MusicPlayView and hands each result back through the view's
 * callbacks. Video background URLs are cached in the default MMKV store under videoBg_ plus the
 * key, so a repeated, non-forced load skips the network, while lyrics and favorite state are
 * always requested. Every request is bound to the fragment's DESTROY_VIEW event. The loading flag
 * lets only one video background load run at a time.
 */
package cn.zenrevik.boom.ui.musicplay.presenter;

import android.text.TextUtils;

import cn.zenrevik.boom.http.ApiObserver;
import cn.zenrevik.boom.http.HttpManager;
import cn.zenrevik.boom.http.bean.music.FavDataBean;
import cn.zenrevik.boom.http.bean.music.UrlBean;
import cn.zenrevik.boom.http.exception.ApiException;
import cn.zenrevik.boom.ui.moredialog.presenter.impl.FavoritePresenterImpl;
import cn.zenrevik.boom.ui.musicplay.callback.MusicPlayView;
import cn.zenrevik.boom.ui.musicplay.contract.MusicDetailContract;

import com.tencent.mmkv.MMKV;
import com.trello.rxlifecycle2.android.FragmentEvent;

import java.io.IOException;

import okhttp3.ResponseBody;

/**
 * 播放页数据请求
 */
public class MusicDetailPresenter extends FavoritePresenterImpl implements MusicDetailContract {
    private String pendingKey = null;
    /**
     * True from the start of loadVideoBg until its cached result is shown or its request succeeds
     * or fails; while it is set, further loadVideoBg calls return without doing anything.
     */
    private boolean loading = false;
    /**
     * Kept with its MusicPlayView type so the play-page callbacks can be called; the same object
     * is also passed to the superclass.
     */
    private final MusicPlayView musicView;

    public MusicDetailPresenter(MusicPlayView view){
        super(view);
        this.musicView = view;
    }

    // flush: true: 强制刷新   false:非强制刷新
    @Override
    public void loadVideoBg(String key, boolean flush) {
        // A call made while a load is under way is dropped, not queued, so the view sees only the
        // result for the key that started first.
        if (loading) {
            return;
        } else {
            loading = true;
        }
        String day;
        if (flush == true) {
            day = "";
        } else {
            day = "";
        }
        // 先尝试读取MMKV中的URL信息
        String urlJson = MMKV. defaultMMKV().getString("videoBg_" + key, null);
        // Key abc reads videoBg_abc, but flush set to true asks the server even when that entry
        // exists.
        if (TextUtils.isEmpty(urlJson) || flush == true) {
            // 网络请求URL信息，并记录到本地
            requestVideoBg(key, day);
        } else {
            UrlBean urlBean = UrlBean.fromJson(urlJson);
            // 本地没有 则网络请求并记录 否则返回URL信息
            if (urlBean == null) {
                requestVideoBg(key, day);
            } else {
                musicView.showPlayUrl(urlBean);
                loading = false;
            }
        }
    }

    private void requestVideoBg(String key, String day) {
        HttpManager.getInstance().subscribe2(HttpManager.getApiService().getVideoBg(key, day).compose(musicView.bindUntilEvent(FragmentEvent.DESTROY_VIEW)),
                new ApiObserver<UrlBean>() {
                    @Override
                    public void onSuccess(UrlBean urlBean) {
                        String json = urlBean.toJson();
                        // A bean whose JSON form is empty is still shown but is not stored, so the
                        // next load asks the server again.
                        if (!TextUtils.isEmpty(json)) {
                            MMKV.defaultMMKV().putString("videoBg_" + key, json);
                        }
                        musicView.showPlayUrl(urlBean);
                        loading = false;
                    }

                    @Override
                    public void onFailure(ApiException msg) {
                        // On failure the view gets the key and the error code instead of a URL;
                        // clearing loading lets the next call retry.
                        musicView.showProgress(key, msg.getCode());
                        loading = false;
                    }
                });
    }

    @Override
    public void loadLyric(final String rid) {
        // subscribeWithoutMapping hands over the raw ResponseBody, whose text is read here in one
        // go and passed to the view together with the rid.
        HttpManager.getInstance().subscribeWithoutMapping(HttpManager.getApiService().getLyric(rid).compose(musicView.bindUntilEvent(FragmentEvent.DESTROY_VIEW)),
                new ApiObserver<ResponseBody>() {
                    @Override
                    public void onSuccess(ResponseBody responseBody) {
                        if (responseBody != null) {
                            try {
                                musicView.showLyricPath(rid, responseBody.string());
                            } catch (IOException e) {
                                e.printStackTrace();
                                // A body that cannot be read, a null body and a failed request all
                                // end the same way, with showLoading.
                                musicView.showLoading();
                            }
                        } else {
                            musicView.showLoading();
                        }
                    }

                    @Override
                    public void onFailure(ApiException msg) {
                        musicView.showLoading();
                    }
                });
}

    @Override
    public void checkFavorite(String rid) {
        HttpManager.getInstance().subscribe2(HttpManager.getApiService().getFavState(rid).compose(musicView.bindUntilEvent(FragmentEvent.DESTROY_VIEW)),
                new ApiObserver<FavDataBean>() {
                    @Override
                    public void onSuccess(FavDataBean data) {
                        musicView.showFavState(rid, data);
                    }

                    @Override
                    public void onFailure(ApiException msg) {
                        // A failure is not reported as a favorite state; the view only hides its
                        // loading indicator.
                        musicView.hideLoading();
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
