/*
 * Filled by Gson from the author object of a card or comment; uid, name and head are null when
 * missing.
 */
package cn.zenrevik.boom.http.bean.card;

/**
 * The author of a card or card comment: user id, name, avatar (head) and relationship with the
 * current user (1 followed by me, 2 follows me, 3 both).
 */
public class CardPersonalInfo {

    private String uid;
    private String name;
    private String head;
    /**
     * An int code. A missing value reads as 0, which matches none of 1, 2 or 3.
     */
    private int relationship;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getHead() {
        return head;
    }

    public void setHead(String head) {
        this.head = head;
    }

    public int getRelationship() {
        return relationship;
    }

    public void setRelationship(int relationship) {
        this.relationship = relationship;
    }
}
