/*
 * Both callbacks hand off to PushManager's single instance, so the receiver keeps no state.
 */
package cn.zenrevik.boom.push;

import android.content.Context;

import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

/**
 * The app's push receiver (declared in the manifest): a registration sets the user's alias and a
 * tapped notification opens its page, both through PushManager.
 */
public class PushReceiver extends PushMessageReceiver {

    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
        // Only a successful register command, result code 0, sets the alias; other commands and
        // failed results are ignored, so the alias stays unset until a later registration
        // succeeds.
        if (MiPushClient.COMMAND_REGISTER.equals(message.getCommand()) && message.getResultCode() == 0) {
            PushManager.getInstance().setAlias(context);
        }
    }

    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
        PushManager.getInstance().onMessageClicked(context, message);
    }
}
