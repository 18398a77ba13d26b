/*
 * Contract for showing a numbered page or reporting that page's failure.
 */
package cn.zenrevik.boom.ui.search.presenter;

import cn.zenrevik.common.base.ContentStateView;

public interface PagePresenter extends ContentStateView {

    void showPage(int page);

    void showPageError(int page);
}
