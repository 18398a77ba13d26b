/*
 * The count arrives as a string under "like", so it must be parsed before arithmetic; it is null
 * when absent.
 */
package cn.zenrevik.boom.http.bean.comment;

/**
 * A comment's like count (as text) after a like or unlike.
 */
public class PriseCommentResult {

    private String like;

    public String getLike() {
        return like;
    }

    public void setLike(String like) {
        this.like = like;
    }
}
