/*
 * Callbacks the favorite presenter uses to report each favorite or unfavorite outcome, always with
 * the song id string it acted on and, on success, the returned status data.
 */
package cn.zenrevik.boom.ui.moredialog.view;

import cn.zenrevik.boom.http.bean.music.FavDataBean;
import cn.zenrevik.common.base.LoadingCapable;

public interface FavoriteView extends LoadingCapable {

    void onUnfavSuccess(String id, FavDataBean response);

    void onFavSuccess(String id, FavDataBean response);

    void onFavFailed(String id);

    void onUnfavFailed(String id);

}
