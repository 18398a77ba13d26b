/* Stand-in for socialsdk (com.elbbbird.android.socialsdk), the QQ / WeChat / Weibo sign-in and share
   SDK, not served by any registry: only the members this app calls, written from its callers. */
package com.elbbbird.android.socialsdk.otto;

import com.elbbbird.android.socialsdk.model.SocialToken;

/**
 * Outcome of a sign-in, posted on the default EventBus. Type 0 success, 1 failure, 2 cancelled;
 * platform 1 Weibo, 2 WeChat, 3 QQ.
 */
public class SSOBusEvent {

    public static final int TYPE_SUCCESS = 0;

    public static final int PLATFORM_WEIBO = 1;
    public static final int PLATFORM_WECHAT = 2;
    public static final int PLATFORM_QQ = 3;

    private final int type;
    private final int platform;
    private final SocialToken token;

    public SSOBusEvent(int type, int platform, SocialToken token) {
        this.type = type;
        this.platform = platform;
        this.token = token;
    }

    public int getType() {
        return type;
    }

    public int getPlatform() {
        return platform;
    }

    public SocialToken getToken() {
        return token;
    }
}
