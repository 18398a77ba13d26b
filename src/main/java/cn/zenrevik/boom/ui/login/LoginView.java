/*
 * Results that LoginPresenter reports back; the loading dialog and lifecycle binding it also calls
 * come through LoadingCapable.
 */
package cn.zenrevik.boom.ui.login;

import cn.zenrevik.boom.http.bean.user.LoginInfo;
import cn.zenrevik.boom.http.bean.user.SendSmsResult;
import cn.zenrevik.common.base.LoadingCapable;

public interface LoginView extends LoadingCapable {

    void showLoginSuccess(LoginInfo loginInfo);
    void showSmsSent(SendSmsResult smsResult);
}
