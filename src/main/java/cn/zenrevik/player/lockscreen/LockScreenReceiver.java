/*
 * Responds to screen broadcasts, and on MIUI devices it does nothing at all. On screen-off it
 * starts LockScreenActivity, but only when the player reports that playback has started. Screen
 * on, screen off and user-present events also go to screenListener when one is set. Any exception
 * while querying the player or starting the activity is swallowed.
 */
package cn.zenrevik.player.lockscreen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import cn.zenrevik.player.lockscreen.milock.MiuiChecker;
import cn.zenrevik.service.remote.kwplayer.PlayManager;

public class LockScreenReceiver extends BroadcastReceiver  {
    private ScreenStateListener screenListener = null;
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (MiuiChecker.isMiui()) {
            return;
        }
        Log.d("", "onReceive:%s" + action);
        try {
            // 有播放状态时，才锁屏
            boolean isPlay = PlayManager.getInstance().isPlayStart();
            Log.d("", "PlayControl:%s" + PlayManager.getInstance().getStatus().name());
            if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                if (screenListener != null) {
                    screenListener.onScreenOff();
                }
                if (isPlay) {
                    Intent i = new Intent(context, LockScreenActivity.class);
                    // NEW_TASK is needed because this context is not an activity; NO_USER_ACTION
                    // keeps the launch from counting as a user action, so the activity being
                    // covered gets no onUserLeaveHint.
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_USER_ACTION
                            | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                    context.startActivity(i);
                }
            } else if (Intent.ACTION_SCREEN_ON.equals(action)) {
                if (screenListener != null) {
                    screenListener.onScreenOn();
                }
            } else if (Intent.ACTION_USER_PRESENT.equals(action)) {
                if (screenListener != null) {
                    screenListener.onUserPresent();
                }
            }
        } catch (Exception e) {
        }
    }

    public interface ScreenStateListener {// 返回给调用者屏幕状态信息
        void onScreenOn();

        void onScreenOff();

        void onUserPresent();
    }
}
