/*
 * Contract for favoriting and unfavoriting songs, either directly by id on the server or from a
 * Music object, plus the content-state hooks it inherits.
 */
package cn.zenrevik.boom.ui.moredialog.presenter;

import cn.zenrevik.common.base.ContentStateView;
import cn.zenrevik.player.bean.Music;

public interface FavoritePresenter extends ContentStateView {
    void favoriteOnline(String id);

    void favorite(Music music);

    void unfavorite(String id);
}
