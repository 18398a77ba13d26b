/*
 * Wires LoginFragment's bound fields and click handler to views in its layout. The constructor
 * looks up each required view, assigns it to the fragment field, and routes clicks on six buttons
 * to onViewClicked through debouncing listeners. unbind clears those fields and listeners and
 * works only once. The view references kept here exist so unbind can detach the listeners,
 * including from the two buttons that have no field on the fragment.
 */
package cn.zenrevik.boom.ui.login;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.zenrevik.boom.R;

import com.rey.material.widget.Button;

public class LoginFragment_ViewBinding implements Unbinder {
  /**
   * This is null after unbind, so a second unbind throws.
   */
  private LoginFragment target;

  /**
   * Each clickable view is kept so unbind can remove its click listener later.
   */
  private View viewGetVerificationCode;
  private View viewQqLogin;
  private View viewWeixinLogin;
  private View viewWeiboLogin;
  private View viewLogin;
  private View viewPasswordLogin;

  @UiThread
  public LoginFragment_ViewBinding(final LoginFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is not found in the layout or the view has a
    // different type. The description string names the member in that error.
    target.mEtMobileNumber = Utils.findRequiredViewAsType(source, R.id.et_mobile_number, "field 'mEtMobileNumber'", EditText.class);
    target.mEtVerificationCode = Utils.findRequiredViewAsType(source, R.id.et_verification_code, "field 'mEtVerificationCode'", EditText.class);
    // The view is looked up once, then cast for the field and reused for the listener.
    view = Utils.findRequiredView(source, R.id.btn_get_verification_code, "field 'mBtnGetVerificationCode' and method 'onViewClicked'");
    target.mBtnGetVerificationCode = Utils.castView(view, R.id.btn_get_verification_code, "field 'mBtnGetVerificationCode'", Button.class);
    viewGetVerificationCode = view;
    // DebouncingOnClickListener drops a click that quickly follows another, so a double tap calls
    // onViewClicked only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_qq_login, "field 'mBtnQqLogin' and method 'onViewClicked'");
    target.mBtnQqLogin = Utils.castView(view, R.id.btn_qq_login, "field 'mBtnQqLogin'", ImageView.class);
    viewQqLogin = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_weixin_login, "field 'mBtnWeixinLogin' and method 'onViewClicked'");
    target.mBtnWeixinLogin = Utils.castView(view, R.id.btn_weixin_login, "field 'mBtnWeixinLogin'", ImageView.class);
    viewWeixinLogin = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_weibo_login, "field 'mBtnWeiboLogin' and method 'onViewClicked'");
    target.mBtnWeiboLogin = Utils.castView(view, R.id.btn_weibo_login, "field 'mBtnWeiboLogin'", ImageView.class);
    viewWeiboLogin = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.mTvUserProtocol = Utils.findRequiredViewAsType(source, R.id.tv_user_protocol, "field 'mTvUserProtocol'", TextView.class);
    target.mThirdLoginLayout = Utils.findRequiredViewAsType(source, R.id.third_login_layout, "field 'mThirdLoginLayout'", LinearLayout.class);
    target.mLoginLayout = Utils.findRequiredViewAsType(source, R.id.login_layout, "field 'mLoginLayout'", LinearLayout.class);
    // btn_login and btn_password_login have no fragment field, so only their views are found and
    // kept for listener removal.
    view = Utils.findRequiredView(source, R.id.btn_login, "method 'onViewClicked'");
    viewLogin = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_password_login, "method 'onViewClicked'");
    viewPasswordLogin = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    LoginFragment target = this.target;
    // Guards against unbinding twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is cleared before anything else, so any later call fails the guard.
    this.target = null;

    // Nulling the fragment's fields lets the old layout's views be released while the fragment
    // instance lives on.
    target.mEtMobileNumber = null;
    target.mEtVerificationCode = null;
    target.mBtnGetVerificationCode = null;
    target.mBtnQqLogin = null;
    target.mBtnWeixinLogin = null;
    target.mBtnWeiboLogin = null;
    target.mTvUserProtocol = null;
    target.mThirdLoginLayout = null;
    target.mLoginLayout = null;

    // Removing the listeners drops each view's reference to the fragment, which every listener
    // holds through target.
    viewGetVerificationCode.setOnClickListener(null);
    viewGetVerificationCode = null;
    viewQqLogin.setOnClickListener(null);
    viewQqLogin = null;
    viewWeixinLogin.setOnClickListener(null);
    viewWeixinLogin = null;
    viewWeiboLogin.setOnClickListener(null);
    viewWeiboLogin = null;
    viewLogin.setOnClickListener(null);
    viewLogin = null;
    viewPasswordLogin.setOnClickListener(null);
    viewPasswordLogin = null;
  }
}
