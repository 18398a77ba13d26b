package cn.zenrevik.boom.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;

import cn.zenrevik.boom.AppDriver;
import cn.zenrevik.boom.http.HttpManager;
import cn.zenrevik.boom.http.bean.message.PushSettingResult;
import cn.zenrevik.boom.ui.setting.FeedbackFragment;
import cn.zenrevik.boom.ui.setting.NotificationSetFragment;

import com.google.gson.JsonObject;
import com.rey.material.widget.Switch;

import java.util.List;

import me.yokeyword.fragmentation.SupportActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The settings pages: notification switches and feedback, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Test
    public void aNotificationSwitchIsSavedOnTheServer() throws Exception {
        AppDriver app = new AppDriver().start();
        Session.signIn("13900000501");
        ((SupportActivity) app.current()).start(NotificationSetFragment.Companion.newInstance());
        app.settle();
        Session.run(app, 500);
        assertTrue(((Switch) app.find("switch_comment")).isChecked());

        ((Switch) app.find("switch_comment")).setChecked(false);
        Session.until(app, () -> "0".equals(HttpManager.getApiService().getSettings().blockingFirst().getData().getType3()));
        PushSettingResult saved = HttpManager.getApiService().getSettings().blockingFirst().getData();
        assertEquals("0", saved.getType3());
        assertEquals("1", saved.getType2());
        assertEquals("1", saved.getValid());
    }

    @Test
    public void feedbackNeedsTheProblemTextForOtherAndReachesTheServer() throws Exception {
        AppDriver app = new AppDriver().start();
        Session.signIn("13900000502");
        ((SupportActivity) app.current()).start(FeedbackFragment.Factory.newInstance());
        app.settle();
        ((CheckBox) app.find("feedback_type_5")).setChecked(true);
        app.tap("btnSend").waitFor(100);
        assertEquals("请输入您遇到的问题", Session.toast());

        ((CheckBox) app.find("feedback_type_2")).setChecked(true);
        app.type("et_content", "播放时没有声音").type("et_contacts", "qq 123").tap("btnSend");
        Session.until(app, () -> lastFeedback().toString().contains("播放时没有声音"));
        JsonObject fields = lastFeedback().getAsJsonObject("fields");
        assertEquals("2,5", fields.getAsJsonArray("reasons").get(0).getAsString());
        assertEquals("qq 123", fields.getAsJsonArray("contacts").get(0).getAsString());
    }

    private static JsonObject lastFeedback() {
        List<JsonObject> all = AppDriver.server().store().feedbacks();
        return all.isEmpty() ? new JsonObject() : all.get(all.size() - 1);
    }
}
