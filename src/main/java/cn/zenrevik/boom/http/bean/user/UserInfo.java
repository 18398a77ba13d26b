/*
 * Holds a user's profile as parsed from JSON, with fields absent from the answer left null or 0.
 * Its only logic is isFollowed, which reads the relationship code so callers need not compare the
 * numbers themselves.
 */
package cn.zenrevik.boom.http.bean.user;

/**
 * A user's profile: id, name, avatar, cover, intro, sex (1 male, 2 female), counts of fans,
 * followed users, likes (zan) and works, avatar pendant, and relationship with the current user (1
 * followed by me, 2 follows me, 3 both).
 */
public class UserInfo {

    private String uid;
    private String uname;
    private String img;
    private String cover;
    private String intro;
    private int sex;
    /**
     * The counts are ints and default to 0 when missing, so a missing count reads the same as a
     * real zero.
     */
    private int fans;
    private int follow;
    private int zan;
    private int workCount;
    private String pendant;
    /**
     * 3 carries both the 1 and the 2 meaning, which is why isFollowed accepts 1 and 3 and a mutual
     * follow still counts as followed.
     */
    private int relationship;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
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

    public int getFans() {
        return fans;
    }

    public void setFans(int fans) {
        this.fans = fans;
    }

    public int getFollow() {
        return follow;
    }

    public void setFollow(int follow) {
        this.follow = follow;
    }

    public int getZan() {
        return zan;
    }

    public void setZan(int zan) {
        this.zan = zan;
    }

    public int getWorkCount() {
        return workCount;
    }

    public void setWorkCount(int workCount) {
        this.workCount = workCount;
    }

    public String getPendant() {
        return pendant;
    }

    public void setPendant(String pendant) {
        this.pendant = pendant;
    }

    public int getRelationship() {
        return relationship;
    }

    public void setRelationship(int relationship) {
        this.relationship = relationship;
    }

    /** Followed by the current user: relationship 1 (one way) or 3 (both ways). */
    public boolean isFollowed() {
        // A user who only follows the current user (2) gives false, and so does a missing value
        // (0).
        return relationship == 1 || relationship == 3;
    }
}
