/*
 * Keeps the unread counts read by Gson and lets the client look them up and clear them by
 * MessageType string. Clearing changes only this object and lowers total by the cleared count.
 */
package cn.zenrevik.boom.http.bean.message;

/**
 * The user's unread-message counts: the total and one count per kind of message, named by the type
 * string of {@link MessageType} (prise, comment, focus, system, help, recommend).
 */
public class UnReadMessageResult {

    private int total;
    private int prise;
    private int comment;
    private int focus;
    private int system;
    private int help;
    private int recommend;

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    /** The unread count of one kind; 0 for a type it does not hold. */
    public int getCountWithType(String type) {
        // Strings are matched by equals, so null, "newhelp" or any other string returns 0.
        if (MessageType.MESSAGE_TYPE_PRISE.getType().equals(type)) {
            return prise;
        } else if (MessageType.MESSAGE_TYPE_COMMENT.getType().equals(type)) {
            return comment;
        } else if (MessageType.MESSAGE_TYPE_FOCUS.getType().equals(type)) {
            return focus;
        } else if (MessageType.MESSAGE_TYPE_SYSTEM.getType().equals(type)) {
            return system;
        } else if (MessageType.MESSAGE_TYPE_HELP.getType().equals(type)) {
            return help;
        } else if (MessageType.MESSAGE_TYPE_RECOMMEND.getType().equals(type)) {
            return recommend;
        }
        return 0;
    }

    /**
     * Marks one kind as read: its count goes to 0 and leaves the total. True when there was
     * something to clear, false when the kind had no unread message (or is unknown).
     */
    public boolean cleanCountWithType(String type) {
        int count = getCountWithType(type);
        // A zero count changes nothing, so total is lowered only for a kind that had unread
        // messages.
        if (count <= 0) {
            return false;
        }
        if (MessageType.MESSAGE_TYPE_PRISE.getType().equals(type)) {
            prise = 0;
        } else if (MessageType.MESSAGE_TYPE_COMMENT.getType().equals(type)) {
            comment = 0;
        } else if (MessageType.MESSAGE_TYPE_FOCUS.getType().equals(type)) {
            focus = 0;
        } else if (MessageType.MESSAGE_TYPE_SYSTEM.getType().equals(type)) {
            system = 0;
        } else if (MessageType.MESSAGE_TYPE_HELP.getType().equals(type)) {
            help = 0;
        } else {
            recommend = 0;
        }
        // Example: total 5 with prise 3 leaves prise 0 and total 2. With total 2 and prise 3, the
        // max keeps total at 0 rather than -1.
        total = Math.max(0, total - count);
        return true;
    }
}
