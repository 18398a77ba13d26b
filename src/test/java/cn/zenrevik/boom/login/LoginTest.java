/*
 * Starts the app signed out, reaches the login screen through different entries on the own tab,
 * then signs in by SMS code, by password and by QQ through the real UI. Screens and AppDriver
 * drive the views, while Session enables toasts and captures the SMS codes the server prints.
 * Results are checked in UserManager and, where it matters, read back from the server API.
 * Screens.close after each test shuts the app.
 */
package cn.zenrevik.boom.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cn.zenrevik.boom.AppDriver;
import cn.zenrevik.boom.http.HttpManager;
import cn.zenrevik.boom.http.UrlCodec;
import cn.zenrevik.boom.http.bean.user.LoginInfo;
import cn.zenrevik.boom.mine.Screens;
import cn.zenrevik.boom.ui.login.LoginActivity;
import cn.zenrevik.boom.ui.login.PasswordLoginFragment;
import cn.zenrevik.boom.ui.main.MainActivity;
import cn.zenrevik.boom.ui.mine.EditProfileFragment;
import cn.zenrevik.boom.ui.mine.UserCenterFragment;
import cn.zenrevik.boom.user.UserManager;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Signing in from the app's start against the stand-in server: SMS code, password, QQ. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @After
    public void close() throws Exception {
        Screens.close();
    }

    @Test
    public void aNewUserSignsUpWithTheSmsCodeFromTheFollowButtonAndNamesHimself() throws Exception {
        // Signing out first means the follow button sends the user to LoginActivity.
        Screens.signOut();
        AppDriver app = Screens.start();
        Session.allowToasts();
        Session.listen();
        Screens.swipeToUserPage(app);
        Screens.tap(app, UserCenterFragment.class, "btn_focus");
        assertEquals(LoginActivity.class, app.current().getClass());

        // A ten-digit number is rejected after only a 100 ms wait. The toast is checked, and the
        // next line checks that no code was printed for it.
        app.type("et_mobile_number", "1390000030").tap("btn_get_verification_code").waitFor(100);
        assertEquals("请输入正确的手机号", Session.toast());
        assertNull(Session.code("1390000030"));

        String mobile = "13900000301";
        app.type("et_mobile_number", mobile).tap("btn_get_verification_code");
        // the app has the code request's answer once its button counts down
        assertTrue(app.waitUntil(() -> !app.find("btn_get_verification_code").isEnabled()));
        String code = Session.code(mobile);
        // Picks a code that is sure to be wrong: 111111 if the real code happens to be 000000,
        // otherwise 000000.
        app.type("et_verification_code", code.equals("000000") ? "111111" : "000000").tap("btn_login");
        assertTrue(app.waitUntil(() -> "登录失败:验证码错误或已失效".equals(Session.toast())));
        // A rejected code must leave the user signed out.
        assertTrue(UserManager.getInstance().isLoggedOut());

        app.type("et_verification_code", code).tap("btn_login");
        // A new user lands on EditProfileFragment to choose a name before reaching MainActivity.
        assertTrue(app.waitUntil(() -> Screens.page(app, EditProfileFragment.class) != null));
        LoginInfo info = UserManager.getInstance().getLoginInfo();
        assertTrue(info.isNewUser());
        assertEquals(mobile, info.getMobile());
        assertEquals(LoginInfo.LOGIN_SMS, info.getLoginType());

        app.type("et_nickname", "海风").tap("btn_confirm");
        assertTrue(app.waitUntil(() -> app.current() instanceof MainActivity));
        // Reads the name back from the server, so the nickname has been saved there and not only
        // on screen.
        assertEquals("海风", HttpManager.getApiService().getUserInfo(info.getUid()).blockingFirst().getData().getUname());
        // back from the author's page to the feed, and to the own tab
        Screens.tapNavigation(app, UserCenterFragment.class);
        app.tap("我的");
        assertTrue(app.waitUntil(() -> Screens.text(app, UserCenterFragment.class, "tv_user_name").startsWith("海风")));
    }

    @Test
    public void thePasswordIsCheckedAndSentInBase64() throws Exception {
        // UrlCodec.base64Encode must equal the JDK's standard Base64 of the UTF-8 bytes; the
        // password is sent in that form.
        assertEquals(Base64.getEncoder().encodeToString("boom1234".getBytes(StandardCharsets.UTF_8)),
                UrlCodec.base64Encode("boom1234"));
        Screens.signOut();
        AppDriver app = Screens.start();
        Session.allowToasts();
        app.tap("我的");
        Screens.tap(app, UserCenterFragment.class, "iv_user_pic");
        app.type("et_mobile_number", "13800000001").tap("btn_password_login");
        assertTrue(Screens.page(app, PasswordLoginFragment.class) != null);

        Screens.view(app, PasswordLoginFragment.class, "et_password");
        ((android.widget.EditText) Screens.view(app, PasswordLoginFragment.class, "et_password")).setText("12345");
        Screens.tap(app, PasswordLoginFragment.class, "btn_login");
        app.waitFor(100);
        assertEquals("请输入正确密码", Session.toast());

        ((android.widget.EditText) Screens.view(app, PasswordLoginFragment.class, "et_password")).setText("boom12345");
        Screens.tap(app, PasswordLoginFragment.class, "btn_login");
        assertTrue(app.waitUntil(() -> "登录失败:手机号或密码错误".equals(Session.toast())));

        ((android.widget.EditText) Screens.view(app, PasswordLoginFragment.class, "et_password")).setText("boom1234");
        Screens.tap(app, PasswordLoginFragment.class, "btn_login");
        assertTrue(app.waitUntil(() -> app.current() instanceof MainActivity));
        // The right password signs in account 1001 with login type LOGIN_NP.
        assertEquals("1001", UserManager.getInstance().getUid2());
        assertEquals(LoginInfo.LOGIN_NP, UserManager.getInstance().getLoginInfo().getLoginType());
        String name = HttpManager.getApiService().getUserInfo("1001").blockingFirst().getData().getUname();
        // The expected name is fetched from the server first, and the label only has to start with
        // it.
        assertTrue(app.waitUntil(() -> Screens.text(app, UserCenterFragment.class, "tv_user_name").startsWith(name)));
    }

    @Test
    public void qqSignInMakesAnAccount() throws Exception {
        Screens.signOut();
        AppDriver app = Screens.start();
        Session.allowToasts();
        app.tap("我的");
        // btn_message is a third entry that sends a signed-out user to LoginActivity.
        Screens.tap(app, UserCenterFragment.class, "btn_message");
        assertEquals(LoginActivity.class, app.current().getClass());
        app.tap("btn_qq_login");
        // The QQ flow needs no further input here; the wait only needs UserManager to report a
        // login.
        assertTrue(app.waitUntil(() -> UserManager.getInstance().isLoggedIn()));
        assertEquals(LoginInfo.LOGIN_QQ, UserManager.getInstance().getLoginInfo().getLoginType());
        assertTrue(UserManager.getInstance().getLoginInfo().isNewUser());
        assertTrue(app.waitUntil(() -> app.current() instanceof MainActivity));
    }
}
