/*
 * Follow toggle tied to one user id. A click sends a follow or unfollow request based on the
 * current relationship code, and the server's reply sets the new code, label and checked state.
 * Signed-out users go to the login screen instead. setUid must be called before a click, because
 * the request uses the stored uid. Only server replies notify the OnStateChangeListener.
 */
package cn.zenrevik.boom.ui.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatCheckedTextView;
import android.util.AttributeSet;

import cn.zenrevik.boom.user.UserManager;
import cn.zenrevik.boom.util.TypeUtils;
import cn.zenrevik.boom.http.bean.BaseHttpResult;
import cn.zenrevik.boom.http.bean.user.UserFocusBean;
import cn.zenrevik.boom.http.exception.ApiException;
import cn.zenrevik.boom.http.ApiObserver;
import cn.zenrevik.boom.http.HttpManager;
import cn.zenrevik.boom.ui.login.LoginActivity;

import com.blankj.utilcode.util.ToastUtils;

import io.reactivex.Observable;

public class FocusButton extends AppCompatCheckedTextView {
    private OnStateChangeListener stateChangeListener;
    private int relationship; // 当前关系
    private String uid; //用户id

    public FocusButton(Context context) {
        super(context);
        initClick(context);
    }

    public FocusButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initClick(context);
    }

    public FocusButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initClick(context);
    }

    public interface OnStateChangeListener {
        void onStateChanged(String uid, int stateType); //stateType 是 关注类型
    }

    public void setStateChangeListener(OnStateChangeListener listener) {
        this.stateChangeListener = listener;
    }

    /**
     * The same TypeUtils test sets the checked state, so a checked button sends unfollow and an
     * unchecked one sends follow.
     */
    private void initClick(Context context) {
        setOnClickListener(v -> {
            if (UserManager.getInstance().isLoggedOut()) {
                LoginActivity.start(context);
                return;
            }
            if (TypeUtils.isSupportedType(relationship)) {
                //是关注状态
                unfollow(uid);
            } else {
                follow(uid);
            }
        });
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public int getRelationship() {
        return relationship;
    }

    /**
     * Display-only update for binding data: isChange is false, so the listener is not told.
     */
    public void setRelationship(int relationship) {
        updateRelationship(relationship, false);
    }

    /**
     * Codes 0 and 2 share the plain follow label, 1 shows followed and 3 shows mutual. Any other
     * code keeps the old text, although the checked state still updates.
     */
    private void updateRelationship(int relationship, boolean isChange) {
        this.relationship = relationship;
        setChecked(TypeUtils.isSupportedType(this.relationship));
        if (relationship == 0) {//未关注
            setText("关注");
        } else if (relationship == 1) {
            setText("已关注");
        } else if (relationship == 2) {
            setText("关注");
        } else if (relationship == 3) {//互关
            setText("相互关注");
        }
        if (isChange && stateChangeListener != null) {
            stateChangeListener.onStateChanged(uid, this.relationship);
        }
    }

    //关注
    public void follow(String uid) {
        // On success, the relationship code in the reply replaces the local one and is reported to
        // the listener. An API error only shows a toast and leaves the button unchanged.
        Observable<BaseHttpResult<UserFocusBean>> followObservable = HttpManager.getApiService().followUser(uid);
        HttpManager.getInstance().subscribe2(followObservable, new ApiObserver() {
            @Override
            public void onNext(Object o) {
                handleResult((UserFocusBean) o);
            }

            public void handleResult(UserFocusBean result) {
                updateRelationship(result.getRelationship(), true);
            }

            @Override
            public void onApiError(ApiException e) {
                ToastUtils.showShort("关注失败");
            }
        });
    }

    //取消关注
    public void unfollow(String singerId) {
        // Same flow as follow, using the unfollow endpoint and its own failure toast.
        Observable<BaseHttpResult<UserFocusBean>> unfollowObservable = HttpManager.getApiService().unfollowUser(singerId);
        HttpManager.getInstance().subscribe2(unfollowObservable, new ApiObserver() {
            @Override
            public void onNext(Object o) {
                handleResult((UserFocusBean) o);
            }

            public void handleResult(UserFocusBean result) {
                updateRelationship(result.getRelationship(), true);
            }

            @Override
            public void onApiError(ApiException e) {
                ToastUtils.showShort("取消关注失败");
            }
        });
    }
}
