/*
 * Holds one relationship lookup: the target user's id and the relationship code described on the
 * field.
 */
package cn.zenrevik.boom.http.bean.user;

/**
 * 用户关系
 */

public class RelationResult {

    // tar_id 目标人的用户id
    private String tar_id;
    // relationship int req_id跟 tar_id的关系 1，表示单向关注（req_id关注了target）；
    // 2，表示（tar_id关注了req_id）；3，表示互相关注
    private int relationship;

    public String getTar_id() {
        return tar_id;
    }

    public void setTar_id(String tarId) {
        this.tar_id = tarId;
    }

    /**
     * Returns 0 when the value was never set, and 0 is none of the documented codes.
     */
    public int getRelationship() {
        return relationship;
    }

    public void setRelationship(int relationship) {
        this.relationship = relationship;
    }
}
