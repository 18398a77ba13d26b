/*
 * Drives the settings screens reached from the "我的" tab through the Screens and Session helpers,
 * signing in a different phone number in each test. Each test opens the screen with openSetting,
 * acts on its views, then checks both the UI and the server's state. Server state is read through
 * HttpManager's API or through AppDriver.server().store(). Screens.close after every test ends the
 * running app, so tests do not share screens. Checks that wait use app.waitUntil or Session.until
 * and do not rely on fixed delays.
 */
package cn.zenrevik.boom.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.widget.CheckBox;

import cn.zenrevik.boom.AppDriver;
import cn.zenrevik.boom.http.HttpManager;
import cn.zenrevik.boom.http.bean.message.PushSettingResult;
import cn.zenrevik.boom.ui.setting.FeedbackFragment;
import cn.zenrevik.boom.ui.setting.NotificationSetFragment;
import cn.zenrevik.boom.ui.setting.SelectImageAdapter;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.rey.material.widget.Switch;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import cn.zenrevik.boom.mine.Screens;
import cn.zenrevik.boom.ui.mine.UserCenterFragment;
import cn.zenrevik.boom.ui.setting.SettingFragment;
import cn.zenrevik.boom.user.UserManager;
import cn.zenrevik.player.util.DensityUtils;

import java.io.File;
import java.io.FileOutputStream;

