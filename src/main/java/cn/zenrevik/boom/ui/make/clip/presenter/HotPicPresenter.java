/*
 * Requests the hot-picture list through HttpManager and reports the result to a HotPicView from
 * the view2 package. A response that carries a list goes to showHotPics. A null response or null
 * list is reported through showCount with -1, and an API error is reported through showCount with
 * its error code.
 */
package cn.zenrevik.boom.ui.make.clip.presenter;

import cn.zenrevik.boom.http.ApiObserver;
import cn.zenrevik.boom.http.HttpManager;
import cn.zenrevik.boom.http.bean.BaseListData;
import cn.zenrevik.boom.http.bean.HotPicBean;
import cn.zenrevik.boom.http.exception.ApiException;
import cn.zenrevik.boom.ui.make.presenter.IHotPicPresenter;

/**
 * Loads hot pictures and reports them to a view2 HotPicView.
 */
public class HotPicPresenter implements IHotPicPresenter {
    private final cn.zenrevik.boom.ui.make.view2.HotPicView view;

    public HotPicPresenter(cn.zenrevik.boom.ui.make.view2.HotPicView view) {
        this.view = view;
    }

    @Override
    public void loadHotPics() {
        HttpManager.getInstance().subscribe2(HttpManager.getApiService().getHotPics(), new ApiObserver() {
            @Override
            public void onNext(Object o) {
                // The observer delivers an untyped Object, which is cast to
                // BaseListData<HotPicBean> before it is handled.
                onHotPicsLoaded((BaseListData<HotPicBean>) o);
            }

            public void onHotPicsLoaded(BaseListData<HotPicBean> hotPicBaseListData) {
                if (hotPicBaseListData == null || hotPicBaseListData.getList() == null) {
                    view.showCount(-1);
                    return;
                }
                view.showHotPics(hotPicBaseListData.getList());
            }

            @Override
            public void onError(ApiException apiEx) {
                // The API error code goes through showCount, the same call used for the -1
                // empty-response signal.
                view.showCount(apiEx.getCode());
            }
        });
    }

    @Override
    public void showEmptyState() {

    }

    @Override
    public void showContentState() {

    }
}
