/*
 * Keyword search and result selection, each with a paged form; loadMoreResults takes both keyword
 * and page.
 */
package cn.zenrevik.boom.ui.make.presenter;

import cn.zenrevik.common.base.BasePresenter;

public interface ISearchMusicResultPagePresenter extends BasePresenter {
    void selectResult(String id);
    void selectResultPage(String rid, int page);
    void search(String keyword);
    void searchPage(String keyword, int page);
    void loadMoreResults(String keyword, int page);
}
