package cn.zenrevik.player.util;

import android.os.Looper;
import android.util.Log;

/**
 * 调试辅助：断言（失败时记录日志和调用栈）与调用栈文本。
 */
public final class KwDebug {

    private static final String TAG = "KwDebug";

    private KwDebug() {
    }

    public static void assertTrue(boolean ok) {
        classicAssert(ok);
    }

    public static void assertTrue(boolean ok, String message) {
        classicAssert(ok, message);
    }

    public static void classicAssert(boolean ok) {
        if (!ok) {
            Log.e(TAG, "assertion failed", new Throwable("assertion failed"));
        }
    }

    public static void classicAssert(boolean ok, String message) {
        if (!ok) {
            Log.e(TAG, message == null ? "assertion failed" : message, new Throwable(message));
        }
    }

    public static void classicAssert(boolean ok, Throwable t) {
        if (!ok) {
            Log.e(TAG, "assertion failed: " + throwableToString(t), t);
        }
    }

    /** Logs when the caller is not on the main thread. */
    public static void checkMainThread() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            Log.e(TAG, "not on the main thread: " + Thread.currentThread().getName(),
                    new Throwable("wrong thread"));
        }
    }

    /** The caller's stack, one frame per line, without this method's own frame. */
    public static String getStackInfo() {
        StackTraceElement[] stack = new Throwable().getStackTrace();
        StringBuilder sb = new StringBuilder();
        for (int i = 1; i < stack.length; i++) {
            sb.append(stack[i].toString()).append('\n');
        }
        return sb.toString();
    }

    public static String getStackTraceString(Throwable t) {
        return t == null ? "" : Log.getStackTraceString(t);
    }

    public static String throwableToString(Throwable t) {
        return ErrorReporter.toMessage(t);
    }
}
