/*
 * Holds one comment notification, which Gson reads from a message's content when MessageDetail
 * sees type "comment". Every field is plain data filled by name: strings are null and dateMills is
 * 0 when a key is missing.
 */
package cn.zenrevik.boom.http.bean.message;

/**
 * Content of a comment message: the comment (commentId, commentContent, by
 * commentUserId/Name/Icon), the comment it replies to (replyCommentContent), its target (tarType
 * "3" a reply to a comment, "4" a comment on a clip; tarId, tarName, tarImgUrl) and when
 * (dateMills, ms).
 */
public class CommentMessage {

    private String commentId;
    private String commentContent;
    private String commentUserId;
    private String commentUserName;
    private String commentUserIcon;
    private String replyCommentContent;
    /**
     * A string, so compare it with "3" or "4" by equals. A number in the JSON is still read into
     * it as its text by Gson.
     */
    private String tarType;
    /**
     * tarId, tarName and tarImgUrl describe a comment or a clip depending on tarType, so read them
     * together with it.
     */
    private String tarId;
    private String tarName;
    private String tarImgUrl;
    /**
     * Milliseconds, while HelpMessage and SystemMessage keep msgDate in seconds, so the two need
     * different conversions before building a time.
     */
    private long dateMills;

    public String getCommentId() {
        return commentId;
    }

    public void setCommentId(String commentId) {
        this.commentId = commentId;
    }

    public String getCommentContent() {
        return commentContent;
    }

    public void setCommentContent(String commentContent) {
        this.commentContent = commentContent;
    }

    public String getCommentUserId() {
        return commentUserId;
    }

    public void setCommentUserId(String commentUserId) {
        this.commentUserId = commentUserId;
    }

    public String getCommentUserName() {
        return commentUserName;
    }

    public void setCommentUserName(String commentUserName) {
        this.commentUserName = commentUserName;
    }

    public String getCommentUserIcon() {
        return commentUserIcon;
    }

    public void setCommentUserIcon(String commentUserIcon) {
        this.commentUserIcon = commentUserIcon;
    }

    public String getReplyCommentContent() {
        return replyCommentContent;
    }

    public void setReplyCommentContent(String replyCommentContent) {
        this.replyCommentContent = replyCommentContent;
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

    public long getDateMills() {
        return dateMills;
    }

    public void setDateMills(long dateMills) {
        this.dateMills = dateMills;
    }
}
