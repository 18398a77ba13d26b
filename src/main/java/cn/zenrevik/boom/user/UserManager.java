package cn.zenrevik.boom.user;

import cn.zenrevik.boom.http.bean.user.LoginInfo;
import cn.zenrevik.boom.manager.UserInfoManager;

/**
 * The sign-in state as the Java screens reach it (login pages, user centre, clips, push). It keeps
 * no state of its own: every call reads or writes the one stored login of
 * {@link UserInfoManager}, so a login saved here is the login the Kotlin pages and the HTTP
 * interceptor see. The LoginEvent/LogoutEvent are posted by the callers, after the state changed.
 */
public class UserManager {

    private static final UserManager instance = new UserManager();

    public static UserManager getInstance() {
        return instance;
    }

    private UserManager() {
    }

    private UserInfoManager store() {
        return UserInfoManager.getInstance();
    }

    /** Saves (and persists) the login the server answered. */
    public void setLoginInfo(LoginInfo loginInfo) {
        store().setLoginInfo(loginInfo);
    }

    /** Never null; an empty object when logged out. */
    public LoginInfo getLoginInfo() {
        return store().getLoginInfo();
    }

    public boolean isLoggedIn() {
        return store().isLoggedIn();
    }

    public boolean isLoggedOut() {
        return store().isLoggedOut();
    }

    public boolean isMobileBound() {
        return store().isMobileBound();
    }

    /** The uid, or an empty string when logged out. */
    public String getUid2() {
        return store().getUid2();
    }

    public boolean isCurrentUser(String uid) {
        return store().isCurrentUser(uid);
    }

    /** A new avatar (img) or cover; null or empty keeps the old one. */
    public void updateImages(String img, String cover) {
        store().updateImages(img, cover);
    }
}
