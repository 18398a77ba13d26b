/*
 * Push callback base whose hooks do nothing by default; subclasses override only the ones they
 * need.
 */
package cn.zenrevik.boom.push;

import android.content.Context;

import com.xiaomi.mipush.sdk.MiPushMessage;

abstract public class IMessageReceiver {

    public void onRegistered(Context context) {
    }

    public void onNotificationClicked(Context context, MiPushMessage message) {
    }

}
