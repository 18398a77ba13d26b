/*
 * Handles Mi Push callbacks as a lazily created singleton. On registration it binds the push alias
 * to the logged-in uid taken from UserInfoManager. On a notification click it reports the click
 * and opens MainActivity with the message attached.
 */
package cn.zenrevik.boom.push;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import cn.zenrevik.boom.manager.UserInfoManager;
import cn.zenrevik.boom.ui.main.MainActivity;

import com.blankj.utilcode.util.LogUtils;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushMessage;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

public class MessageReceiverImpl extends IMessageReceiver {


    private static MessageReceiverImpl instance;

    public static MessageReceiverImpl getInstance() {
        synchronized (MessageReceiverImpl.class) {
            if (instance == null) {
                instance = new MessageReceiverImpl();
            }
        }
        return instance;
    }

    private MessageReceiverImpl() {
    }

    @Override
    public void onRegistered(Context context) {
        // No alias is set while logged out, since the uid would be empty.
        if (UserInfoManager.getInstance().isLoggedIn()) {
            String alias = UserInfoManager.getInstance().getUid();
            MiPushClient.setAlias(context, alias, null);
            LogUtils.d("push setAlias alias : " + alias);
        }
    }

    @Override
    public void onNotificationClicked(Context context, MiPushMessage message) {
        MiPushClient.reportMessageClicked(context, message);
        Observable
                .create(emitter -> {
                    LogUtils.d("onAliasMessageClicked");
                    // A message with empty content only has its click reported; no screen opens.
                    if (TextUtils.isEmpty(message.getContent())) {
                        return;
                    }
                    Intent intent = new Intent(context, MainActivity.class);
                    intent.putExtra("key_message", message);
                    // NEW_TASK is needed because the activity is started from a context that may
                    // not be an activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                })
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe();
    }
}
