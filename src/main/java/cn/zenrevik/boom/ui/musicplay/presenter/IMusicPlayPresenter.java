/*
 * Declares the presenter actions for the music play screen; each takes a song rid or phrase id and
 * returns nothing.
 */
package cn.zenrevik.boom.ui.musicplay.presenter;

import cn.zenrevik.common.base.BasePresenter;

public interface IMusicPlayPresenter extends BasePresenter {

    void loadMusicInfo(String rid);

    void loadCover(String rid);

    void loadLyrics(String rid);

    void addFavorite(String phraseId);

    void removeFavorite(String phraseId);

    void toggleFavorite(String phraseId);

    void checkPhrase(String rid);

}
