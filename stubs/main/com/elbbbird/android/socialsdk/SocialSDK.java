/* Stand-in for socialsdk (com.elbbbird.android.socialsdk), the QQ / WeChat / Weibo sign-in and share
   SDK, not served by any registry: only the members this app calls, written from its callers (the
   obfuscated names whose meaning their use does not show are kept). */
package com.elbbbird.android.socialsdk;

import android.app.Activity;
import android.content.Intent;

import com.elbbbird.android.socialsdk.model.SocialShareScene;
import com.elbbbird.android.socialsdk.otto.ShareBusEvent;

/**
 * Handles a Weibo share response that comes back to an activity as an intent.
 */
public class SocialSDK {

    /** Extras of a Weibo share response: result code (0 ok, 1 cancelled, 2 failed) and message. */
    static final String EXTRA_WEIBO_ERR_CODE = "_weibo_resp_errcode";
    static final String EXTRA_WEIBO_ERR_STR = "_weibo_resp_errstr";

    private static final SocialSDK INSTANCE = new SocialSDK();

    private SocialSDK() {
    }

    public static SocialSDK a() {
        return INSTANCE;
    }

    /** Reports the Weibo share result the intent carries as a ShareBusEvent. */
    public void a(Intent intent, Activity activity) {
        if (intent == null) {
            return;
        }
        int code = intent.getIntExtra(EXTRA_WEIBO_ERR_CODE, -1);
        int platform = SocialShareScene.SHARE_TYPE_WEIBO;
        switch (code) {
            case 0:
                b.a().post(new ShareBusEvent(ShareBusEvent.TYPE_SUCCESS, platform, null));
                break;
            case 1:
                b.a().post(new ShareBusEvent(ShareBusEvent.TYPE_CANCEL, platform, null));
                break;
            default:
                String message = intent.getStringExtra(EXTRA_WEIBO_ERR_STR);
                b.a().post(new ShareBusEvent(ShareBusEvent.TYPE_FAILURE, platform,
                        new Exception(message != null ? message : "微博分享失败: " + code)));
                break;
        }
    }
}
