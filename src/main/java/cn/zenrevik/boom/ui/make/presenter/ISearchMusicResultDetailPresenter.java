/*
 * Loads or collects an item by rid, each with a variant that also takes a page number.
 */
package cn.zenrevik.boom.ui.make.presenter;

import cn.zenrevik.common.base.BasePresenter;

public interface ISearchMusicResultDetailPresenter extends BasePresenter {
    void loadDetail(String rid);

    void loadDetailPage(String rid, int page);

    void collectMusic(String rid);

    void collectMusicPage(String rid, int page);
}
