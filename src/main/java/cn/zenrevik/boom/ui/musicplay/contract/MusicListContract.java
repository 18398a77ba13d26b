package cn.zenrevik.boom.ui.musicplay.contract;

import cn.zenrevik.boom.ui.moredialog.presenter.FavoritePresenter;

public interface MusicListContract extends FavoritePresenter{

    void checkHasPhrase(final String rid);

    void loadMusicInfo(final String rid);
    void loadMusicList();
    void loadVideoBg(String rid, boolean isFlash);
    void cancelFavorite(String rid);

    void checkFavorite(String rid);

    /** Looks up the song's album picture, for a song whose video background could not be had. */
    void loadAlbumPic(String rid);
}
