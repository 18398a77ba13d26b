package cn.zenrevik.boom.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cn.zenrevik.boom.http.bean.message.UnReadMessageResult;

import cn.zenrevik.boom.AppDriver;
import cn.zenrevik.boom.event.MessageEvent;
import cn.zenrevik.boom.http.HttpManager;
import cn.zenrevik.boom.login.Session;
import cn.zenrevik.boom.user.UnReadMessageManager;

import com.google.gson.Gson;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The unread counts: loaded from the server with a MessageEvent for the badges; opening a kind of
 * message clears its count once, and only from the total.
 */
@RunWith(RobolectricTestRunner.class)
public class UnReadMessageTest {

    private int events;

    @Subscribe
    public void onMessage(MessageEvent event) {
        events++;
    }

    @Test
    public void aNewFollowerIsCountedUntilListed() throws Exception {
        AppDriver app = new AppDriver().start();
        String uid = Session.signIn("13900000701").getUid();
        Session.signIn("13900000702");
        HttpManager.getApiService().followUser(uid).blockingFirst();
        Session.signIn("13900000701");
        EventBus.getDefault().register(this);
        UnReadMessageManager.Companion.load();
        Session.until(app, () -> events == 1);
        UnReadMessageResult result = UnReadMessageManager.Companion.getUnReadResult();
        assertEquals(1, result.getTotal());
        assertEquals(1, result.getCountWithType("focus"));

        HttpManager.getApiService().getMessageList("focus", null, 20, "").blockingFirst();
        UnReadMessageManager.Companion.load();
        Session.until(app, () -> events == 2);
        assertEquals(0, UnReadMessageManager.Companion.getUnReadResult().getTotal());
        EventBus.getDefault().unregister(this);
    }

    @Test
    public void openingAKindClearsItsCountOnce() {
        UnReadMessageResult result = new Gson().fromJson(
                "{\"total\":5,\"prise\":2,\"comment\":3,\"focus\":0}", UnReadMessageResult.class);
        assertTrue(result.cleanCountWithType("prise"));
        assertEquals(3, result.getTotal());
        assertFalse(result.cleanCountWithType("prise"));
        assertFalse(result.cleanCountWithType("focus"));
        assertFalse(result.cleanCountWithType("unknown"));
        assertEquals(3, result.getCountWithType("comment"));
        assertEquals(3, result.getTotal());
    }
}
