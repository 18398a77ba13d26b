/*
 * Helpers shared by the login and settings tests. listen copies System.out into a buffer, once per
 * process, so that code() can find the latest SMS code the server printed for a number. signIn
 * relies on a fixed order: start the server, listen, send the code and block until the reply
 * comes, then read the code back and log in. toast() reads the latest Robolectric toast even when
 * its text sits in a custom view. run and until drive the app between 10 ms sleeps while its
 * requests answer on other threads.
 */
package cn.zenrevik.boom.login;

import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.zenrevik.boom.AppDriver;
import cn.zenrevik.boom.http.HttpManager;
import cn.zenrevik.boom.http.bean.user.LoginInfo;
import cn.zenrevik.boom.http.bean.user.SendSmsResult;
import cn.zenrevik.boom.user.UserManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * For the sign-in and user tests: the SMS codes the stand-in server prints, a signed-in user made
 * through the app's own API calls, and waiting for the app's requests to come back.
 */
public final class Session {

    /**
     * A StringBuffer, because output can be appended from other threads while a test reads it. It
     * only grows, so code() searches all output printed since listen.
     */
    private static final StringBuffer printed = new StringBuffer();
    /**
     * Makes listen idempotent; wrapping System.out a second time would copy every byte into the
     * buffer twice.
     */
    private static boolean listening;

    private Session() {
    }

    /** From now on, what is printed is also kept, so that the server's SMS codes can be read. */
    public static synchronized void listen() {
        if (listening) {
            return;
        }
        listening = true;
        // The previous stream is kept so that everything still reaches the console as before.
        final PrintStream out = System.out;
        System.setOut(new PrintStream(new OutputStream() {
            @Override
            public void write(int b) {
                out.write(b);
                // A single byte becomes one char; the lines code() looks for are plain ASCII.
                printed.append((char) b);
            }

            @Override
            public void write(byte[] b, int off, int len) {
                out.write(b, off, len);
                printed.append(new String(b, off, len, StandardCharsets.UTF_8));
            }
        }, true));
    }

    /** The last code the server printed for mobile, or null. */
    public static String code(String mobile) {
        // Matches lines like "SMS code for 13900000301: 482913" and captures the digits, here
        // 482913. The mobile goes into the regex unquoted, which is fine for digit strings.
        Matcher m = Pattern.compile("SMS code for " + mobile + ": (\\d+)").matcher(printed);
        String code = null;
        // Keeps looping to the last match, so a resent code replaces an earlier one and null means
        // no line for this mobile.
        while (m.find()) {
            code = m.group(1);
        }
        return code;
    }

    /**
     * Lets the app's toasts (utilcode ToastUtils) show as system toasts: with notifications off,
     * ToastUtils turns to an overlay or activity toast, which Robolectric does not record.
     */
    public static void allowToasts() {
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        shadowOf(nm).setNotificationsEnabled(true);
        // Turning overlays off as well keeps ToastUtils from picking an overlay toast.
        ShadowSettings.setCanDrawOverlays(false);
    }

    /** The text of the last toast shown (ToastUtils shows its text in a view of its own). */
    public static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        // When there is no toast, or Robolectric already has its text, that text, possibly null,
        // is returned directly.
        if (toast == null || ShadowToast.getTextOfLatestToast() != null) {
            return ShadowToast.getTextOfLatestToast();
        }
        return textIn(toast.getView());
    }

    /**
     * Searches depth-first and returns the first TextView's text it finds, or null if the view
     * tree has none.
     */
    private static String textIn(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String text = textIn(((ViewGroup) view).getChildAt(i));
                if (text != null) {
                    return text;
                }
            }
        }
        return null;
    }

    /** Signs in (or up) the user of mobile by SMS code and saves the login as the app does. */
    public static LoginInfo signIn(String mobile) throws Exception {
        AppDriver.startServer();
        allowToasts();
        listen();
        SendSmsResult sent = HttpManager.getApiService()
                .sendSmsCode(mobile, 4, System.currentTimeMillis()).blockingFirst().getData();
        LoginInfo info = HttpManager.getApiService()
                .loginBySmsCode(mobile, code(mobile), sent.getTm()).blockingFirst().getData();
        UserManager.getInstance().setLoginInfo(info);
        return info;
    }

    /** Runs the app for millis of real time, for requests that change nothing to wait on. */
    public static void run(AppDriver app, long millis) throws InterruptedException {
        // Uses the real clock. For example, 500 ms gives roughly fifty rounds of settle followed
        // by a 10 ms sleep.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            app.settle();
            Thread.sleep(10);
        }
    }

    /** Runs the app until the condition holds (the app's requests answer on other threads). */
    public static void until(AppDriver app, BooleanSupplier condition) throws InterruptedException {
        // Runs at most 500 rounds, about five seconds, and returns without error on timeout. With
        // a null app only the main looper is idled.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            if (app != null) {
                app.settle();
            } else {
                shadowOf(Looper.getMainLooper()).idle();
            }
            Thread.sleep(10);
        }
    }
}
