/*
 * Sends user-profile and follow/unfollow requests through the shared Retrofit client and hands
 * each successful result to the bound view. Every request is bound to the view's DESTROY_VIEW
 * event, so it is dropped once the fragment's view is gone, and results are also skipped after
 * unsubscribe has cleared the view. Follow and unfollow report failure with a short toast; profile
 * loading reports nothing.
 */
package cn.zenrevik.boom.ui.mine;

import android.text.TextUtils;

import cn.zenrevik.boom.http.CustomObserver;
import cn.zenrevik.boom.http.RetrofitClient;
import cn.zenrevik.boom.http.bean.BaseHttpResult;
import cn.zenrevik.boom.http.bean.user.UserFocusBean;
import cn.zenrevik.boom.http.bean.user.UserInfo;
import cn.zenrevik.boom.http.exception.ApiException;
import cn.zenrevik.boom.manager.UserInfoManager;
import cn.zenrevik.common.base.BasePresenter;

import com.blankj.utilcode.util.ToastUtils;
import com.trello.rxlifecycle2.android.FragmentEvent;

import io.reactivex.Observable;

public class UserCenterPresenter implements BasePresenter {

    /**
     * Set once in the constructor and nulled by unsubscribe; each callback checks it before use.
     */
    private IUserCenterView view;

    public UserCenterPresenter(IUserCenterView view) {
        this.view = view;
    }

    public void loadUserInfo(String userId) {
        // Skips the request only when the id is empty and nobody is logged in; an empty id with a
        // logged-in user is still sent.
        if (TextUtils.isEmpty(userId) && !UserInfoManager.getInstance().isLoggedIn()) {
            return;
        }

        Observable<BaseHttpResult<UserInfo>> observable = RetrofitClient.getApiService().getUserInfo(userId)
                .compose(view.bindUntilEvent(FragmentEvent.DESTROY_VIEW));

        RetrofitClient.getInstance().request(observable, new CustomObserver<UserInfo>() {
            @Override
            public void handle(UserInfo userInfo) {
                if (view != null) {
                    view.showUserInfo(userInfo);
                }
            }

            @Override
            public void onFailure(ApiException e) {
            }

        });
    }

    public void followUser(String userId) {
        Observable<BaseHttpResult<UserFocusBean>> observable = RetrofitClient.getApiService().followUser(userId)
                .compose(view.bindUntilEvent(FragmentEvent.DESTROY_VIEW));

        RetrofitClient.getInstance().request(observable, new CustomObserver<UserFocusBean>() {
            @Override
            public void handle(UserFocusBean userFocusBean) {
                if (view != null) {
                    // Both follow and unfollow refresh the screen from the relationship value the
                    // server returns, not from the action taken.
                    view.updateRelationship(userFocusBean.getRelationship());
                }
            }

            @Override
            public void onFailure(ApiException e) {
                ToastUtils.showShort("关注失败");
            }
        });
    }

    public void unfollowUser(String userId) {
        Observable<BaseHttpResult<UserFocusBean>> observable = RetrofitClient.getApiService().unfollowUser(userId)
                .compose(view.bindUntilEvent(FragmentEvent.DESTROY_VIEW));

        RetrofitClient.getInstance().request(observable, new CustomObserver<UserFocusBean>() {
            @Override
            public void handle(UserFocusBean userFocusBean) {
                if (view != null) {
                    view.updateRelationship(userFocusBean.getRelationship());
                }
            }

            @Override
            public void onFailure(ApiException e) {
                ToastUtils.showShort("取消关注失败");
            }
        });
    }

    @Override
    public void subscribe() {

    }

    @Override
    public void unsubscribe() {
        // With the view gone, any response that arrives later becomes a no-op in the handlers.
        view = null;
    }
}
