/*
 * Drives the app's ways in, other than its icon, through AppDriver under Robolectric: a push
 * message handed to the push client's deliverMessage, a view intent carrying a share link, and a
 * behaviour log sent through BehaviorLogger. Each test starts the app, injects its input, lets
 * AppDriver settle, and then checks either the page now on top or the records the server has
 * stored. A push payload is a JSON string whose type field, with a url or an id, decides what
 * opens.
 */
package cn.zenrevik.boom.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.google.gson.JsonObject;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.zenrevik.boom.AppDriver;
import cn.zenrevik.boom.feed.Feed;
import cn.zenrevik.boom.stat.BehaviorLogger;
import cn.zenrevik.boom.ui.main.MainActivity;
import cn.zenrevik.boom.ui.musicclips.MusicClipsFragment;
import cn.zenrevik.boom.ui.web.WebFragment;
import me.yokeyword.fragmentation.SupportActivity;

/** The ways into the app besides its icon: a tapped push message, a shared link; and its event logs. */
@RunWith(RobolectricTestRunner.class)
public class EntryPointsTest {

    @Test
    public void aTappedPushMessageOpensItsWebPageFromTheServer() throws Exception {
        AppDriver app = new AppDriver().start();
        MiPushMessage message = new MiPushMessage();
        message.setContent("{\"type\":8,\"url\":\"http://h5.app.example/activity.html\"}");
        // The delivery uses the application context, so the test finds the opened page on
        // whichever activity AppDriver reports as current once settle has run.
        MiPushClient.deliverMessage(RuntimeEnvironment.getApplication(), message, true);
        app.settle();

        WebFragment page = ((SupportActivity) app.current()).findFragment(WebFragment.class);
        assertTrue("the push opens a web page", page != null);
        // The expected address is startServer()'s base followed by activity.html, not the pushed
        // host, so the test passes only if the app loads the page from the running server.
        assertEquals(AppDriver.startServer() + "activity.html", page.getWebView().getUrl());
    }

    @Test
    public void aClipPushWhileTheFeedPlaysOpensThatClipInTheRunningApp() throws Exception {
        AppDriver app = Feed.start();
        // The test waits for the first clip's audio before pushing, so the push really arrives
        // while the feed is playing.
        assertTrue(app.waitUntil(() -> Feed.plays("c101.wav")));
        // The activity is captured now so that assertSame can show the push was handled in it
        // rather than in a new one.
        Activity main = app.current();
        MiPushMessage message = new MiPushMessage();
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
        link.putExtra("com.android.browser.application_id", "browser"); // as a browser sends it
        // Android requires NEW_TASK when an activity is started from the application context
        // rather than from an activity.
        link.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        RuntimeEnvironment.getApplication().startActivity(link);
        app.settle();

        MusicClipsFragment clips = ((SupportActivity) app.current()).findFragment(MusicClipsFragment.class);
        // The test waits for the clip's text first because the clip list loads asynchronously, and
        // getCurrentPhrase read any earlier could return nothing.
        assertTrue(app.waitUntil(() -> app.texts().stream().anyMatch(t -> t.contains("雨停了，街还亮着"))));
        assertEquals("103", clips.getCurrentPhrase().getId());
    }

    @Test
    public void anEventLogReachesTheServer() throws Exception {
        AppDriver app = new AppDriver().start();
        // Counting the records first lets the new one be found by index: with 2 records already
        // stored, the log this call sends is the one at index 2.
        int before = AppDriver.server().store().stats().size();
        BehaviorLogger.sendTagOpt("FIND_RECOMMEND_MORE", "t1", "雨天");
        assertTrue(app.waitUntil(() -> AppDriver.server().store().stats().size() > before));
        JsonObject log = AppDriver.server().store().stats().get(before);
        assertTrue(log.toString(), log.toString().contains("FIND_RECOMMEND_MORE"));
    }
}
