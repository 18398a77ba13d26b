/*
 * Contract for loading search suggestions for a keyword typed so far.
 */
package cn.zenrevik.boom.ui.search.presenter;

import cn.zenrevik.common.base.ContentStateView;

public interface SearchKeywordPresenter extends ContentStateView {

    void loadKeywords(String keyword);
}
