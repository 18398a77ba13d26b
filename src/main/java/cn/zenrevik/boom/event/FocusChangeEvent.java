/*
 * Immutable pair of a user id and an int relationship code, both fixed at construction; this class
 * attaches no meaning to the code's values.
 */
package cn.zenrevik.boom.event;

/**
 * 关注状态变化事件: the follow relationship with user uid changed to relationship.
 */
public class FocusChangeEvent {

    private String uid;
    private int relationship;

    public FocusChangeEvent(String uid, int relationship) {
        this.uid = uid;
        this.relationship = relationship;
    }

    public String getUid() {
        return uid;
    }

    public int getRelationship() {
        return relationship;
    }
}
