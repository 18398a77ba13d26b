/*
 * Singleton push handler built on the MiPush client. It registers the logged-in user's id as the
 * push alias. When a notification is clicked, it reports the click and opens MainActivity with the
 * message attached.
 */
package cn.zenrevik.boom.push;

import android.content.Context;
import android.content.Intent;

import cn.zenrevik.boom.ui.main.MainActivity;
import cn.zenrevik.boom.user.UserManager;

import com.blankj.utilcode.util.LogUtils;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.MiPushClient;

import io.reactivex.Observable;

public class PushManager extends AbstractPushHandler {


    private static PushManager instance;

    /**
     * Lazy singleton. Every call takes the class lock, so the first caller on any thread creates
     * the one instance.
     */
    public static PushManager getInstance() {
        synchronized (PushManager.class) {
            if (instance == null) {
                instance = new PushManager();
            }
        }
        return instance;
    }


    private PushManager() {
    }

    @Override
    public void setAlias(Context context) {
        // Does nothing when no user is logged in, so it must be called again after login to bind
        // the alias.
        if (UserManager.getInstance().isLoggedIn()) {
            String alias = UserManager.getInstance().getUid2();
            MiPushClient.setAlias(context, alias, null);
            LogUtils.d("push setAlias alias : " + alias);
        }

    }

    @Override
    public void onMessageClicked(Context context, MiPushMessage message) {
        MiPushClient.reportMessageClicked(context, message);
        Observable.create(emitter -> {
            LogUtils.d("onAliasMessageClicked");
            message.getContent();
            Intent intent = new Intent(context, MainActivity.class);
            intent.putExtra("key_message", message);
            // This flag is needed because the context may not be an Activity, and Android requires
            // a new task to start an activity from a non-Activity context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }).subscribeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe();


    }
}
