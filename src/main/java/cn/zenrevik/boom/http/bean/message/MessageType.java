/*
 * Pairs each message kind with its wire string; MessageDetail and UnReadMessageResult compare
 * incoming strings against getType.
 */
package cn.zenrevik.boom.http.bean.message;

/**
 * The kinds of message, with the type string the message list is requested and answered with.
 */
public enum MessageType {
    MESSAGE_TYPE_SYSTEM("system"),
    MESSAGE_TYPE_HELP("help"),
    /**
     * UnReadMessageResult keeps no count for this kind, so its unread count there is always 0.
     */
    MESSAGE_TYPE_NEW_HELP("newhelp"),
    MESSAGE_TYPE_PRISE("prise"),
    MESSAGE_TYPE_COMMENT("comment"),
    MESSAGE_TYPE_FOCUS("focus"),
    MESSAGE_TYPE_RECOMMEND("recommend");

    private final String type;

    MessageType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
