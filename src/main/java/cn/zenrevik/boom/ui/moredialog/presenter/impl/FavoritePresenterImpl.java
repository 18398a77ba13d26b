/*
 * Presenter that favorites and unfavorites songs and reports the outcome to a FavoriteView. A
 * logged-in user goes through the HTTP API, with the request bound to the fragment's view
 * lifecycle. A guest works on the local database instead, with reads and writes off the main
 * thread and results sent back to the view. Every callback carries the song's mid as a string so
 * the view can match it to its row.
 */
package cn.zenrevik.boom.ui.moredialog.presenter.impl;

import cn.zenrevik.boom.http.ApiObserver;
import cn.zenrevik.boom.http.HttpManager;
import cn.zenrevik.boom.http.bean.music.FavDataBean;
import cn.zenrevik.boom.http.exception.ApiException;
import cn.zenrevik.boom.ui.moredialog.presenter.FavoritePresenter;
import cn.zenrevik.boom.ui.moredialog.view.FavoriteView;
import cn.zenrevik.boom.user.UserManager;
import cn.zenrevik.common.ui.ThreadHelper;
import cn.zenrevik.player.bean.Music;
import cn.zenrevik.player.database.DatabaseManager;
import cn.zenrevik.player.database.entity.LocalMusicEntity;
import cn.zenrevik.player.database.entity.MusicEntityMapper;
import cn.zenrevik.player.database.entity.MusicListType;

import com.blankj.utilcode.util.ObjectUtils;
import com.trello.rxlifecycle2.android.FragmentEvent;

import java.util.List;

public class FavoritePresenterImpl<V extends FavoriteView> implements FavoritePresenter {

    /**
     * Receives every success and failure callback, and also supplies the lifecycle binding for
     * network calls.
     */
    private final FavoriteView view;

    public FavoritePresenterImpl(FavoriteView view) {
        this.view = view;
    }

    @Override
    public void showContentState() {

    }

    @Override
    public void favoriteOnline(String id) {
        // bindUntilEvent ends the request when the fragment's view is destroyed, so no callback
        // reaches a view that is gone.
        HttpManager.getInstance().subscribe2(HttpManager.getApiService()
                        .favMusic(id).compose(view.bindUntilEvent(FragmentEvent.DESTROY_VIEW)),
                new ApiObserver<FavDataBean>() {
                    @Override
                    public void onSuccess(FavDataBean response) {
                        view.onFavSuccess(id, response);
                    }

                    @Override
                    public void onError(ApiException exception) {
                        view.onFavFailed(id);
                    }
                });
    }

    @Override
    public void favorite(Music music) {
        // A null song is reported as a failure with the id "-1", because no mid exists to return.
        if (music == null) {
            view.onFavFailed("-1");
            return;
        }
        // Logged-in users favorite on the server; guests get a local row in the local favorites
        // list.
        if (UserManager.getInstance().isLoggedIn()) {
            favoriteOnline(String.valueOf(music.getMid()));
        } else {
            LocalMusicEntity localMusicEntity = MusicEntityMapper.toLocalMusicEntity(music);
            // Tags the entity with the local favorites list id and storage id 0 before it is
            // inserted.
            localMusicEntity.setUserid(MusicListType.LOCAL_FAV_LIST.getListid());
            localMusicEntity.setStorageId(0L);
            //异步操作数据库，如果之前点击过，先删除
            ThreadHelper.runAsync(() -> {
                // 之前存在，先删除
                List<LocalMusicEntity> check = DatabaseManager.getMusicEntityDao().queryRaw("where rid = ? and listid = ?",
                        String.valueOf(localMusicEntity.getMid()),
                        String.valueOf(MusicListType.LOCAL_FAV_LIST.getListid()));
                // Deletes the first matching row, so favoriting again replaces the earlier entry
                // instead of adding beside it.
                if (ObjectUtils.isNotEmpty(check)) {
                    DatabaseManager.getMusicEntityDao().delete(check.get(0));
                }
                // The insert result goes to the second lambda; a value above 0 counts as success.
                return DatabaseManager.getMusicEntityDao().insert(localMusicEntity);
            }, (value) -> {
                if (value > 0) {
                    FavDataBean favDataBean = new FavDataBean();
                    // Status 1 marks the song as favorited for the view; the unfavorite path uses
                    // 0.
                    favDataBean.setFavStatus(1);
                    view.onFavSuccess(music.getMid() + "", favDataBean);
                } else {
                    view.onFavFailed(music.getMid() + "");
                }
            });
        }
    }

    @Override
    public void unfavorite(String id) {
        // Mirrors favorite: the server for logged-in users, the local favorites list otherwise.
        if (UserManager.getInstance().isLoggedIn()) {
            HttpManager.getInstance().subscribe2(HttpManager.getApiService()
                            .unfavMusic(id).compose(view.bindUntilEvent(FragmentEvent.DESTROY_VIEW)),
                    new ApiObserver<FavDataBean>() {
                        @Override
                        public void onSuccess(FavDataBean response) {
                            view.onUnfavSuccess(id, response);
                        }

                        @Override
                        public void onError(ApiException exception) {
                            view.onUnfavFailed(id);
                        }
                    });
        } else {
            // The query and delete run in the background, and each result is posted to the UI
            // thread before the view is called.
            ThreadHelper.runInBackground(() -> {
                // id is matched against the rid column, so it must be the song's mid as a string,
                // the form favorite uses.
                List<LocalMusicEntity> check = DatabaseManager.getMusicEntityDao()
                        .queryRaw("where rid = ? and listid = ?", id,
                                String.valueOf(MusicListType.LOCAL_FAV_LIST.getListid()));
                // No local row counts as a failed unfavorite; only the first matching row is
                // deleted.
                if (ObjectUtils.isNotEmpty(check)) {
                    DatabaseManager.getMusicEntityDao().delete(check.get(0));
                    FavDataBean favDataBean = new FavDataBean();
                    favDataBean.setFavStatus(0);
                    ThreadHelper.runOnUiThread(() -> {
                        view.onUnfavSuccess(id, favDataBean);
                    });
                } else {
                    ThreadHelper.runOnUiThread(() -> {
                        view.onUnfavFailed(id);
                    });
                }
            });
        }
    }

    @Override
    public void showEmptyState() {

    }
}
