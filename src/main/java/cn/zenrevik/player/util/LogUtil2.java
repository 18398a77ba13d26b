package cn.zenrevik.player.util;

import android.util.Log;

/**
 * Log helpers of the play list code.
 */
public final class LogUtil2 {

    private LogUtil2() {
    }

    /** Logs the message with the caller's stack when the condition does not hold. */
    public static void debugAssert(boolean ok, String message) {
        if (!ok) {
            Log.e("LogUtil2", message, new Throwable(message));
        }
    }
}
