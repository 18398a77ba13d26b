package cn.zenrevik.boom.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cn.zenrevik.boom.AppDriver;
import cn.zenrevik.boom.http.UrlCodec;
import cn.zenrevik.boom.http.bean.user.LoginInfo;
import cn.zenrevik.boom.http.bean.user.SendSmsResult;
import cn.zenrevik.boom.ui.login.LoginPresenter;
import cn.zenrevik.boom.ui.login.LoginView;
import cn.zenrevik.common.base.BaseFragment;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import com.elbbbird.android.socialsdk.otto.SSOBusEvent;

import me.yokeyword.fragmentation.SupportActivity;

import org.greenrobot.eventbus.Subscribe;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Signing in through the login pages' presenter against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /** A page of the app that shows what the presenter reports. */
    public static class Page extends BaseFragment implements LoginView {
        final LoginPresenter presenter = new LoginPresenter(this);
        LoginInfo login;
        SendSmsResult sms;

        @Override
        public void showLoginSuccess(LoginInfo loginInfo) {
            login = loginInfo;
        }

        @Override
        public void showSmsSent(SendSmsResult smsResult) {
            sms = smsResult;
        }

        @Override
        public boolean isRegister() {
            return true;
        }

        /** As the login page does: the social SDK's sign-in outcome goes to the presenter. */
        @Subscribe
        public void onSocialLogin(SSOBusEvent event) {
            presenter.onSocialLoginEvent(event);
        }
    }

    private Page open(AppDriver app) {
        Page page = new Page();
        ((SupportActivity) app.current()).start(page);
        app.settle();
        return page;
    }

    @Test
    public void smsCodeSignsUpANewUserAndAWrongCodeShowsTheServersError() throws Exception {
        AppDriver app = new AppDriver().start();
        Session.allowToasts();
        Session.listen();
        final Page page = open(app);
        String mobile = "13900000301";
        page.presenter.requestSmsCode(mobile);
        Session.until(app, () -> page.sms != null);
        String code = Session.code(mobile);

        String wrong = code.equals("000000") ? "111111" : "000000";
        page.presenter.loginWithSmsCode(mobile, wrong, page.sms.getTm());
        Session.until(app, () -> Session.toast() != null && Session.toast().startsWith("登录失败"));
        assertEquals("登录失败:验证码错误或已失效", Session.toast());
        assertNull(page.login);

        page.presenter.loginWithSmsCode(mobile, code, page.sms.getTm());
        Session.until(app, () -> page.login != null);
        assertTrue(page.login.isNewUser());
        assertEquals(mobile, page.login.getMobile());
        assertEquals(LoginInfo.LOGIN_SMS, page.login.getLoginType());
    }

    @Test
    public void passwordIsSentInBase64AndChecked() throws Exception {
        AppDriver app = new AppDriver().start();
        Session.allowToasts();
        final Page page = open(app);
        assertEquals(Base64.getEncoder().encodeToString("boom1234".getBytes(StandardCharsets.UTF_8)),
                UrlCodec.base64Encode("boom1234"));

        page.presenter.loginWithPassword("13800000001", "boom12345");
        Session.until(app, () -> Session.toast() != null);
        assertEquals("登录失败:手机号或密码错误", Session.toast());

        page.presenter.loginWithPassword("13800000001", "boom1234");
        Session.until(app, () -> page.login != null);
        assertEquals("1001", page.login.getUid());
        assertEquals(LoginInfo.LOGIN_NP, page.login.getLoginType());
    }

    @Test
    public void qqSignInMakesAnAccountOnceAndFindsItAgain() throws Exception {
        AppDriver app = new AppDriver().start();
        Session.allowToasts();
        final Page page = open(app);
        page.presenter.loginWithQq();
        Session.until(app, () -> page.login != null);
        assertTrue(page.login.isNewUser());
        assertEquals(LoginInfo.LOGIN_QQ, page.login.getLoginType());
        String uid = page.login.getUid();

        page.login = null;
        page.presenter.loginWithQq();
        Session.until(app, () -> page.login != null);
        assertEquals(uid, page.login.getUid());
        assertTrue(!page.login.isNewUser());
    }

    @Test
    public void aWrongMobileOrShortPasswordSendsNothing() throws Exception {
        AppDriver app = new AppDriver().start();
        Session.allowToasts();
        Session.listen();
        Page page = open(app);
        page.presenter.requestSmsCode("1390000030");
        app.waitFor(200);
        assertEquals("请输入正确的手机号", Session.toast());
        assertNull(Session.code("1390000030"));

        page.presenter.loginWithPassword("13800000001", "12345");
        app.waitFor(200);
        assertEquals("请输入正确密码", Session.toast());
        assertNull(page.login);
    }
}
