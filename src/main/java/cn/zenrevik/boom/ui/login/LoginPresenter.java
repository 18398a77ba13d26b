/*
 * Runs the login screen's network work: password login, SMS-code login, SMS code requests and
 * login with a token from a social platform. Each entry point checks its input first and shows a
 * toast instead of sending when the check fails. It then sends the request through
 * HttpManager.subscribe2 with an ApiObserver that opens a loading dialog on subscribe and closes
 * it in onFinish. Every request is composed with the view's bindUntilEvent(DESTROY_VIEW), so it
 * stops once the fragment's view is torn down. A successful login stamps its LoginInfo with a
 * login type before passing it to view.showLoginSuccess. The social flows begin in loginWithQq,
 * loginWithWeibo and loginWithWeChat, get results through onActivityResult, and end in
 * onSocialLoginEvent, which leads to loginWithSocialToken.
 */
package cn.zenrevik.boom.ui.login;

import android.content.Intent;

import cn.zenrevik.boom.bases.BoomApp;
import cn.zenrevik.boom.http.ApiObserver;
import cn.zenrevik.boom.http.HttpManager;
import cn.zenrevik.boom.http.UrlCodec;
import cn.zenrevik.boom.http.bean.user.LoginInfo;
import cn.zenrevik.boom.http.bean.user.SendSmsResult;
import cn.zenrevik.boom.http.exception.ApiException;
import cn.zenrevik.common.base.ContentStateView;

