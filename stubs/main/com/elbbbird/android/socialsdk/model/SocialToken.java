/* Stand-in for socialsdk (com.elbbbird.android.socialsdk), the QQ / WeChat / Weibo sign-in and share
   SDK, not served by any registry: only the members this app calls, written from its callers. */
package com.elbbbird.android.socialsdk.model;

/**
 * A sign-in token: the user's open id on the platform, the access token and the refresh token.
 */
public class SocialToken {

    private final String openId;
    private final String accessToken;
    private final String refreshToken;

    public SocialToken(String openId, String accessToken, String refreshToken) {
        this.openId = openId;
        this.accessToken = accessToken;
        this.refreshToken = refreshToken;
    }

    /** Refresh token. */
    public String getRefreshToken() {
        return refreshToken;
    }

    /** Open id (the user's id on the platform). */
    public String getOpenId() {
        return openId;
    }

    /** Access token. */
    public String getToken() {
        return accessToken;
    }
}
