/*
 * Holds one comment whose getters are read-only, except for the like state, which setLike_num and
 * setIs_like update in place; reply nests another CommentInfo.
 */
package cn.zenrevik.player.bean;

/**
 * A comment on a clip: id, author (u_id, u_name, u_pic, avatar pendant), text (msg), the comment
 * it answers (reply), like count (like_num, as text) and whether the user likes it (is_like
 * "true"), kind (comment_type: "normal", or "hot" and the like for marked comments) and time
 * (seconds).
 */
public class CommentInfo {

    private String id;
    private String u_id;
    private String u_name;
    private String u_pic;
    private String pendant;
    private String msg;
    private CommentInfo reply;
    private String like_num;
    private String is_like;
    private String comment_type;
    /**
     * Seconds; getTimeMillis multiplies by 1000, so 90 becomes 90000.
     */
    private long time;

    public String getId() {
        return id;
    }

    public String getU_id() {
        return u_id;
    }

    public String getU_name() {
        return u_name;
    }

    public String getU_pic() {
        return u_pic;
    }

    public String getPendant() {
        return pendant;
    }

    public String getMsg() {
        return msg;
    }

    public CommentInfo getReply() {
        return reply;
    }

    public String getLike_num() {
        return like_num;
    }

    public void setLike_num(String like_num) {
        this.like_num = like_num;
    }

    public boolean isLike() {
        // Accepts "1" as well as "true"; null or any other value counts as not liked.
        return "true".equals(is_like) || "1".equals(is_like);
    }

    public void setIs_like(String is_like) {
        this.is_like = is_like;
    }

    public String getComment_type() {
        return comment_type;
    }

    /** A plain comment, not a marked one. */
    public boolean isNormal() {
        // Null, empty and "normal" all count as a plain comment; any other value is a marked one.
        return comment_type == null || comment_type.isEmpty() || "normal".equals(comment_type);
    }

    public long getTimeMillis() {
        // time is a long, so the product is computed in long arithmetic and large second counts do
        // not overflow int.
        return time * 1000;
    }
}
