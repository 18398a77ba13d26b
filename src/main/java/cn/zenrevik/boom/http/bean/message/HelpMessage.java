/*
 * Holds one help notification, which Gson reads from a message's content when MessageDetail sees
 * type "help". Fields are filled by name and left null or 0 when missing.
 */
package cn.zenrevik.boom.http.bean.message;

/**
 * Content of a help message (type 8 a reply to the user's feedback): title, intro, the feedback and
 * its reply, the clip and comment it is about, date (msgDate, seconds).
 */
public class HelpMessage {

    /**
     * An int code compared as a number, unlike the string tarType fields of CommentMessage and
     * PriseMessage; a missing type reads as 0.
     */
    private int type;
    private String title;
    private String intro;
    private String feedback;
    private String reply;
    private String videoId;
    private String commentId;
    /**
     * Seconds, so multiply by 1000 wherever milliseconds are expected; for example, 60 becomes
     * 60000.
     */
    private long msgDate;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public String getFeedback() {
        return feedback;
    }

    public void setFeedback(String feedback) {
        this.feedback = feedback;
    }

    public String getReply() {
        return reply;
    }

    public void setReply(String reply) {
        this.reply = reply;
    }

    public String getVideoId() {
        return videoId;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public String getCommentId() {
        return commentId;
    }

    public void setCommentId(String commentId) {
        this.commentId = commentId;
    }

    public long getMsgDate() {
        return msgDate;
    }

    public void setMsgDate(long msgDate) {
        this.msgDate = msgDate;
    }
}
