package cn.zenrevik.boom.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cn.zenrevik.boom.http.bean.message.UnReadMessageResult;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The unread counts: opening a kind of message clears its count once, and only from the total. */
@RunWith(RobolectricTestRunner.class)
public class UnReadMessageTest {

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
