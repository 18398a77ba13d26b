/*
 * Declares the callbacks a presenter uses to drive a playing screen: the play URL, per-song
 * progress in milliseconds, lyric-path results, favorite state and a loading indicator.
 */
package cn.zenrevik.boom.ui.musicplay.callback;

import cn.zenrevik.boom.http.bean.music.FavDataBean;
import cn.zenrevik.boom.http.bean.music.UrlBean;
import cn.zenrevik.boom.ui.moredialog.view.FavoriteView;

public interface MusicPlayView extends FavoriteView {

    void showPlayUrl(UrlBean urlBean);

    void showProgress(String uuid, int progressMills);

    void showLyricPath(String errorInfo, String uuid);

    void showFavState(String uuid, FavDataBean favDataBean);

    void showLoading();

    void hideLoading();
}
