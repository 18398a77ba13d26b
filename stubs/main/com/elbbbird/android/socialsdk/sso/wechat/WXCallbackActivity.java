/* Stand-in for socialsdk (com.elbbbird.android.socialsdk), the QQ / WeChat / Weibo sign-in and share
   SDK, not served by any registry: only the members this app calls, written from its callers. */
package com.elbbbird.android.socialsdk.sso.wechat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

/**
 * The activity WeChat answers to (the app's wxapi.WXEntryActivity extends it). This stand-in never
 * hands anything to WeChat, so no answer is awaited: an intent reaching it is logged and the
 * activity closes.
 */
public class WXCallbackActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handle(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handle(intent);
    }

    private void handle(Intent intent) {
        // Only logged here; the library's activity hands the intent to the WeChat API and posts
        // its result.
        Log.d("SocialSDK", "WeChat callback: " + (intent != null ? intent.toUri(0) : null));
        finish();
    }
}
