/* Stand-in for Xiaomi MiPush (com.xiaomi.mipush.sdk), not served by any registry: only the members
   this app calls, written from its callers (the obfuscated names they use are kept). */
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * Push client. Nothing is sent anywhere: registering records the app id and key, gives this install
 * a registration id and reports the result to the app's {@link PushMessageReceiver}; aliases and
 * clicked messages are recorded. Results reach the receiver as a broadcast to this package with
 * action {@link #ACTION_RECEIVE_MESSAGE}.
 */
public class MiPushClient {

    public static final String COMMAND_REGISTER = "register";
    public static final String COMMAND_SET_ALIAS = "set-alias";

    public static final String ACTION_RECEIVE_MESSAGE = "com.xiaomi.mipush.RECEIVE_MESSAGE";

    private static final String TAG = "MiPushClient";
    private static final String PREFS = "mipush_client";
    private static final String KEY_APP_ID = "app_id";
    private static final String KEY_APP_KEY = "app_key";
    private static final String KEY_REG_ID = "reg_id";
    private static final String KEY_ALIASES = "aliases";

    /** Ids of the messages reported as clicked in this process. */
    private static final List<String> clickedMessageIds = Collections.synchronizedList(new ArrayList<String>());

    public static void registerPush(Context context, String appId, String appKey) {
        SharedPreferences prefs = prefs(context);
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(appKey)) {
            deliver(context, PushMessageReceiver.KIND_REGISTER_RESULT,
                    new MiPushCommandMessage(COMMAND_REGISTER, null, 70000001L, "app id or app key is empty"));
            return;
        }
        String regId = prefs.getString(KEY_REG_ID, null);
        if (regId == null || !appId.equals(prefs.getString(KEY_APP_ID, null))) {
            regId = UUID.randomUUID().toString().replace("-", "");
        }
        prefs.edit().putString(KEY_APP_ID, appId).putString(KEY_APP_KEY, appKey)
                .putString(KEY_REG_ID, regId).apply();
        Log.d(TAG, "registered app " + appId + ", regId " + regId);
        List<String> args = new ArrayList<>();
        args.add(regId);
        deliver(context, PushMessageReceiver.KIND_REGISTER_RESULT,
                new MiPushCommandMessage(COMMAND_REGISTER, args, 0L, null));
    }

    /** The registration id, or null before registerPush. */
    public static String getRegId(Context context) {
        return prefs(context).getString(KEY_REG_ID, null);
    }

    public static void setAlias(Context context, String alias, String category) {
        List<String> args = new ArrayList<>();
        args.add(alias);
        if (getRegId(context) == null) {
            deliver(context, PushMessageReceiver.KIND_COMMAND_RESULT,
                    new MiPushCommandMessage(COMMAND_SET_ALIAS, args, 70000001L, "not registered"));
            return;
        }
        if (TextUtils.isEmpty(alias)) {
            deliver(context, PushMessageReceiver.KIND_COMMAND_RESULT,
                    new MiPushCommandMessage(COMMAND_SET_ALIAS, args, 70000001L, "alias is empty"));
            return;
        }
        Set<String> aliases = new HashSet<>(prefs(context).getStringSet(KEY_ALIASES, new HashSet<String>()));
        aliases.add(alias);
        prefs(context).edit().putStringSet(KEY_ALIASES, aliases).apply();
        deliver(context, PushMessageReceiver.KIND_COMMAND_RESULT,
                new MiPushCommandMessage(COMMAND_SET_ALIAS, args, 0L, null));
    }

    /** The aliases set on this install. */
    public static List<String> getAllAlias(Context context) {
        return new ArrayList<>(prefs(context).getStringSet(KEY_ALIASES, new HashSet<String>()));
    }

    /** Records that the user opened this message. */
    public static void reportMessageClicked(Context context, MiPushMessage message) {
        if (message != null) {
            clickedMessageIds.add(message.getMessageId());
            Log.d(TAG, "message clicked: " + message.getMessageId());
        }
    }

    /** The ids reported through reportMessageClicked, oldest first. */
    public static List<String> getClickedMessageIds() {
        synchronized (clickedMessageIds) {
            return new ArrayList<>(clickedMessageIds);
        }
    }

    /** Obfuscated name of reportMessageClicked, as the app calls it. */
    public static void a(Context context, MiPushMessage message) {
        reportMessageClicked(context, message);
    }

    /** Obfuscated name of setAlias, as the app calls it. */
    public static void b(Context context, String alias, String category) {
        setAlias(context, alias, category);
    }

    /**
     * Hands a message to the app's receiver as if it had come from the push service: clicked
     * (the user tapped its notification) or not (a pass-through message).
     */
    public static void deliverMessage(Context context, MiPushMessage message, boolean clicked) {
        deliver(context, clicked ? PushMessageReceiver.KIND_NOTIFICATION_CLICKED
                : PushMessageReceiver.KIND_PASS_THROUGH, message);
    }

    private static void deliver(Context context, int kind, Serializable payload) {
        Intent intent = new Intent(ACTION_RECEIVE_MESSAGE);
        intent.setPackage(context.getPackageName());
        intent.putExtra(PushMessageReceiver.EXTRA_KIND, kind);
        intent.putExtra(PushMessageReceiver.EXTRA_PAYLOAD, payload);
        context.sendBroadcast(intent);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext() != null
                ? context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                : context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
