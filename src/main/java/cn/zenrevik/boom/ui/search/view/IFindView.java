/*
 * Declares the callbacks for a find screen: the loaded topic result, plus server, auth and load
 * error states.
 */
package cn.zenrevik.boom.ui.search.view;

import cn.zenrevik.boom.http.bean.FindTopicResult;
import cn.zenrevik.common.base.BaseView;

public interface IFindView extends BaseView {

    void showFindResult(FindTopicResult findTopicResult);

    void showServerError();

    void showAuthError();

    void showLoadError();
}
