/*
 * Holds the signed-in user's profile and an install-wide identifier, persisting both through
 * SPUtils under the keys "userInfo" and "uuid". The single instance is created lazily under a
 * class lock. Its constructor loads the stored uuid, or generates and saves a random one, and
 * restores any stored LoginInfo through fromJson. Each mutating method edits the in-memory
 * LoginInfo and then rewrites the whole object, in its toString form, back to "userInfo". Login
 * state is derived from a non-empty uid, and getLoginInfo substitutes an empty LoginInfo rather
 * than returning null.
 */
package cn.zenrevik.boom.manager;

import android.text.TextUtils;

import cn.zenrevik.boom.http.bean.user.LoginInfo;

import com.blankj.utilcode.util.SPUtils;

import java.util.UUID;

public class UserInfoManager {

    private static UserInfoManager instance;
    private LoginInfo loginInfo;
    /**
     * Captured once in the constructor, so it stays the same for the life of the singleton.
     */
    private String nanoTimestamp;
    private String uuid;

    public static UserInfoManager getInstance() {
        synchronized (UserInfoManager.class) {
            if (instance == null) {
                instance = new UserInfoManager();
            }
        }
        return instance;
    }

    private UserInfoManager() {
        // A missing or empty stored uuid triggers a new random one, which is saved so later
        // launches reuse it.
        String uuid = SPUtils.getInstance().getString("uuid");
        if (TextUtils.isEmpty(uuid)) {
            uuid = UUID.randomUUID().toString();
            SPUtils.getInstance().put("uuid", uuid);
        }
        if (SPUtils.getInstance().contains("userInfo")) {
            loginInfo = LoginInfo.fromJson(SPUtils.getInstance().getString("userInfo"));
        }
        this.uuid = uuid;
        nanoTimestamp = String.valueOf(System.nanoTime());
    }

    public void setLoginInfo(LoginInfo loginInfo) {
        this.loginInfo = loginInfo;
        // Stores the object's toString output, which the constructor reads back with
        // LoginInfo.fromJson.
        SPUtils.getInstance().put("userInfo", this.loginInfo.toString());
    }

    public void updateUserInfo(String uname, String intro, String img, Long birth, Integer sex) {
        // Goes through getLoginInfo, so an update while logged out edits and persists a blank
        // LoginInfo.
        LoginInfo loginInfo = getLoginInfo();
        if (!TextUtils.isEmpty(uname)) {
            loginInfo.setUname(uname);
        }
        // Unlike the other fields, intro is always overwritten, even with null or an empty string.
        loginInfo.setIntro(intro);
        if (!TextUtils.isEmpty(img)) {
            loginInfo.setImg(img);
        }
        if (birth != null) {
            loginInfo.setBirth(birth);
        }
        if (sex != null) {
            loginInfo.setSex(sex);
        }
        SPUtils.getInstance().put("userInfo", loginInfo.toString());
    }

    /**
     * Profile edit saved on the server: the same rules as updateUserInfo, with the images left
     * as they are (they change through updateImages).
     */
    public void updateProfile(String uname, String intro, Long birth, Integer sex) {
        updateUserInfo(uname, intro, null, birth, sex);
    }

    /**
     * An uploaded avatar (img) or cover; an empty or null argument keeps the old value.
     */
    public void updateImages(String img, String cover) {
        LoginInfo loginInfo = getLoginInfo();
        if (!TextUtils.isEmpty(img)) {
            loginInfo.setImg(img);
        }
        if (!TextUtils.isEmpty(cover)) {
            loginInfo.setCover(cover);
        }
        SPUtils.getInstance().put("userInfo", loginInfo.toString());
    }

    public void logout() {
        // Clears both memory and storage; later getters then see a fresh empty LoginInfo.
        loginInfo = null;
        SPUtils.getInstance().remove("userInfo");
    }

    public boolean isLoggedIn() {
        return !TextUtils.isEmpty(getUid());
    }

    public boolean isLoggedOut() {
        return !isLoggedIn();
    }

    public LoginInfo getLoginInfo() {
        // Lazily substitutes an empty object, so callers such as getUid never receive a null
        // LoginInfo.
        if (loginInfo == null) {
            loginInfo = new LoginInfo();
        }
        return loginInfo;
    }

    public boolean isMobileBound() {
        return !TextUtils.isEmpty(getLoginInfo().getMobile());
    }

    public String getUid() {
        return getLoginInfo().getUid();
    }

    public String getSid() {
        return getLoginInfo().getSid();
    }

    /** The uid, or an empty string (never null) when logged out. */
    public String getUid2() {
        String uid = getUid();
        return uid == null ? "" : uid;
    }

    /** The session id, or an empty string (never null) when logged out. */
    public String getSid2() {
        String sid = getSid();
        return sid == null ? "" : sid;
    }

    public String getNanoTimestamp() {
        return nanoTimestamp;
    }

    public String getUuid() {
        return uuid;
    }

    public boolean isSameUid(String uid) {
        // An empty local uid never matches, so a logged-out state with uid "" compared to "" gives
        // false.
        return !TextUtils.isEmpty(getUid()) && TextUtils.equals(getUid(), uid);
    }

    /** Whether uid is the logged-in user's, by the rule of isSameUid. */
    public boolean isCurrentUser(String uid) {
        return isSameUid(uid);
    }

}
