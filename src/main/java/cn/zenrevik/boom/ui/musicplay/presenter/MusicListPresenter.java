/*
 * Fetches data for the play-list page and returns it through MusicPlayListView callbacks: the play
 * list, the current song's details, its phrase count, its album picture, its favorite state and
 * its video background URL. Video background URLs are cached in MMKV under videoBg_ plus the rid,
 * and the loading flag lets only one such load run at a time. Favorite state comes from the server
 * when a user is logged in, and from the local database's favorite list otherwise. Every network
 * request is bound to the fragment's DESTROY_VIEW event.
 */
package cn.zenrevik.boom.ui.musicplay.presenter;

import android.text.TextUtils;

import cn.zenrevik.boom.http.ApiObserver;
import cn.zenrevik.boom.http.HttpManager;
import cn.zenrevik.boom.http.bean.BaseListData;
import cn.zenrevik.boom.http.bean.CountBead;
import cn.zenrevik.boom.http.bean.music.FavDataBean;
import cn.zenrevik.boom.http.bean.music.UrlBean;
import cn.zenrevik.boom.http.exception.ApiException;
import cn.zenrevik.boom.ui.moredialog.presenter.impl.FavoritePresenterImpl;
import cn.zenrevik.boom.ui.musicplay.callback.MusicPlayListView;
import cn.zenrevik.boom.ui.musicplay.contract.MusicListContract;
import cn.zenrevik.boom.user.UserManager;
import cn.zenrevik.common.ui.ThreadHelper;
import cn.zenrevik.player.bean.Music;
import cn.zenrevik.player.database.DatabaseManager;
import cn.zenrevik.player.database.entity.LocalMusicEntity;
import cn.zenrevik.player.database.entity.MusicEntityDao;
import cn.zenrevik.player.database.entity.MusicListType;

import com.blankj.utilcode.util.ToastUtils;
import com.tencent.mmkv.MMKV;
import com.trello.rxlifecycle2.android.FragmentEvent;

import java.util.List;

/**
 * 播放列表页数据请求
 */
public class MusicListPresenter extends FavoritePresenterImpl implements MusicListContract {
    private String pendingKey = null;
    /**
     * Set while a video background load is running, whether from the cache or the network; cleared
     * on every path that reaches the view.
     */
    private boolean loading = false;
    private final MusicPlayListView musicView;

    public MusicListPresenter(MusicPlayListView view){
        super(view);
        this.musicView = view;
    }


    @Override
    public void checkHasPhrase(final String rid) {
        // The count response is reduced to hasPhrase and sent with the rid through showFavorite; a
        // failure leaves the view unchanged.
        HttpManager.getInstance().subscribe2(HttpManager.getApiService().getPhraseCount(rid).compose(musicView.bindUntilEvent(FragmentEvent.DESTROY_VIEW)),
                new ApiObserver<CountBead>() {
                    @Override
                    public void onSuccess(CountBead resp) {
                        musicView.showFavorite(rid, resp.hasPhrase());
                    }

                    @Override
                    public void onFailure(ApiException msg) {
                    }
                });
    }

    @Override
    public void loadMusicInfo(final String rid) {
        HttpManager.getInstance().subscribe2(HttpManager.getApiService().getMusicInfo(rid).compose(musicView.bindUntilEvent(FragmentEvent.DESTROY_VIEW)),
                new ApiObserver<Music>() {
                    @Override
                    public void onSuccess(Music music) {
                        if (music != null) {
                            // The duration is multiplied by 1000 before the view sees it; for
                            // example, 215 becomes 215000.
                            music.setDuration(music.getDuration() * 1000);
                            musicView.showCurrentMusic(music);
                        } else {
                            musicView.showDeleted("歌曲信息有误");
                        }
                    }

                    @Override
                    public void onFailure(ApiException msg) {
                        // Concatenating with an empty string turns a null message into the text
                        // null rather than passing null to showDeleted.
                        musicView.showDeleted("" + msg.getMessage());
                    }
                });
    }

    @Override
    public void loadMusicList() {
        HttpManager.getInstance().subscribe2(HttpManager.getApiService().getPlayList().compose(musicView.bindUntilEvent(FragmentEvent.DESTROY_VIEW)),
                new ApiObserver<BaseListData<Music>>() {
                    @Override
                    public void onSuccess(BaseListData<Music> musicList) {
                        // A null wrapper, a null list and an empty list are all treated alike and
                        // leave the view in its loading state.
                        if(musicList != null && musicList.getList() != null && musicList.getList().size() > 0) {
                            musicView.showPlayList(musicList.getList());
                        } else {
                            musicView.showLoading();
                        }
                    }

                    @Override
                    public void onFailure(ApiException msg) {
                        // Only failures with code -2 show their message as a toast, and every
                        // failure then calls showLoading.
                        if(msg.getCode() == -2) {
                            ToastUtils.showShort(msg.getMessage());
                        }
                        musicView.showLoading();
                    }
                });
    }

