/*
 * Declares the callbacks a presenter uses to drive a play-list screen: the current song, per-song
 * progress and play URL, favorite and favorite-state results, the list itself, deletions, album
 * art and a loading indicator.
 */
package cn.zenrevik.boom.ui.musicplay.callback;

import cn.zenrevik.boom.http.bean.music.FavDataBean;
import cn.zenrevik.boom.http.bean.music.UrlBean;
import cn.zenrevik.boom.ui.moredialog.view.FavoriteView;
import cn.zenrevik.player.bean.Music;

import java.util.List;

public interface MusicPlayListView extends FavoriteView {

    void showCurrentMusic(Music music);

    void showProgress(String uuid, int progress);

    void showPlayUrl(String errInfo, UrlBean urlBean);

    void showFavorite(String errInfo, boolean isFavorite);

    void showPlayList(List<Music> playList);

    void showFavState(String uuid, FavDataBean favDataBean);

    void showDeleted(String uuid);

    void showAlbumPic(String uuid, String albumPic);

    void showLoading();

    void hideLoading();
}
