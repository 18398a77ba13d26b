/*
 * Holds one system, recommend or new-help notification, which Gson reads from a message's content.
 * Fields are filled by name, and strings are null when missing. canJump checks the three target
 * fields to tell whether the message leads anywhere.
 */
package cn.zenrevik.boom.http.bean.message;

/**
 * Content of a system, recommend or new-help message: title, text, picture, category label and
 * colour (#RRGGBB), date (msgDate, seconds), kind (msgType) and what it opens: a web page (msgUrl),
 * a clip (prodId) or a topic (topicId).
 */
public class SystemMessage {

    private String msgType;
    private String msgTitle;
    private String msgIntro;
    private String msgPic;
    private String cateName;
    /**
     * A colour string such as "#FF8800", so it must be parsed before use, and it may be null.
     */
    private String cateColor;
    /**
     * Seconds, like HelpMessage.msgDate; 0 when missing.
     */
    private long msgDate;
    private String msgUrl;
    private String prodId;
    private String topicId;

    public String getMsgType() {
        return msgType;
    }

    public void setMsgType(String msgType) {
        this.msgType = msgType;
    }

    public String getMsgTitle() {
        return msgTitle;
    }

    public void setMsgTitle(String msgTitle) {
        this.msgTitle = msgTitle;
    }

    public String getMsgIntro() {
        return msgIntro;
    }

    public void setMsgIntro(String msgIntro) {
        this.msgIntro = msgIntro;
    }

    public String getMsgPic() {
        return msgPic;
    }

    public void setMsgPic(String msgPic) {
        this.msgPic = msgPic;
    }

    public String getCateName() {
        return cateName;
    }

    public void setCateName(String cateName) {
        this.cateName = cateName;
    }

    public String getCateColor() {
        return cateColor;
    }

    public void setCateColor(String cateColor) {
        this.cateColor = cateColor;
    }

    public long getMsgDate() {
        return msgDate;
    }

    public void setMsgDate(long msgDate) {
        this.msgDate = msgDate;
    }

    public String getMsgUrl() {
        return msgUrl;
    }

    public void setMsgUrl(String msgUrl) {
        this.msgUrl = msgUrl;
    }

    public String getProdId() {
        return prodId;
    }

    public void setProdId(String prodId) {
        this.prodId = prodId;
    }

    public String getTopicId() {
        return topicId;
    }

    public void setTopicId(String topicId) {
        this.topicId = topicId;
    }

    /** True when the message opens something (web page, clip or topic). */
    public boolean canJump() {
        // Example: msgUrl "" and prodId null but topicId "7" gives true; all three null or empty
        // gives false.
        return !isEmpty(msgUrl) || !isEmpty(prodId) || !isEmpty(topicId);
    }

    /**
     * Only null and length 0 count as empty, so a value of one space makes canJump true.
     */
    private static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }
}
