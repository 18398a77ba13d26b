/*
 * Drives the app's non-launcher entries under Robolectric: a push message delivered through the
 * push client, a view intent sent the way a browser sends it, and a behaviour log posted to the
 * server that AppDriver starts. Each test starts an AppDriver, injects the entry, and lets settle
 * or waitUntil run the main looper. It then inspects the current activity's fragments, the web
 * view's URL, the JavaScript bridge or the server's stored stats. openPushedPage is shared by the
 * first two tests: it delivers a type 8 push and returns the WebFragment that the push opened.
 */
package cn.zenrevik.boom.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.google.gson.JsonObject;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import cn.zenrevik.boom.AppDriver;
import cn.zenrevik.boom.feed.Feed;
import cn.zenrevik.boom.stat.BehaviorLogger;
import cn.zenrevik.boom.ui.main.MainActivity;
import cn.zenrevik.boom.ui.musicclips.MusicClipsFragment;
import cn.zenrevik.boom.ui.web.WebCommands;
import cn.zenrevik.boom.ui.web.WebFragment;
import cn.zenrevik.boom.ui.web.WebJsBridge;
import me.yokeyword.fragmentation.SupportActivity;

/** The ways into the app besides its icon: a tapped push message, a shared link; and its event logs. */
@RunWith(RobolectricTestRunner.class)
public class EntryPointsTest {

    @Test
    public void aTappedPushMessageOpensItsWebPageFromTheServer() throws Exception {
        WebFragment page = openPushedPage(new AppDriver().start());
        // The expected URL is the started server's base plus the pushed URL's path,
        // "activity.html"; the host named in the push does not appear in it.
        assertEquals(AppDriver.startServer() + "activity.html", page.getWebView().getUrl());
    }

    /**
     * The caller must already have started the app, because settle and current work on the
     * driver's running activity.
     */
    static WebFragment openPushedPage(AppDriver app) throws Exception {
        MiPushMessage message = new MiPushMessage();
        message.setContent("{\"type\":8,\"url\":\"http://h5.app.example/activity.html\"}");
        MiPushClient.deliverMessage(RuntimeEnvironment.getApplication(), message, true);
        // Runs the work the delivery posted, so the web fragment exists before findFragment looks
        // for it.
        app.settle();
        WebFragment page = ((SupportActivity) app.current()).findFragment(WebFragment.class);
        // Fails here with a message instead of with a NullPointerException in the caller.
        assertTrue("the push opens a web page", page != null);
        return page;
    }

    /** The page's bridge answers the pages of the server's host, and a site a link leads to gets nothing. */
    @Test
    public void onlyThePagesOfTheOpenedHostGetAnswersFromTheBridge() throws Exception {
        AppDriver app = new AppDriver().start();
        WebFragment page = openPushedPage(app);
        // The shadow exposes the interface registered under WebJsBridge.NAME, so the test can call
        // the bridge directly, as page script would.
        ShadowWebView web = shadowOf((WebView) page.getWebView().getView());
        WebJsBridge bridge = (WebJsBridge) web.getJavascriptInterface(WebJsBridge.NAME);
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CLIPBOARD_SERVICE);
        // A known clipboard text lets the first call prove that the bridge answers; the same
        // command must then return empty for the other host.
        clipboard.setPrimaryClip(ClipData.newPlainText("", "a copied link"));
        web.performSuccessfulPageLoadClientCallbacks();

        // A query string on the server's own host still counts as that host, so answers are
        // expected.
        page.getWebView().loadUrl(AppDriver.startServer() + "activity.html?page=2");
        app.settle();
        assertEquals("a copied link", bridge.call(WebCommands.getClipboardContent, ""));
        page.getWebView().loadUrl("http://elsewhere.example/");
        app.settle();
        // Both commands return "" once the web view is on a foreign host, the clipboard content
        // and the device info alike.
        assertEquals("", bridge.call(WebCommands.getClipboardContent, ""));
        assertEquals("", bridge.call(WebCommands.controlGetDeviceInfo, ""));
    }

    @Test
    public void aClipPushWhileTheFeedPlaysOpensThatClipInTheRunningApp() throws Exception {
        // Feed.start returns a driver whose feed is already running; the wait holds until the
        // first clip, c101, plays.
        AppDriver app = Feed.start();
        assertTrue(app.waitUntil(() -> Feed.plays("c101.wav")));
        // Kept so the test can prove the push reused this activity instead of starting a new one.
        Activity main = app.current();
        MiPushMessage message = new MiPushMessage();
        // Type 9 carries a clip id rather than a URL.
        message.setContent("{\"type\":9,\"id\":\"104\"}");
        MiPushClient.deliverMessage(RuntimeEnvironment.getApplication(), message, true);
        app.settle();

        assertSame(main, app.current());
        assertTrue(app.waitUntil(() -> Feed.plays("c104.wav")));
    }

    @Test
    public void aSharedClipLinkOpensThatClipFirst() throws Exception {
        AppDriver app = new AppDriver().start();
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("http://h5.music-share.example/showVideo?id=103"));
        link.setClass(RuntimeEnvironment.getApplication(), MainActivity.class);
        // The extra marks the intent as coming from a browser.
        link.putExtra("com.android.browser.application_id", "browser"); // as a browser sends it
        // NEW_TASK is required because startActivity is called on the application context, not on
        // an activity.
        link.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        RuntimeEnvironment.getApplication().startActivity(link);
        app.settle();

        MusicClipsFragment clips = ((SupportActivity) app.current()).findFragment(MusicClipsFragment.class);
        // Waits for clip 103's text to be on screen before reading the fragment's current phrase.
        assertTrue(app.waitUntil(() -> app.texts().stream().anyMatch(t -> t.contains("雨停了，街还亮着"))));
        assertEquals("103", clips.getCurrentPhrase().getId());
    }

    @Test
    public void anEventLogReachesTheServer() throws Exception {
        AppDriver app = new AppDriver().start();
        // The size before sending is the index the new record takes, even when earlier tests in
        // the run have already left stats on the server.
        int before = AppDriver.server().store().stats().size();
        BehaviorLogger.sendTagOpt("FIND_RECOMMEND_MORE", "t1", "雨天");
        // The log is sent asynchronously, so the test polls the server's store until it grows.
        assertTrue(app.waitUntil(() -> AppDriver.server().store().stats().size() > before));
        JsonObject log = AppDriver.server().store().stats().get(before);
        // The record's JSON is the failure message, so a mismatch shows what arrived.
        assertTrue(log.toString(), log.toString().contains("FIND_RECOMMEND_MORE"));
    }
}
