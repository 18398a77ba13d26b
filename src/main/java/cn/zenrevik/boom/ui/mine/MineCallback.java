/*
 * Callback set a parent screen implements, extending FilterCallback, so child lists can report
 * user info, work, liked and message counts, empty-view visibility, tab index and back navigation.
 */
package cn.zenrevik.boom.ui.mine;

import cn.zenrevik.boom.http.bean.user.UserInfo;
import cn.zenrevik.boom.ui.mine.view.FilterCallback;

/**
 * 我的UI回调
 */
public interface MineCallback extends FilterCallback {
    void setTabIndex(int index);

    void setEmptyVisibility(int visible);

    /** 修改用户信息 */
    void setUserInfo(UserInfo userInfo);

    void toggleBackNavigation(boolean show);

    /** 设置自己发布的作品总数 */
    void setWorksCount(int count);

    /** 设置喜欢的作品总数 */
    void setCollectCount(int total);

    void setMessageCount(int count);

}
