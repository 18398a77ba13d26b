/*
 * Holds the signed-in account and persists it: toString writes every field with Gson and fromJson
 * reads that string back. The stored form is therefore just this class's field names, so renaming
 * a field stops older stored strings from filling it. loginType is saved only if it was set before
 * toString is called.
 */
package cn.zenrevik.boom.http.bean.user;

import com.google.gson.Gson;

/**
 * The signed-in user as sign-in answers it and as it is kept on the device (JSON through toString /
 * fromJson): id and session id (uid, sid), name, avatar, cover, intro, sex (1 male, 2 female),
 * birthday (birth, seconds), bound mobile, password set (is_pwd 1), registration time (reg_time),
 * whether the user is new and whether the name passed the check, and how the user signed in
 * (loginType, set on the device).
 */
public class LoginInfo {

    /**
     * Values for loginType; 0, the default of a new or parsed bean, is none of them.
     */
    public static final int LOGIN_SINA = 1;
    public static final int LOGIN_WX = 2;
    public static final int LOGIN_QQ = 3;
    public static final int LOGIN_SMS = 4;
    /** Mobile number and password. */
    public static final int LOGIN_NP = 5;

    private String uid;
    private String sid;
    private String uname;
    private String img;
    private String cover;
    private String intro;
    private int sex;
    /**
     * Seconds, so it must be multiplied by 1000 before Date or Calendar take it as milliseconds.
     */
    private long birth;
    private String mobile;
    /**
     * 1 means a password is set; there is no boolean getter, so callers compare the int.
     */
    private int is_pwd;
    private String reg_time;
    /**
     * Gson matches the JSON key isNewUser to this field name; the setNewUser / isNewUser accessors
     * play no part in parsing.
     */
    private boolean isNewUser;
    private boolean nameCheckPass;
    private int loginType;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public String getUname() {
        return uname;
    }

    public void setUname(String uname) {
        this.uname = uname;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public long getBirth() {
        return birth;
    }

    public void setBirth(long birth) {
        this.birth = birth;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public int getIs_pwd() {
        return is_pwd;
    }

    public void setIs_pwd(int is_pwd) {
        this.is_pwd = is_pwd;
    }

    public String getReg_time() {
        return reg_time;
    }

    public void setReg_time(String reg_time) {
        this.reg_time = reg_time;
    }

    public boolean isNewUser() {
        return isNewUser;
    }

    public void setNewUser(boolean isNewUser) {
        this.isNewUser = isNewUser;
    }

    public boolean isNameCheckPass() {
        return nameCheckPass;
    }

    public void setNameCheckPass(boolean nameCheckPass) {
        this.nameCheckPass = nameCheckPass;
    }

    public int getLoginType() {
        return loginType;
    }

    public void setLoginType(int loginType) {
        this.loginType = loginType;
    }

    public static LoginInfo fromJson(String json) {
        // Gson returns null for null or empty text and throws JsonSyntaxException for malformed
        // text; nothing here catches it, unlike UrlBean.fromJson.
        return new Gson().fromJson(json, LoginInfo.class);
    }

    @Override
    public String toString() {
        // Gives the same JSON that fromJson reads, so anything that prints this object, string
        // concatenation included, gets the full JSON.
        return new Gson().toJson(this);
    }
}
