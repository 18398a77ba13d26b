/*
 * Receives one page of music search results from SearchMusicPresenter, or a bare error signal when
 * the request fails or the reply reports no success.
 */
package cn.zenrevik.boom.ui.make.view2;

import cn.zenrevik.boom.http.bean.music.BaseSearchHttpResult;
import cn.zenrevik.boom.http.bean.music.SearchMusicBean;
import cn.zenrevik.boom.ui.moredialog.view.FavoriteView;

public interface SearchMusicView extends FavoriteView {

    void showSearchMusic(BaseSearchHttpResult<SearchMusicBean> result);

    void showSearchError();
}
