/*
 * Callbacks a user-center screen implements so its presenter can push profile data, follow state,
 * counters, loading visibility and request failures to it.
 */
package cn.zenrevik.boom.ui.mine;

import cn.zenrevik.boom.http.bean.user.UserInfo;
import cn.zenrevik.common.base.BaseView;

public interface IUserCenterView extends BaseView {

    void updateRelationship(int relationship);

    void showUserInfo(UserInfo userInfo);

    void setLoadingVisible(boolean visible);

    void onRequestFailed(int type);

    void updateFansCount(int count);

    void updateLikeCount(int count);

    void updateWorksCount(int count);
}
