/*
 * Contract for a search screen with three result sections: songs, artists and albums. Each section
 * has its own success method taking a result page and its own error method with no arguments, so a
 * failure in one section can be shown without touching the others.
 */
package cn.zenrevik.boom.ui.make.view2;

import cn.zenrevik.boom.http.bean.music.BaseSearchHttpResult;
import cn.zenrevik.boom.http.bean.music.SearchAlbumBean;
import cn.zenrevik.boom.http.bean.music.SearchArtistBean;
import cn.zenrevik.boom.http.bean.music.SearchMusicBean;
import cn.zenrevik.boom.ui.moredialog.view.FavoriteView;

public interface SearchResultView extends FavoriteView {

    void showMusicResult(BaseSearchHttpResult<SearchMusicBean> searchHttpResult);

    void showArtistResult(BaseSearchHttpResult<SearchArtistBean> artistHttpResult);

    void showAlbumResult(BaseSearchHttpResult<SearchAlbumBean> albumHttpResult);

    void showMusicError();

    void showArtistError();

    void showAlbumError();
}
