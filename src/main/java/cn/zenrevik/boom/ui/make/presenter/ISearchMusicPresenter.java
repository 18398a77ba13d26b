/*
 * Presenter contract for searching music by keyword, selecting a result by id, and refreshing.
 */
package cn.zenrevik.boom.ui.make.presenter;

import cn.zenrevik.common.base.BasePresenter;

public interface ISearchMusicPresenter extends BasePresenter {
    void selectMusic(String musicId);
    void search(String keyword);

    void refresh();
}
