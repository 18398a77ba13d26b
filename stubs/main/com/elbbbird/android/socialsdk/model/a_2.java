/* Stand-in for socialsdk (com.elbbbird.android.socialsdk), the QQ / WeChat / Weibo sign-in and share
   SDK, not served by any registry: only the members this app calls, written from its callers (the
   obfuscated names they use are kept). */
package com.elbbbird.android.socialsdk.model;

/**
 * A sign-in token (obfuscated name the app uses): b() the user's open id on the platform, c() the
 * access token, a() the refresh token.
 */
public class a_2 {

    private final String openId;
    private final String accessToken;
    private final String refreshToken;

    public a_2(String openId, String accessToken, String refreshToken) {
        this.openId = openId;
        this.accessToken = accessToken;
        this.refreshToken = refreshToken;
    }

    /** Refresh token. */
    public String a() {
        return refreshToken;
    }

    /** Open id (the user's id on the platform). */
    public String b() {
        return openId;
    }

    /** Access token. */
    public String c() {
        return accessToken;
    }
}
