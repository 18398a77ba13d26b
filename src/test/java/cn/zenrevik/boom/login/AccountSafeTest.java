/*
 * Drives the account-safety page, opened from the settings row tvAccountSafe, through the real UI
 * with AppDriver's tap and type. The SMS codes come from what the server prints, read back through
 * Session.code. Each step waits with Session.until for the asynchronous answers, and each test
 * ends by signing in again through the API to check the change on the server. Every test uses its
 * own mobile number, so codes read from the shared print log cannot be mixed up. Screens.close
 * after each test tears the app down.
 */
package cn.zenrevik.boom.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.zenrevik.boom.AppDriver;
import cn.zenrevik.boom.http.HttpManager;
import cn.zenrevik.boom.http.UrlCodec;
import cn.zenrevik.boom.http.bean.user.LoginInfo;
import cn.zenrevik.boom.mine.Screens;
import cn.zenrevik.boom.user.UserManager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import me.yokeyword.fragmentation.SupportActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Account safety: binding a mobile, changing it with the codes of the old and the new one, setting a
 * password with an SMS code of the bound mobile; from the own tab's settings.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountSafeTest {

    /**
     * Runs after every test, including failed ones, so a broken test does not leave its activities
     * for the next one.
     */
    @After
    public void close() throws Exception {
        Screens.close();
    }

    @Test
    public void aPasswordSetWithTheSmsCodeSignsIn() throws Exception {
        String mobile = "13900000401";
        // Signing in before the page opens means the page shows a bound mobile and the password
        // state of that account.
        Session.signIn(mobile);
        AppDriver app = SettingsTest.openSetting("tvAccountSafe");
        assertEquals(mobile, ((TextView) app.find("tvMobile")).getText().toString());
        assertEquals("未设置", ((TextView) app.find("tvSetPasswordState")).getText().toString());

        app.tap("tvSetPassword").tap("btnSendSms");
        // The label turns all digits once the countdown has started, which happens only after the
        // send request has answered.
        Session.until(app, () -> ((TextView) app.find("btnSendSms")).getText().toString().matches("\\d+"));
        // The resend button counts down from 60 and stays off meanwhile.
        String count = ((TextView) app.find("btnSendSms")).getText().toString();
        // Both 60 and 59 are accepted because the first tick may pass between the countdown
        // starting and this read.
        assertTrue(count, count.matches("60|59"));
        assertFalse(app.find("btnSendSms").isEnabled());

        app.type("etVerificationCode", Session.code(mobile)).type("etPassword", "rain2024").tap("btnConfirm");
        Session.until(app, () -> "密码修改成功".equals(Session.toast()));
        assertEquals("已设置", ((TextView) app.find("tvSetPasswordState")).getText().toString());
        // Confirms the change on the server: a password login with the Base64 of the new password
        // returns the same mobile.
        assertEquals(mobile, HttpManager.getApiService()
                .loginByPassword(mobile, UrlCodec.base64Encode("rain2024")).blockingFirst().getData().getMobile());
    }

    @Test
    public void aQqUserBindsAMobileAndThenSignsInWithIt() throws Exception {
        // This test builds its session from a QQ login instead of Session.signIn, so it starts the
        // server, enables toasts and captures printed output itself.
        AppDriver.startServer();
        Session.allowToasts();
        Session.listen();
        LoginInfo qq = HttpManager.getApiService().loginByQq("app", "qq-open-id-402", "token").blockingFirst().getData();
        UserManager.getInstance().setLoginInfo(qq);
        AppDriver app = SettingsTest.openSetting("tvAccountSafe");
        assertEquals("未绑定", ((TextView) app.find("tvMobile")).getText().toString());

        String mobile = "13900000402";
        app.tap("bingMobileLayout").type("etMobileNumber", mobile).tap("btnSendSms");
        // the app has the code request's answer once its send button counts down
        Session.until(app, () -> !app.find("btnSendSms").isEnabled());
        app.type("etVerificationCode", Session.code(mobile)).tap("btnConfirm");
        Session.until(app, () -> mobile.equals(((TextView) app.find("tvMobile")).getText().toString()));
        assertEquals(mobile, ((TextView) app.find("tvMobile")).getText().toString());
        assertEquals(mobile, UserManager.getInstance().getLoginInfo().getMobile());
        // Signing in with the newly bound mobile yields the QQ account's uid, so the mobile was
        // attached to that account and no new account was made.
        assertEquals(qq.getUid(), Session.signIn(mobile).getUid());
    }

    /** A view of the page on top (the pages beneath keep views of the same ids). */
    private static View onTop(AppDriver app, String id) {
        // The string id is resolved to a resource id in the app's package at run time and searched
        // only under the top fragment's view.
        View page = ((Fragment) ((SupportActivity) app.current()).getTopFragment()).getView();
        return page.findViewById(app.current().getResources().getIdentifier(id, "id", app.current().getPackageName()));
    }

    @Test
    public void theMobileChangesWithTheCodesOfTheOldAndTheNewNumber() throws Exception {
        String old = "13900000403";
        String uid = Session.signIn(old).getUid();
        final AppDriver app = SettingsTest.openSetting("tvAccountSafe");
        // With a mobile already bound, tapping the row shows a MaterialDialog; clicking its
        // positive button leads into the change flow.
        app.tap("bingMobileLayout");
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        app.settle();

        // From here on every lookup goes through onTop, because the old-number step and the
        // new-number step are stacked pages with the same view ids.
        onTop(app, "btnSendSms").performClick();
        Session.until(app, () -> !onTop(app, "btnSendSms").isEnabled());
        ((EditText) onTop(app, "etVerificationCode")).setText(Session.code(old));
        onTop(app, "btnConfirm").performClick();
        app.settle();

        String now = "13900000404";
        ((EditText) onTop(app, "etMobileNumber")).setText(now);
        onTop(app, "btnSendSms").performClick();
        Session.until(app, () -> !onTop(app, "btnSendSms").isEnabled());
        ((EditText) onTop(app, "etVerificationCode")).setText(Session.code(now));
        onTop(app, "btnConfirm").performClick();
        Session.until(app, () -> now.equals(((TextView) app.find("tvMobile")).getText().toString()));
        assertEquals(now, ((TextView) onTop(app, "tvMobile")).getText().toString());
        // The same uid after signing in with the new number shows that the account's mobile was
        // replaced.
        assertEquals(uid, Session.signIn(now).getUid());
    }
}
