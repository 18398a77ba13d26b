/*
 * Drives the own tab and the profile editor through the running app. Each test then checks the
 * result in three places: the stored login info from UserInfoManager, the server as read through
 * the API service, and the texts on the pages. A test signs in through Session before
 * Screens.start(), because the app reads the login at start. It ends with Screens.close(), which
 * destroys the activities and signs out. The waits on Session.until and app.waitUntil cover the
 * asynchronous requests.
 */
package cn.zenrevik.boom.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.DialogInterface;
import android.net.Uri;
import android.widget.DatePicker;
import android.widget.TextView;

import cn.zenrevik.boom.AppDriver;
import cn.zenrevik.boom.http.HttpManager;
import cn.zenrevik.boom.http.bean.user.UserInfo;
import cn.zenrevik.boom.login.Session;
import cn.zenrevik.boom.manager.UserInfoManager;
import cn.zenrevik.boom.ui.mine.EditProfileFragment;
import cn.zenrevik.boom.ui.mine.UserCenterFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;


import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The own tab's cover and profile editing: the saved fields, birthday and a picked cover reach the server, the stored login and the header. */
@RunWith(RobolectricTestRunner.class)
public class EditProfileTest {

    /**
     * Runs after every test, so the next test never finds this test's activities still alive or
     * its account still signed in.
     */
    @After
    public void close() throws Exception {
        Screens.close();
    }

    @Test
    public void savedProfileAndPickedCoverReachTheServer() throws Exception {
        // The uid is kept so the saved fields can be read back from the server at the end.
        final String uid = Session.signIn("13900000201").getUid();
        AppDriver app = Screens.start();
        app.tap("我的");

        // A cover picked (tapping the own page's cover) in the system picker comes back as a file,
        // is uploaded and set.
        File png = File.createTempFile("cover", ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // Only the file's name matters to the check below, and a few bytes are written so the
            // upload has content.
            out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3});
        }
        // The previous cover is kept so the wait below can tell when the upload has replaced it.
        final String oldCover = UserInfoManager.getInstance().getLoginInfo().getCover();
        // The picker's return is delivered by calling the page's onActivityResult directly with
        // the file's Uri.
        Screens.page(app, UserCenterFragment.class).onActivityResult(202, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        Session.until(app, () -> !java.util.Objects.equals(oldCover, UserInfoManager.getInstance().getLoginInfo().getCover()));
        String cover = UserInfoManager.getInstance().getLoginInfo().getCover();
        // The stored cover address must contain the temporary file's name.
        assertTrue(cover, cover.contains(png.getName()));
        assertEquals("封面修改成功", Session.toast());

        // The avatar opens the profile editor.
        Screens.tap(app, UserCenterFragment.class, "iv_user_pic");
        assertTrue(Screens.page(app, EditProfileFragment.class) != null);

        // The birthday comes from the date picker and is saved in seconds.
        app.tap("tv_birthday");
        // The latest dialog is the one tv_birthday opened, and its view is the DatePicker.
        android.app.AlertDialog dialog = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        ((DatePicker) shadowOf(dialog).getView()).updateDate(1995, 5, 15);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        app.settle();
        assertEquals("1995-06-15", ((TextView) app.find("tv_birthday")).getText().toString());

        // The driver calls are chained: nickname, intro, the male button, then confirm.
        app.type("et_nickname", "晚风").type("et_intro", "写点什么").tap("rb_male").tap("btn_confirm");
        Session.until(app, () -> "晚风".equals(UserInfoManager.getInstance().getLoginInfo().getUname()));
        // A successful save closes the editor.
        assertTrue(app.waitUntil(() -> Screens.page(app, EditProfileFragment.class) == null));
        assertTrue(Screens.text(app, UserCenterFragment.class, "tv_user_name").startsWith("晚风"));
        assertEquals("写点什么", Screens.text(app, UserCenterFragment.class, "tv_user_desc"));

        // The saved birthday is local midnight of that date in milliseconds, divided by 1000 to
        // give seconds.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").parse("1995-06-15").getTime() / 1000,
                UserInfoManager.getInstance().getLoginInfo().getBirth());
        UserInfo onServer = HttpManager.getApiService().getUserInfo(uid).blockingFirst().getData();
        assertEquals("晚风", onServer.getUname());
        assertEquals("写点什么", onServer.getIntro());
        // rb_male is stored on the server as sex 1.
        assertEquals(1, onServer.getSex());
        // The server's cover must be the one the upload stored locally.
        assertEquals(cover, onServer.getCover());
    }

    @Test
    public void anEmptyNicknameIsNotSent() throws Exception {
        String uid = Session.signIn("13900000202").getUid();
        // The name before the attempt is read so the test can show it was left unchanged.
        String before = HttpManager.getApiService().getUserInfo(uid).blockingFirst().getData().getUname();
        AppDriver app = Screens.start();
        app.tap("我的");
        Screens.tap(app, UserCenterFragment.class, "iv_user_pic");
        // waitFor(300) gives a request time to happen, if one were sent, before the server is read
        // again.
        app.type("et_nickname", "").tap("btn_confirm").waitFor(300);
        assertEquals("用户昵称不能为空", Session.toast());
        assertEquals(before, HttpManager.getApiService().getUserInfo(uid).blockingFirst().getData().getUname());
    }
}
