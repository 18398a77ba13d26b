/* Stand-in for socialsdk (com.elbbbird.android.socialsdk), the QQ / WeChat / Weibo sign-in and share
   SDK, not served by any registry: only the members this app calls, written from its callers. */
package com.elbbbird.android.socialsdk.otto;

/**
 * Outcome of a share, posted on the default EventBus. Type 0 success, 1 failure, 2 cancelled;
 * platform is the share scene's type (1 Weibo, 2 WeChat, 3 WeChat timeline, 4 QQ, 5 QZone).
 */
public class ShareBusEvent {

    public static final int TYPE_SUCCESS = 0;
    public static final int TYPE_FAILURE = 1;
    public static final int TYPE_CANCEL = 2;

    private final int type;
    private final int platform;
    private final Exception exception;

    public ShareBusEvent(int type, int platform, Exception exception) {
        this.type = type;
        this.platform = platform;
        this.exception = exception;
    }

    public int getType() {
        return type;
    }

    public int getPlatform() {
        return platform;
    }

    public Exception getException() {
        return exception;
    }
}
