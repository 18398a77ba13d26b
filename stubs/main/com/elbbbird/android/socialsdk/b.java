/* Stand-in for socialsdk (com.elbbbird.android.socialsdk), the QQ / WeChat / Weibo sign-in and share
   SDK, not served by any registry: only the members this app calls, written from its callers (the
   obfuscated names whose meaning their use does not show are kept). */
package com.elbbbird.android.socialsdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.elbbbird.android.socialsdk.model.SocialShareScene;
import com.elbbbird.android.socialsdk.model.SocialToken;
import com.elbbbird.android.socialsdk.otto.SSOBusEvent;
import com.elbbbird.android.socialsdk.otto.ShareBusEvent;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Sign-in and share entry point (obfuscated name the app uses). Nothing is sent anywhere and no
 * other app is opened: every request is recorded ({@link #getRequests()}) and its outcome is posted
 * on the default EventBus, from the main thread, as the callers expect: an {@link SSOBusEvent}
 * carrying a token for a sign-in, a {@link ShareBusEvent} for a share.
 * A sign-in gives this install a stable open id per platform and a fresh access token.
 */
public class b {

    private static final String TAG = "SocialSDK";
    private static final String PREFS = "socialsdk";
    private static final String WECHAT_PACKAGE = "com.tencent.mm";

    private static final b INSTANCE = new b();

    /** One sign-in or share request: the scene of a share, none for a sign-in. */
    public static final class Request {
        private final SocialShareScene scene;

        Request(SocialShareScene scene) {
            this.scene = scene;
        }

        public SocialShareScene getScene() {
            return scene;
        }
    }

    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<Request> requests = Collections.synchronizedList(new ArrayList<Request>());
    /** Open ids kept for the process when no context is known yet. */
    private final Map<Integer, String> memoryOpenIds = new HashMap<>();
    private volatile Context appContext;

    private b() {
    }

    public static b a() {
        return INSTANCE;
    }

    /** Remembers the application context, for the sign-ins that take none. */
    public void a(Context context) {
        remember(context);
    }

    // ---- sign-in ----

    /** Sign in with QQ. */
    public void oauthQQ(Context context) {
        remember(context);
        signIn(SSOBusEvent.PLATFORM_QQ);
    }

    /** Sign in with Weibo. */
    public void oauthWeibo() {
        signIn(SSOBusEvent.PLATFORM_WEIBO);
    }

    /** Sign in with WeChat. */
    public void oauthWeChat(Context context) {
        remember(context);
        signIn(SSOBusEvent.PLATFORM_WECHAT);
    }

    /** Whether the WeChat app is installed on this device. */
    public boolean isInstalledWeChat(Context context) {
        try {
            context.getPackageManager().getPackageInfo(WECHAT_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Activity result for QQ. No QQ screen is ever started by this stand-in, so there is no pending
     * result to complete.
     */
    public void oauthQQCallback(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "QQ activity result " + requestCode + "/" + resultCode + " (nothing pending)");
    }

    /**
     * Activity result for Weibo. No Weibo screen is ever started by this stand-in, so there is no
     * pending result to complete.
     */
    public void oauthWeiboCallback(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "Weibo activity result " + requestCode + "/" + resultCode + " (nothing pending)");
    }

    // ---- share ----

    /** Share to a WeChat chat. */
    public void shareToWeChat(Activity activity, String appId, SocialShareScene scene) {
        share(activity, SocialShareScene.SHARE_TYPE_WECHAT, scene);
    }

    /** Share to the WeChat timeline. */
    public void shareToWeChatTimeline(Activity activity, String appId, SocialShareScene scene) {
        share(activity, SocialShareScene.SHARE_TYPE_WECHAT_TIMELINE, scene);
    }

    /** Share to Weibo. */
    public void shareToWeibo(Activity activity, String appKey, SocialShareScene scene) {
        share(activity, SocialShareScene.SHARE_TYPE_WEIBO, scene);
    }

    /** Share to a QQ chat. */
    public void shareToQQ(Activity activity, String appId, SocialShareScene scene) {
        share(activity, SocialShareScene.SHARE_TYPE_QQ, scene);
    }

    /** Share to QZone. */
    public void shareToQZone(Activity activity, String appId, SocialShareScene scene) {
        share(activity, SocialShareScene.SHARE_TYPE_QZONE, scene);
    }

    /** The requests made so far, oldest first. */
    public List<Request> getRequests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    // ---- internals ----

    private void remember(Context context) {
        if (context != null) {
            Context app = context.getApplicationContext();
            appContext = app != null ? app : context;
        }
    }

    private void signIn(int platform) {
        requests.add(new Request(null));
        String openId = openId(platform);
        // Random values that no platform issued, unlike the library's tokens, which come from the
        // platform's own sign-in.
        String accessToken = randomHex();
        String refreshToken = randomHex();
        SocialToken token = new SocialToken(openId, accessToken, refreshToken);
        Log.d(TAG, "sign-in on platform " + platform + ": open id " + openId);
        // Every sign-in ends in success here; through the platforms the library can also report a
        // failed or cancelled sign-in, which callers never get from this stub.
        post(new SSOBusEvent(SSOBusEvent.TYPE_SUCCESS, platform, token));
    }

    private void share(Activity activity, int platform, SocialShareScene scene) {
        remember(activity);
        requests.add(new Request(scene));
        if (scene == null || (scene.getUrl() == null && scene.getTitle() == null)) {
            post(new ShareBusEvent(ShareBusEvent.TYPE_FAILURE, platform, new IllegalArgumentException("分享内容为空")));
            return;
        }
        Log.d(TAG, "share to platform " + platform + ": " + scene.getUrl());
        // Success is posted though nothing reaches the platform; the library reports what the
        // platform answers, which may also be a cancel or a failure.
        post(new ShareBusEvent(ShareBusEvent.TYPE_SUCCESS, platform, null));
    }

    /** Posts after the calling code has finished its own step (e.g. showing a loading dialog). */
    void post(final Object event) {
        main.post(new Runnable() {
            @Override
            public void run() {
                EventBus.getDefault().post(event);
            }
        });
    }

    /** This install's stable id on the platform. */
    private synchronized String openId(int platform) {
        Context context = appContext;
        String key = "openid_" + platform;
        if (context != null) {
            SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            String id = prefs.getString(key, null);
            if (id == null) {
                id = memoryOpenIds.containsKey(platform) ? memoryOpenIds.get(platform) : randomHex();
                prefs.edit().putString(key, id).apply();
            }
            return id;
        }
        String id = memoryOpenIds.get(platform);
        if (id == null) {
            id = randomHex();
            memoryOpenIds.put(platform, id);
        }
        return id;
    }

    private static String randomHex() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
