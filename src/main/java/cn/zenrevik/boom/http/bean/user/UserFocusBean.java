/*
 * Wraps a relationship code and answers whether the user counts as followed.
 */
package cn.zenrevik.boom.http.bean.user;

/**
 * 是否已关注
 */

public class UserFocusBean {

    private int relationship;

    public boolean isFollowed(){
        // Only codes 1 and 3 count as followed. Code 2, 0 or any other value returns false.
        return relationship == 1 || relationship == 3;
    }

    public void setRelationship(int relationship) {
        this.relationship = relationship;
    }

    public int getRelationship() {
        return relationship;
    }
}
