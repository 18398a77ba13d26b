/*
 * Holds one user of a follow list or follow message as plain fields parsed from JSON, with no
 * logic of its own. Because msgDate is in seconds, it must be multiplied by 1000 before Java's
 * millisecond time APIs take it. relationship holds the raw code, with no helper like UserInfo's
 * isFollowed.
 */
package cn.zenrevik.boom.http.bean.user;

/**
 * A user in a following or followers list, or the content of a follow message: id, name, avatar,
 * avatar pendant, date (msgDate, seconds) and relationship (1 followed by me, 2 follows me, 3
 * both).
 */
public class FriendUserInfo {

    private String userId;
    private String uname;
    private String img;
    private String pendant;
    private long msgDate;
    /**
     * 0 when the key is absent, which matches none of the three codes.
     */
    private int relationship;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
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

    public String getPendant() {
        return pendant;
    }

    public void setPendant(String pendant) {
        this.pendant = pendant;
    }

    public long getMsgDate() {
        return msgDate;
    }

    public void setMsgDate(long msgDate) {
        this.msgDate = msgDate;
    }

    public int getRelationship() {
        return relationship;
    }

    public void setRelationship(int relationship) {
        this.relationship = relationship;
    }
}
