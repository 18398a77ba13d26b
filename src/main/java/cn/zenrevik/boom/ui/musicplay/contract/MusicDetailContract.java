/*
 * Play-page presenter contract that adds video background, lyric and favorite-state loading to
 * FavoritePresenter.
 */
package cn.zenrevik.boom.ui.musicplay.contract;

import cn.zenrevik.boom.ui.moredialog.presenter.FavoritePresenter;

public interface MusicDetailContract extends FavoritePresenter {

    void loadVideoBg(String rid, boolean isFlash);

    void loadLyric(String musicPath);

    void checkFavorite(String rid);
}
