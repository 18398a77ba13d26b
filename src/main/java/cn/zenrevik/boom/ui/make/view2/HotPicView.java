/*
 * Contract for a screen that shows hot pictures and a count, and that also inherits the
 * LoadingCapable contract.
 */
package cn.zenrevik.boom.ui.make.view2;

import cn.zenrevik.boom.http.bean.HotPicBean;
import cn.zenrevik.common.base.LoadingCapable;

import java.util.List;

public interface HotPicView extends LoadingCapable {

    void showHotPics(List<HotPicBean> list);

    void showCount(int count);
}
