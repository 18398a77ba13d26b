/* Stand-in for Xiaomi MiPush (com.xiaomi.mipush.sdk), not served by any registry: only the members
   this app calls, written from its callers. */
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.io.Serializable;

/**
 * Base of the app's push receiver, declared in the manifest with an intent-filter for
 * {@link MiPushClient#ACTION_RECEIVE_MESSAGE}. Each broadcast from {@link MiPushClient} is handed to
 * the callback for its kind; all callbacks do nothing by default.
 */
public abstract class PushMessageReceiver extends BroadcastReceiver {

    static final String EXTRA_KIND = "mipush_kind";
    static final String EXTRA_PAYLOAD = "mipush_payload";
    static final int KIND_PASS_THROUGH = 1;
    static final int KIND_NOTIFICATION_CLICKED = 2;
    static final int KIND_NOTIFICATION_ARRIVED = 3;
    static final int KIND_COMMAND_RESULT = 4;
    static final int KIND_REGISTER_RESULT = 5;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        // The callbacks fire only for broadcasts built by MiPushClient inside the app, not for
        // messages from the push service as in MiPush.
        Serializable payload = intent.getSerializableExtra(EXTRA_PAYLOAD);
        switch (intent.getIntExtra(EXTRA_KIND, 0)) {
            case KIND_PASS_THROUGH:
                onReceivePassThroughMessage(context, (MiPushMessage) payload);
                break;
            case KIND_NOTIFICATION_CLICKED:
                onNotificationMessageClicked(context, (MiPushMessage) payload);
                break;
            case KIND_NOTIFICATION_ARRIVED:
                onNotificationMessageArrived(context, (MiPushMessage) payload);
                break;
            case KIND_COMMAND_RESULT:
                onCommandResult(context, (MiPushCommandMessage) payload);
                break;
            case KIND_REGISTER_RESULT:
                onReceiveRegisterResult(context, (MiPushCommandMessage) payload);
                break;
            default:
                break;
        }
    }

    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
    }

    public void onCommandResult(Context context, MiPushCommandMessage message) {
    }

    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
    }
}
