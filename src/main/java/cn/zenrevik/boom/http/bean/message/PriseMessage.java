/*
 * Holds one like notification, which Gson reads from a message's content when MessageDetail sees
 * type "prise". Fields are filled by name: strings are null and dateMills is 0 when a key is
 * missing.
 */
package cn.zenrevik.boom.http.bean.message;

/**
 * Content of a like message: who liked (userId, userName, userIcon) what (tarType "1" a comment,
 * "2" a clip; tarId, tarName, tarImgUrl), the liked comment's text and when (dateMills, ms).
 */
public class PriseMessage {

    private String title;
    private String userId;
    private String userName;
    private String userIcon;
    /**
     * A string compared with "1" or "2" by equals; a numeric JSON value is still read in as its
     * text.
     */
    private String tarType;
    /**
     * tarId, tarName and tarImgUrl describe a comment or a clip depending on tarType, so read them
     * together with it.
     */
    private String tarId;
    private String tarName;
    private String tarImgUrl;
    private String commentContent;
    /**
     * Milliseconds, unlike the msgDate seconds of HelpMessage and SystemMessage.
     */
    private long dateMills;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserIcon() {
        return userIcon;
    }

    public void setUserIcon(String userIcon) {
        this.userIcon = userIcon;
    }

    public String getTarType() {
        return tarType;
    }

    public void setTarType(String tarType) {
        this.tarType = tarType;
    }

    public String getTarId() {
        return tarId;
    }

    public void setTarId(String tarId) {
        this.tarId = tarId;
    }

    public String getTarName() {
        return tarName;
    }

    public void setTarName(String tarName) {
        this.tarName = tarName;
    }

    public String getTarImgUrl() {
        return tarImgUrl;
    }

    public void setTarImgUrl(String tarImgUrl) {
        this.tarImgUrl = tarImgUrl;
    }

    public String getCommentContent() {
        return commentContent;
    }

    public void setCommentContent(String commentContent) {
        this.commentContent = commentContent;
    }

    public long getDateMills() {
        return dateMills;
    }

    public void setDateMills(long dateMills) {
        this.dateMills = dateMills;
    }
}
