/*
 * The uid is set once in the constructor and only read back; nothing here changes it.
 */
package cn.zenrevik.common.event;

/**
 * Posted after the user logged out; carries the uid that was logged out.
 */
public class LogoutEvent {

    private String uid;

    public LogoutEvent(String uid) {
        this.uid = uid;
    }

    public String getUid() {
        return uid;
    }
}
