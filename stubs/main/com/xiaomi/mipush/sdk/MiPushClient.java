/* Stand-in for Xiaomi MiPush (com.xiaomi.mipush.sdk), not served by any registry: only the members
   this app calls, written from its callers. */
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import java.io.Serializable;

/**
 * Push client. Nothing is sent anywhere: setting an alias reports the result to the app's
 * {@link PushMessageReceiver} and clicked messages are logged. Results reach the receiver as a
 * broadcast to this package with action {@link #ACTION_RECEIVE_MESSAGE}.
 */
public class MiPushClient {

    public static final String COMMAND_REGISTER = "register";
    public static final String COMMAND_SET_ALIAS = "set-alias";

    public static final String ACTION_RECEIVE_MESSAGE = "com.xiaomi.mipush.RECEIVE_MESSAGE";

    private static final String TAG = "MiPushClient";

    public static void setAlias(Context context, String alias, String category) {
        if (TextUtils.isEmpty(alias)) {
            deliver(context, PushMessageReceiver.KIND_COMMAND_RESULT,
                    new MiPushCommandMessage(COMMAND_SET_ALIAS, 70000001L));
            return;
        }
        // No alias reaches any push service: success is broadcast straight back at once, whereas
        // MiPush reports the result only after its server answers.
        Log.d(TAG, "alias set: " + alias);
        deliver(context, PushMessageReceiver.KIND_COMMAND_RESULT, new MiPushCommandMessage(COMMAND_SET_ALIAS, 0L));
    }

    /** Logs that the user opened this message. */
    public static void reportMessageClicked(Context context, MiPushMessage message) {
        // Only logged here; MiPush sends the click to its service.
        if (message != null) {
            Log.d(TAG, "message clicked: " + message.getContent());
        }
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
}