import com.blankj.utilcode.util.EncryptUtils;
import com.blankj.utilcode.util.ObjectUtils;
import com.blankj.utilcode.util.RegexUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.elbbbird.android.socialsdk.otto.SSOBusEvent;
import com.trello.rxlifecycle2.android.FragmentEvent;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class LoginPresenter implements ContentStateView {

    /**
     * The only collaborator, captured by every anonymous observer below; it supplies the lifecycle
     * binding and the loading dialog as well as the result callbacks.
     */
    private LoginView view;

    public LoginPresenter(LoginView view) {
        this.view = view;
    }

    @Override
    public void showEmptyState() {
    }

    @Override
    public void showContentState() {
        // The block runs on the io scheduler, so it stays off the calling thread; the emitter is
        // never signalled, so the subscription exists only to execute the block.
        Observable.create((e) -> {
            com.elbbbird.android.socialsdk.b.a().a(BoomApp.getInstance());
        }).subscribeOn(Schedulers.io()).subscribe();
    }

    /**
     * Checks run in order and the first failure returns. A password such as "12345" (5 chars) is
     * rejected by the length check, and nothing is sent.
     */
    public void loginWithPassword(String mobile, String password) {
        if (!RegexUtils.isMobileSimple(mobile)) {
            ToastUtils.showShort("请输入正确的手机号");
            return;
        }

        if (ObjectUtils.isEmpty(password) || password.length() < 6) {
            ToastUtils.showShort("请输入正确密码");
            return;
        }

        // The mobile goes through UrlCodec.urlDecode and the password through base64Encode before
        // they reach the API; the SMS-code path sends the mobile unchanged.
        Observable apiObservable = HttpManager.getApiService()
                .loginByPassword(UrlCodec.urlDecode(mobile), UrlCodec.base64Encode(password))
                .compose(view.bindUntilEvent(FragmentEvent.DESTROY_VIEW));

        HttpManager.getInstance().subscribe2(apiObservable, new ApiObserver() {

            @Override
            public void onSubscribe(Disposable disposable) {
                // Calling super first keeps ApiObserver's own onSubscribe handling before the
                // dialog opens.
                super.onSubscribe(disposable);
                view.showLoadingDialog("正在登录");
            }

            @Override
            public void onApiError(ApiException e) {
                ToastUtils.showShort("登录失败:" + e.getMessage());
            }

            @Override
            public void onNext(Object o) {
                // The observable is raw, so each element arrives as Object and is cast to the
                // LoginInfo that loginByPassword emits.
                handleLogin((LoginInfo) o);
            }

            @Override
            public void onFinish() {
                // Closes the dialog that onSubscribe opened.
                view.dismissLoadingDialog();
            }

            public void handleLogin(LoginInfo loginInfo) {
                // The login type is written onto the response so the LoginInfo handed on records
                // which path was used.
                loginInfo.setLoginType(LoginInfo.LOGIN_NP);
                view.showLoginSuccess(loginInfo);
            }
        });
    }

    /**
     * Only presence is checked for the code: any non-empty smsCode is sent, and token is passed
     * through as given.
     */
    public void loginWithSmsCode(String mobile, String smsCode, String token) {
        if (!RegexUtils.isMobileSimple(mobile)) {
            ToastUtils.showShort("请输入正确的手机号");
            return;
        }

        if (ObjectUtils.isEmpty(smsCode)) {
            ToastUtils.showShort("验证码不能为空");
            return;
        }

        Observable apiObservable = HttpManager.getApiService()
                .loginBySmsCode(mobile, smsCode, token)
                .compose(view.bindUntilEvent(FragmentEvent.DESTROY_VIEW));

        HttpManager.getInstance().subscribe2(apiObservable, new ApiObserver() {

            @Override
            public void onSubscribe(Disposable disposable) {
                super.onSubscribe(disposable);
                view.showLoadingDialog("正在登录");
            }

            @Override
            public void onApiError(ApiException e) {
                ToastUtils.showShort("登录失败:" + e.getMessage());
            }

            @Override
            public void onNext(Object o) {
                handleLogin((LoginInfo) o);
            }

            @Override
            public void onFinish() {
                view.dismissLoadingDialog();
            }

            public void handleLogin(LoginInfo loginInfo) {
                loginInfo.setLoginType(LoginInfo.LOGIN_SMS);
                view.showLoginSuccess(loginInfo);
            }
        });
    }

    /**
     * Sends the mobile with the constant 4 and the current time in milliseconds taken just before
     * the call.
     */
    public void requestSmsCode(String mobile) {
        if (!RegexUtils.isMobileSimple(mobile)) {
            ToastUtils.showShort("请输入正确的手机号");
            return;
        }

        long timestamp = System.currentTimeMillis();
        Observable apiObservable = HttpManager.getApiService().sendSmsCode(mobile, 4, timestamp)
                .compose(view.bindUntilEvent(FragmentEvent.DESTROY_VIEW));

        HttpManager.getInstance().subscribe2(apiObservable, new ApiObserver() {

            @Override
            public void onSubscribe(Disposable disposable) {
                super.onSubscribe(disposable);
                view.showLoadingDialog("正在获取验证码");
            }

            @Override
            public void onApiError(ApiException e) {
                // Unlike the login observers, the server's message is shown without a prefix.
                ToastUtils.showShort(e.getMessage());
            }

            @Override
            public void onNext(Object o) {
                handleSmsSent((SendSmsResult) o);
            }

            // Toasts first, then hands the result to the view; PasswordLoginFragment's showSmsSent
            // does nothing, so only views that implement it react.
            public void handleSmsSent(SendSmsResult smsResult) {
                ToastUtils.showShort("验证码已发送，请注意查收");

                view.showSmsSent(smsResult);
            }

            @Override
            public void onFinish() {
                view.dismissLoadingDialog();
            }
        });

    }

    /**
     * The dialog is closed for every event, even one that fails or is cancelled, because the
     * social entry points opened it; only events whose type is 0 go on to the token login.
     */
    public void onSocialLoginEvent(SSOBusEvent ssoBusEvent) {
        view.dismissLoadingDialog();

        if (ssoBusEvent.getType() == 0) {
            loginWithSocialToken(ssoBusEvent);
        }
    }

    public void loginWithSocialToken(SSOBusEvent ssoBusEvent) {
        if (ssoBusEvent == null)
            return;

        // loginType starts at 1 and is replaced by the constant of whichever platform case
        // matches.
        Observable apiObservable = null;
        int loginType = 1;
        com.elbbbird.android.socialsdk.model.SocialToken token = ssoBusEvent.getToken();
        switch (ssoBusEvent.getPlatform()) {
            case SSOBusEvent.PLATFORM_WEIBO:
                loginType = LoginInfo.LOGIN_SINA;
                apiObservable = HttpManager.getApiService()
                        .loginBySina(token.getOpenId(), token.getToken())
                        .compose(view.bindUntilEvent(FragmentEvent.DESTROY_VIEW));

                break;
            case SSOBusEvent.PLATFORM_WECHAT:
                loginType = LoginInfo.LOGIN_WX;
                // WeChat also sends the refresh token and the signature from buildWeChatSign,
                // which is built from the same token.
                apiObservable = HttpManager.getApiService()
                        .loginByWeChat(token.getOpenId(), token.getToken(), token.getRefreshToken(), buildWeChatSign(token))
                        .compose(view.bindUntilEvent(FragmentEvent.DESTROY_VIEW));

                break;
            case SSOBusEvent.PLATFORM_QQ:
                loginType = LoginInfo.LOGIN_QQ;
                apiObservable = HttpManager.getApiService()
                        .loginByQq("YOUR_QQ_APP_ID", token.getOpenId(), token.getToken())
                        .compose(view.bindUntilEvent(FragmentEvent.DESTROY_VIEW));

                break;
        }
        // Copied into an effectively final local because the anonymous observer below captures it
        // and loginType is reassigned in the switch.
        int type = loginType;

        HttpManager.getInstance().subscribe2(apiObservable, new ApiObserver() {

            @Override
            public void onSubscribe(Disposable disposable) {
                super.onSubscribe(disposable);
                view.showLoadingDialog("正在登录");
            }

            @Override
            public void onApiError(ApiException e) {
                ToastUtils.showShort(e.getMessage());
            }

            @Override
            public void onNext(Object o) {
                handleLogin((LoginInfo) o);
            }

            @Override
            public void onFinish() {
                view.dismissLoadingDialog();
            }

            public void handleLogin(LoginInfo loginInfo) {
                loginInfo.setLoginType(type);
                view.showLoginSuccess(loginInfo);
            }
        });

    }

    // MD5 signature over the token fields and a fixed salt
    private String buildWeChatSign(com.elbbbird.android.socialsdk.model.SocialToken token) {
        // The fields are joined in the order openId, refresh token, token and then the salt;
        // changing that order changes the hex digest.
        return EncryptUtils.encryptMD5ToString(token.getOpenId() + token.getRefreshToken() + token.getToken() + "YOUR_WECHAT_SIGN_SALT");
    }

    public void loginWithQq() {
        // The dialog is cancelable so the user can close it while the other app is open;
        // onSocialLoginEvent closes it otherwise.
        view.showLoadingDialog("正在打开QQ").setCancelable(true);
        com.elbbbird.android.socialsdk.b.a().oauthQQ(BoomApp.getInstance());
    }

    public void loginWithWeibo() {
        view.showLoadingDialog("正在打开微博").setCancelable(true);
        com.elbbbird.android.socialsdk.b.a().oauthWeibo();
    }

    public void loginWithWeChat() {
        // Only WeChat is checked for installation before the flow starts; QQ and Weibo start at
        // once.
        boolean isWeChatInstalled = com.elbbbird.android.socialsdk.b.a().isInstalledWeChat(BoomApp.getInstance());
        if (!isWeChatInstalled) {
            ToastUtils.showShort("您未安装微信应用");
            return;
        }

        view.showLoadingDialog("正在打开微信").setCancelable(true);
        com.elbbbird.android.socialsdk.b.a().oauthWeChat(BoomApp.getInstance());
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data){
        // Only these two request codes go to the QQ callback; every other code, including
        // unrelated ones, goes to the Weibo callback.
        if (requestCode == 11101 || requestCode == 10102)
            com.elbbbird.android.socialsdk.b.a().oauthQQCallback(requestCode, resultCode, data);
        else
            com.elbbbird.android.socialsdk.b.a().oauthWeiboCallback(requestCode, resultCode, data);
    }

}
