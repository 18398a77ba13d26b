/*
 * Contract that MakeMusicPresenter drives with hot songs, favourites, suggestion words and their
 * errors.
 */
package cn.zenrevik.boom.ui.make.view2;

import cn.zenrevik.boom.http.bean.BaseListData;
import cn.zenrevik.boom.http.exception.ApiException;
import cn.zenrevik.boom.ui.moredialog.view.FavoriteView;
import cn.zenrevik.player.bean.Music;

import java.util.List;

public interface MakeMusicView extends FavoriteView {

    void showRelatedWords(List<String> list);

    void showSearchErrorCode(int code);

    void showErrorCode(int code);

    /**
     * MakeMusicPresenter passes null here when no local favourites exist.
     */
    void showLoadError(ApiException e);

    void showHotMusic(BaseListData<Music> hotMusic);

    void showFavorites(BaseListData<Music> favoriteMusic);
}
