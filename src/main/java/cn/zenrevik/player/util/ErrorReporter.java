package cn.zenrevik.player.util;

import android.os.Looper;
import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * 错误上报：断言与检查失败时记录日志（带调用栈），不打断调用者。
 *
 * <p>Every check takes the condition that should hold; when it does not, the failure is logged
 * under the tag "ErrorReporter" with the caller's stack and counted. Thread checks expect the main
 * thread. After {@link #release()} nothing more is recorded.
 */
public final class ErrorReporter {

    private static final String TAG = "ErrorReporter";

    private static volatile boolean released = false;
    private static volatile int failures = 0;

    private ErrorReporter() {
    }

    /** Number of failed checks seen so far. */
    public static int getFailureCount() {
        return failures;
    }

    private static void fail(String message, Throwable cause) {
        if (released) {
            return;
        }
        failures++;
        Throwable where = cause != null ? cause : new Throwable("check failed");
        Log.e(TAG, message == null ? "check failed" : message, where);
    }

    public static void report() {
        fail("reported", null);
    }

    public static void report(boolean ok) {
        if (!ok) {
            fail(null, null);
        }
    }

    public static void report(boolean ok, String message) {
        if (!ok) {
            fail(message, null);
        }
    }

    public static void report(boolean ok, Throwable t) {
        if (!ok) {
            fail(toMessage(t), t);
        }
    }

    public static void reportException(boolean ok, Throwable t) {
        report(ok, t);
    }

    public static void check(boolean ok) {
        report(ok);
    }

    public static void check(boolean ok, String message) {
        report(ok, message);
    }

    public static void check(boolean ok, Throwable t) {
        report(ok, t);
    }

    public static void checkWithMessage(boolean ok, String message) {
        report(ok, message);
    }

    public static void checkWithError(boolean ok, Throwable t) {
        report(ok, t);
    }

    public static void checkArgument(boolean ok) {
        report(ok, "illegal argument");
    }

    public static void require(boolean ok) {
        report(ok, "requirement not met");
    }

    public static void assertTrue(boolean ok) {
        report(ok, "assertion failed");
    }

    public static void assertTrue(boolean ok, String message) {
        report(ok, message);
    }

    private static boolean onMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /** The caller must be on the main thread. */
    public static void checkThread() {
        if (!onMainThread()) {
            fail("must be called on the main thread, not " + Thread.currentThread().getName(), null);
        }
    }

    /** Same as {@link #checkThread()}: module getters may only be called from the main thread. */
    public static void checkCaller() {
        checkThread();
    }

    /** Same as {@link #checkThread()}: the state it guards is only touched on the main thread. */
    public static void checkState() {
        checkThread();
    }

    /** Text of a throwable with its stack trace; "" for null. */
    public static String toMessage(Throwable t) {
        if (t == null) {
            return "";
        }
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        t.printStackTrace(pw);
        pw.flush();
        return sw.toString();
    }

    /** Stops recording; called when the app exits. */
    public static void release() {
        released = true;
    }
}