    @Override
    public void loadVideoBg(String rid, boolean isFlash) {
        if (loading) {
            return;
        } else {
            loading = true;
        }

        // isFlash picks the day argument sent to the server, 2 when true and 1 otherwise, and also
        // forces the request past the cache.
        String day;
        if (isFlash == true) {
            day = "2";
        } else {
            day = "1";
        }
        // 先尝试读取MMKV中的URL信息
        String urlJson = MMKV. defaultMMKV().getString("videoBg_" + rid, null);
        // For example, rid abc with isFlash false reads videoBg_abc, and a stored, parsable entry
        // is shown at once with no request.
        if (TextUtils.isEmpty(urlJson) || isFlash == true) {
            // 网络请求URL信息，并记录到本地
            requestVideoBg(rid, day);
        } else {
            UrlBean urlBean = UrlBean.fromJson(urlJson);
            // 本地没有 则网络请求并记录 否则返回URL信息
            if (urlBean == null) {
                requestVideoBg(rid, day);
            } else {
                // Unlike the play-page presenter, this one passes the rid to the view along with
                // the URL.
                musicView.showPlayUrl(rid, urlBean);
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
                        if (!TextUtils.isEmpty(json)) {
                            MMKV.defaultMMKV().putString("videoBg_" + key, json);
                        }
                        // The key is passed back with both results, and loading is cleared on
                        // either path so a later call can start a new load.
                        musicView.showPlayUrl(key, urlBean);
                        loading = false;
                    }

                    @Override
                    public void onFailure(ApiException msg) {
                        musicView.showProgress(key, msg.getCode());
                        loading = false;
                    }
                });
    }

    @Override
    public void cancelFavorite(String rid) {

    }

    @Override
    public void checkFavorite(String rid) {
        // Logged-in users get their favorite state from the server; the else branch answers from
        // the local database without any request.
        if(UserManager.getInstance().isLoggedIn()) {
            HttpManager.getInstance().subscribe2(HttpManager.getApiService().getFavState(rid).compose(musicView.bindUntilEvent(FragmentEvent.DESTROY_VIEW)),
                    new ApiObserver<FavDataBean>() {
                        @Override
                        public void onSuccess(FavDataBean data) {
                            musicView.showFavState(rid, data);
                        }

                        @Override
                        public void onFailure(ApiException msg) {
                            musicView.hideLoading();
                        }
                    });
        } else {
            // 未登录时查询本地收藏列表
            ThreadHelper.runOnWorkThread(()->{
                // The query runs on a worker thread and matches rows in the local favorite list
                // with this rid; view calls are posted back to the main thread because Android
                // views must be touched there.
                List<LocalMusicEntity> list = DatabaseManager.getMusicEntityDao()
                        .queryBuilder()
                        .where(MusicEntityDao.Properties.listid.eq(MusicListType.LOCAL_FAV_LIST.getListid()),
                                MusicEntityDao.Properties.rid.eq(rid)
                        )
                        .list();
                if(list != null && list.size() > 0) {
                    // Any number of matching rows, duplicates included, builds the same bean with
                    // status 1 and count 1.
                    FavDataBean favDataBean = new FavDataBean();
                    favDataBean.setFavStatus(1);
                    favDataBean.setFavCount(1);
                    ThreadHelper.runOnMainThread(()->musicView.showFavState(rid, favDataBean));
                } else {
                    // No match is reported only by hiding the loading indicator, the same as a
                    // failed server lookup.
                    ThreadHelper.runOnMainThread(()-> musicView.hideLoading());
                }
            });
        }
    }

    @Override
    public void loadAlbumPic(final String rid) {
        HttpManager.getInstance().subscribe2(HttpManager.getApiService().getMusicDetail(rid).compose(musicView.bindUntilEvent(FragmentEvent.DESTROY_VIEW)),
                new ApiObserver<Music>() {
                    @Override
                    public void onSuccess(Music music) {
                        // The view is called only when a detail record with a non-empty album
                        // picture comes back; a missing picture or a failed request leaves it
                        // unchanged.
                        if (music != null && !TextUtils.isEmpty(music.getAlbumPic())) {
                            musicView.showAlbumPic(rid, music.getAlbumPic());
                        }
                    }

                    @Override
                    public void onFailure(ApiException msg) {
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