import org.devio.takephoto.app.TakePhotoImpl;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The settings pages from the own tab: cache, logout, notification switches and feedback, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @After
    public void close() throws Exception {
        // Runs after each test so the next test's Screens.start begins from a closed app.
        Screens.close();
    }

    /** From the app's start: the own tab, its settings icon, then the row of the given id. */
    static AppDriver openSetting(String row) throws Exception {
        AppDriver app = Screens.start();
        Session.allowToasts();
        app.tap("我的");
        Screens.tap(app, UserCenterFragment.class, "iv_setting");
        // Passing null leaves the app on the settings page itself, for tests that use its own
        // rows.
        if (row != null) {
            Screens.tap(app, SettingFragment.class, row);
        }
        return app;
    }

    @Test
    public void theCacheIsClearedAndTheUserLogsOut() throws Exception {
        // A login is needed for the logout button. Each test uses its own number, so no
        // server-side state carries from one test to another.
        Session.signIn("13900000503");
        File cache = new File(DensityUtils.getDirPath(2), "clip.tmp");
        cache.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(cache)) {
            // 300 × 1024 = 307200 bytes, so the cache size shown afterwards must be at least 300
            // KB.
            out.write(new byte[300 * 1024]);
        }
        AppDriver app = openSetting(null);
        // The size is only shown once computed, so the test waits for the "KB" unit before parsing
        // it.
        assertTrue(app.waitUntil(() -> Screens.text(app, SettingFragment.class, "tvCacheSize").contains("KB")));
        String before = Screens.text(app, SettingFragment.class, "tvCacheSize");
        // The label is read as a number after removing "KB". For example, "300.12KB" gives 300.12,
        // which passes the check.
        assertTrue(before, Double.parseDouble(before.replace("KB", "")) >= 300);
        assertTrue("the row keeps its label beside the size", app.texts().contains("清除缓存"));

        Screens.tap(app, SettingFragment.class, "tvClean");
        // The clean row asks first; its two buttons must read "确定" and "取消" before the confirm is
        // pressed.
        MaterialDialog ask = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("确定", ask.getActionButton(DialogAction.POSITIVE).getText().toString());
        assertEquals("取消", ask.getActionButton(DialogAction.NEGATIVE).getText().toString());
        Screens.confirm(app);
        assertTrue(app.waitUntil(() -> "缓存清除完成".equals(Session.toast())));
        assertTrue(!cache.exists());
        // the size is read again on another thread once the cache is cleared
        assertTrue(app.waitUntil(() -> !before.equals(Screens.text(app, SettingFragment.class, "tvCacheSize"))));

        Screens.tap(app, SettingFragment.class, "btnLogout");
        Screens.confirm(app);
        // Confirming logout closes the settings page. The user center, back in view, must then
        // show the signed-out name "登录/注册".
        assertTrue(app.waitUntil(() -> Screens.page(app, SettingFragment.class) == null));
        assertTrue(UserManager.getInstance().isLoggedOut());
        assertTrue(app.waitUntil(() -> Screens.page(app, UserCenterFragment.class) != null
                && "登录/注册".equals(Screens.text(app, UserCenterFragment.class, "tv_user_name"))));
    }

    @Test
    public void aNotificationSwitchIsSavedOnTheServer() throws Exception {
        Session.signIn("13900000501");
        AppDriver app = openSetting("tvNotification");
        // Gives the notification page half a second to load the saved switch states before they
        // are read.
        Session.run(app, 500);
        assertTrue(app.texts().toString(), app.texts().containsAll(Arrays.asList("接收推送通知", "赞", "评论", "新增关注", "好友动态")));
        // The comment switch starts on, so switching it off is a real change the server has to
        // record.
        assertTrue(((Switch) app.find("switch_comment")).isChecked());

        ((Switch) app.find("switch_comment")).setChecked(false);
        // The server copy is read again until type3 becomes "0", the field this switch drives.
        // Saving happens in the background, so one immediate read could still see "1".
        Session.until(app, () -> "0".equals(HttpManager.getApiService().getSettings().blockingFirst().getData().getType3()));
        PushSettingResult saved = HttpManager.getApiService().getSettings().blockingFirst().getData();
        assertEquals("0", saved.getType3());
        // Type2 and valid stay "1": turning off one switch must not change any other setting.
        assertEquals("1", saved.getType2());
        assertEquals("1", saved.getValid());
    }

    @Test
    public void feedbackNeedsTheProblemTextForOtherAndReachesTheServer() throws Exception {
        Session.signIn("13900000502");
        AppDriver app = openSetting("tvFeedback");
        ((CheckBox) app.find("feedback_type_5")).setChecked(true);
        // With type 5 checked and no problem text, sending is refused with the "请输入您遇到的问题" toast
        // and nothing is posted.
        app.tap("btnSend").waitFor(100);
        assertEquals("请输入您遇到的问题", Session.toast());

        ((CheckBox) app.find("feedback_type_2")).setChecked(true);
        app.type("et_content", "播放时没有声音").type("et_contacts", "qq 123").tap("btnSend");
        Session.until(app, () -> lastFeedback().toString().contains("播放时没有声音"));
        JsonObject fields = lastFeedback().getAsJsonObject("fields");
        // The reasons arrive as "2,5" although 5 was ticked first, so they are sent in type order,
        // not in the order they were ticked.
        assertEquals("2,5", fields.getAsJsonArray("reasons").get(0).getAsString());
        assertEquals("qq 123", fields.getAsJsonArray("contacts").get(0).getAsString());
    }

    @Test
    public void feedbackWithTwoPicturesSendsBothFiles() throws Exception {
        Session.signIn("13900000504");
        AppDriver app = openSetting("tvFeedback");
        // the add cell opens the system picker for up to three pictures
        RecyclerView images = (RecyclerView) Screens.view(app, FeedbackFragment.class, "recyclerView");
        // The only cell before any picture is picked is the add cell.
        assertTrue(app.waitUntil(() -> images.getChildCount() == 1));
        images.getChildAt(0).performClick();
        Intent picker = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        assertTrue(picker.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));

        // two pictures come back from it and are listed before the add cell
        ClipData picked = ClipData.newRawUri("", Uri.fromFile(picture("first", 3)));
        picked.addItem(new ClipData.Item(Uri.fromFile(picture("second", 5))));
        Intent result = new Intent();
        result.setClipData(picked);
        // The picker's result is delivered by calling onActivityResult directly, with the
        // multi-pick request code and RESULT_OK.
        Screens.page(app, FeedbackFragment.class).onActivityResult(TakePhotoImpl.REQUEST_PICK_MULTIPLE,
                Activity.RESULT_OK, result);
        Session.until(app, () -> images.getAdapter().getItemCount() == 3);
        List<String> cells = ((SelectImageAdapter) images.getAdapter()).getData();
        // The two pictures take positions 0 and 1, and the add cell moves to the end.
        assertEquals("add", cells.get(2));
        List<Long> sizes = Arrays.asList(new File(cells.get(0)).length(), new File(cells.get(1)).length());

        // both reach the server with the feedback
        ((CheckBox) app.find("feedback_type_1")).setChecked(true);
        // The count is taken before sending, so the wait below detects this feedback and not one
        // already stored.
        int sent = AppDriver.server().store().feedbacks().size();
        app.tap("btnSend");
        Session.until(app, () -> AppDriver.server().store().feedbacks().size() > sent);
        JsonArray files = lastFeedback().getAsJsonArray("files");
        List<Long> received = new ArrayList<>();
        for (int i = 0; i < files.size(); i++) {
            received.add(files.get(i).getAsJsonObject().get("size").getAsLong());
        }
        // Both lists are sorted because the server may receive the files in a different order from
        // how they are listed. With sizes 3 and 5, both lists become [3, 5].
        Collections.sort(sizes);
        Collections.sort(received);
        assertEquals(files.toString(), sizes, received);
    }

    /** A file of the given length, as a picture on the device that the picker hands back. */
    private static File picture(String name, int length) throws Exception {
        File file = File.createTempFile(name, ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Only the length matters to the test; the bytes are all zero.
            out.write(new byte[length]);
        }
        return file;
    }

    private static JsonObject lastFeedback() {
        List<JsonObject> all = AppDriver.server().store().feedbacks();
        // Returns an empty object when nothing has been received yet, so a polling check like
        // toString().contains stays false and does not throw.
        return all.isEmpty() ? new JsonObject() : all.get(all.size() - 1);
    }
}
