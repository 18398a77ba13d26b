/*
 * Runs the phone-number login screen. Typing a number swaps the third-party login row for the SMS
 * form. Requesting a code stores the returned timestamp and starts a 60-second countdown on the
 * button. Login then sends the number, the code and that timestamp to LoginPresenter, which
 * reports back through the LoginView callbacks. Third-party login also goes through the presenter,
 * which is fed by onActivityResult and SSOBusEvent. On success the user is stored, and the screen
 * either opens profile editing or posts a LoginEvent and closes the activity.
 */
package cn.zenrevik.boom.ui.login;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.zenrevik.boom.R;
import cn.zenrevik.boom.http.bean.user.LoginInfo;
import cn.zenrevik.boom.http.bean.user.SendSmsResult;
import cn.zenrevik.boom.ui.mine.EditProfileFragment;
import cn.zenrevik.boom.ui.web.WebFragment;
import cn.zenrevik.boom.user.UserManager;
import cn.zenrevik.common.base.BaseFragment;
import cn.zenrevik.common.event.LoginEvent;
import cn.zenrevik.common.ui.CountdownTimer;
import cn.zenrevik.common.ui.SpanStringBuilder;

import com.blankj.utilcode.util.NetworkUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.elbbbird.android.socialsdk.otto.SSOBusEvent;
import com.rey.material.widget.Button;
import com.trello.rxlifecycle2.android.FragmentEvent;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LoginFragment extends BaseFragment implements LoginView {

  @BindView(R.id.et_mobile_number) EditText mEtMobileNumber;
  @BindView(R.id.et_verification_code) EditText mEtVerificationCode;
  @BindView(R.id.btn_get_verification_code) Button mBtnGetVerificationCode;
  @BindView(R.id.btn_qq_login) ImageView mBtnQqLogin;
  @BindView(R.id.btn_weixin_login) ImageView mBtnWeixinLogin;
  @BindView(R.id.btn_weibo_login) ImageView mBtnWeiboLogin;
  @BindView(R.id.tv_user_protocol) TextView mTvUserProtocol;
  @BindView(R.id.third_login_layout) LinearLayout mThirdLoginLayout;
  @BindView(R.id.login_layout) LinearLayout mLoginLayout;

  private LoginPresenter presenter;
  /**
   * Set only by showSmsSent. Login is refused while it is null, and its timestamp is sent along
   * with the code.
   */
  private SendSmsResult smsResult;

  /**
   * The arguments bundle is empty, but it is set, so getArguments is never null for fragments made
   * here.
   */
  public static LoginFragment newInstance() {
    Bundle args = new Bundle();
    LoginFragment fragment = new LoginFragment();
    fragment.setArguments(args);
    return fragment;
  }

  @Nullable @Override public View onCreateView(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_login, null);
    // The binding is stored in the inherited unbinder field.
    unbinder = ButterKnife.bind(this, view);
    return view;
  }

  @Override public void onActivityCreated(@Nullable Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // initViews creates the presenter, so every presenter call in this class depends on
    // onActivityCreated having run first.
    initViews();
    watchMobileInput();
  }

  /**
   * Both visibility changes call refreshView, so the screen is refreshed when it is shown and when
   * it is hidden.
   */
  @Override public void onSupportVisible() {
    super.onSupportVisible();
    refreshView();
  }

  @Override public void onSupportInvisible() {
    super.onSupportInvisible();
    refreshView();
  }

  @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Forwards every activity result to the presenter unchanged.
    presenter.onActivityResult(requestCode, resultCode, data);
  }

  @Override
  protected void onNavigationClick(View v) {
    // With more than one back-stack entry this pops to the previous fragment. Otherwise this is
    // the last screen, and the host activity is finished.
    if(mActivity.getSupportFragmentManager().getBackStackEntryCount()>1){
        popBackStack();
    }else {
        mActivity.finish();
    }
  }

  private void initViews() {
    presenter = new LoginPresenter(this);
    setupToolbar(R.id.toolbar, "");

    // Builds the agreement sentence with two accent-coloured, clickable links. Each link opens its
    // web page in a new fragment, and updateDrawState turns off the underline.
    SpanStringBuilder ssb = new SpanStringBuilder();
    ssb.append("点击继续表示您同意Boom音乐")
        .appendWithSpans("用户协议",
            new ForegroundColorSpan(getResources().getColor(R.color.colorAccent)),new ClickableSpan() {
          @Override public void onClick(View widget) {
            start(WebFragment.newInstance("http://h5.app.example/agreement.html",""));
          }

          @Override public void updateDrawState(TextPaint ds) {
            ds.setUnderlineText(false);
          }
        })
        .append("和")
        .appendWithSpans("隐私政策",
            new ForegroundColorSpan(getResources().getColor(R.color.colorAccent)),new ClickableSpan() {
          @Override public void onClick(View widget) {
            start(WebFragment.newInstance("http://h5.app.example/policy.html",""));
          }

          @Override public void updateDrawState(TextPaint ds) {
            ds.setUnderlineText(false);
          }
        });
    // LinkMovementMethod is required for ClickableSpan clicks to fire inside a TextView.
    mTvUserProtocol.setMovementMethod(LinkMovementMethod.getInstance());
    mTvUserProtocol.setText(ssb);
  }

  private void watchMobileInput() {
    mEtMobileNumber.addTextChangedListener(new TextWatcher() {
      @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {

      }

      @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
        // An empty number shows the third-party row and hides the SMS form. Typing any character
        // swaps them.
        if (TextUtils.isEmpty(s)) {
          mLoginLayout.setVisibility(View.GONE);
          mThirdLoginLayout.setVisibility(View.VISIBLE);
        } else {
          mLoginLayout.setVisibility(View.VISIBLE);
          mThirdLoginLayout.setVisibility(View.GONE);
        }
      }

      @Override public void afterTextChanged(Editable s) {

      }
    });
  }

  @OnClick({
      R.id.btn_get_verification_code,
      R.id.btn_qq_login,
      R.id.btn_weixin_login,
      R.id.btn_weibo_login,
      R.id.btn_login,
      R.id.btn_password_login
  }) public void onViewClicked(View view) {
    switch (view.getId()) {
      case R.id.btn_get_verification_code:
        // The number is passed exactly as typed, even if it is empty.
        presenter.requestSmsCode(mEtMobileNumber.getText().toString());
        break;
      case R.id.btn_qq_login:
        // Each third-party button checks connectivity first. When offline it shows a toast instead
        // of starting the login.
        if (NetworkUtils.isConnected()) {
          presenter.loginWithQq();
        } else {
          ToastUtils.showShort("当前网络不可用，请检查网络连接");
        }
        break;
      case R.id.btn_weixin_login:
        if (NetworkUtils.isConnected()) {
          presenter.loginWithWeChat();
        } else {
          ToastUtils.showShort("当前网络不可用，请检查网络连接");
        }
        break;
      case R.id.btn_weibo_login:
        if (NetworkUtils.isConnected()) {
          presenter.loginWithWeibo();
        } else {
          ToastUtils.showShort("当前网络不可用，请检查网络连接");
        }
        break;
      case R.id.btn_login:
        // Blocks login until a code has been sent during this fragment's life. The return leaves
        // before the presenter is called.
        if (smsResult == null) {
          ToastUtils.showShort("请先获取验证码");
          return;
        }
        presenter.loginWithSmsCode(mEtMobileNumber.getText().toString(),
            mEtVerificationCode.getText().toString(), smsResult.getTm());
        break;
      case R.id.btn_password_login:
        // Passes the typed number, possibly empty, to the password login screen.
        start(PasswordLoginFragment.newInstance(mEtMobileNumber.getText().toString()));
        break;
      default:
        break;
    }
  }

  /**
   * The event is delivered on the main thread, so the presenter can update views directly.
   */
  @Subscribe(threadMode = ThreadMode.MAIN) public void onOauthResult(SSOBusEvent event) {
    presenter.onSocialLoginEvent(event);
  }

  private void startCountdown() {
    // Binding to DESTROY_VIEW stops the countdown before the button it writes to is unbound.
    CountdownTimer.countdown(60)
        .compose(this.<Integer>bindUntilEvent(FragmentEvent.DESTROY_VIEW))
        .subscribe(new Observer<Integer>() {
          @Override public void onSubscribe(Disposable d) {
            // The button is disabled when the subscription starts, so it cannot be tapped again
            // until the countdown ends.
            mBtnGetVerificationCode.setEnabled(false);
          }

          @Override public void onNext(Integer integer) {
            // Each emitted value becomes the label; for example, 42 is shown as "42秒".
            setCountdownText(integer);
          }

          // Error and completion both re-enable the button and set the resend label.
          @Override public void onError(Throwable e) {
            mBtnGetVerificationCode.setEnabled(true);
            mBtnGetVerificationCode.setText("重新发送");
          }

          @Override public void onComplete() {
            mBtnGetVerificationCode.setEnabled(true);
            mBtnGetVerificationCode.setText("重新发送");
          }

          public void setCountdownText(Integer i) {
            mBtnGetVerificationCode.setText(i + "秒");
          }
        });
  }

  @Override public void showSmsSent(SendSmsResult smsResult) {
    // The result is stored before the countdown starts, so a later login can read its timestamp.
    this.smsResult = smsResult;
    startCountdown();
  }

  @Override public void showLoginSuccess(LoginInfo info) {
    UserManager.getInstance().setLoginInfo(info);
    // Profile editing opens when the name failed its check, or when an SMS login created a new
    // user. For example, a new SMS user with an accepted name goes to editing without the toast.
    // The activity is not finished on this path.
    if (!info.isNameCheckPass() ||
        (info.getLoginType() == LoginInfo.LOGIN_SMS && info.isNewUser())) { // 用户名未通过校验，或验证码登录的新用户，需编辑资料
      start(EditProfileFragment.Companion.newInstance(true));
      if (!info.isNameCheckPass()) {
        ToastUtils.showShort("已有此用户名了，换一个试试吧~");
      }
    } else {
      ToastUtils.showShort("登录成功");
      // The LoginEvent is posted before the activity finishes.
      EventBus.getDefault().post(new LoginEvent());
      mActivity.finish();
    }
  }

  @Override public void onDestroyView() {
    super.onDestroyView();
    // Runs after the base teardown and asks the presenter to show its content state.
    presenter.showContentState();
  }
}
