/*
 * Every default method only forwards, with the same arguments, to an inherited ShareDialogView
 * method. An implementer therefore supplies those inherited methods, and the picker's names
 * follow; this interface keeps no state.
 */
package cn.zenrevik.boom.ui.make.clip;

import cn.zenrevik.boom.ui.make.view.ShareDialogView;
import cn.zenrevik.player.bean.Music;

/**
 * Presenter of the music picker (ClipsMusicSearchFragment), under the names the screen calls:
 * hot songs, favourites, search tips, favourite/unfavourite a song. They hand on to the
 * ShareDialogView / FavoritePresenter members that MakeMusicPresenter implements.
 */
public interface IMakeMusicPresenter extends ShareDialogView {

    default void attach() {
        showEmptyState();
    }

    default void detach() {
        showContentState();
    }

    default void loadHotMusic() {
        onConfirm();
    }

    default void loadFavorites() {
        onCancel();
    }

    /**
     * The keyword goes through unchanged, including null or empty values.
     */
    default void loadRelatedWords(String keyword) {
        showShareLink(keyword);
    }

    default void favMusic(Music music) {
        favorite(music);
    }

    default void unfavMusic(String id) {
        unfavorite(id);
    }
}
