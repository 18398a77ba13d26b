/*
 * Shows the password login screen. It binds views with ButterKnife, fills in the mobile number
 * passed as an argument, and builds an agreement line with two tappable links that open
 * WebFragment. The login button sends the typed mobile and password to
 * LoginPresenter.loginWithPassword. On success it stores the LoginInfo in UserManager, posts a
 * LoginEvent on EventBus and finishes the host activity.
 */
package cn.zenrevik.boom.ui.login;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.zenrevik.boom.R;
import cn.zenrevik.boom.user.UserManager;
import cn.zenrevik.boom.http.bean.user.LoginInfo;
import cn.zenrevik.boom.http.bean.user.SendSmsResult;
import cn.zenrevik.boom.ui.web.WebFragment;
import cn.zenrevik.common.ui.SpanStringBuilder;
import cn.zenrevik.common.base.BaseFragment;
import cn.zenrevik.common.event.LoginEvent;

import com.blankj.utilcode.util.ToastUtils;

import org.greenrobot.eventbus.EventBus;

public class PasswordLoginFragment extends BaseFragment implements LoginView {

    @BindView(R.id.et_mobile_number)
    EditText mEtMobileNumber;
    @BindView(R.id.et_password)
    EditText mEtPassword;
    @BindView(R.id.tv_user_protocol)
    TextView mTvUserProtocol;
    @BindView(R.id.tv_sme_login)
    TextView mTvSmsLogin;

    private LoginPresenter presenter;

    /**
     * The number is stored under "mobile", the key initView reads back. An instance created
     * without this method has null arguments, so initView would throw.
     */
    public static PasswordLoginFragment newInstance(String mobile) {
        Bundle bundle = new Bundle();
        bundle.putString("mobile", mobile);
        PasswordLoginFragment fragment = new PasswordLoginFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout is inflated without a parent, and the binder goes into the base class's
        // unbinder field so the bindings can be released later.
        View root = inflater.inflate(R.layout.fragment_login_password, null);
        unbinder = ButterKnife.bind(this, root);
        return wrapRootView(root);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // Runs after onCreateView, so the ButterKnife fields are set before initView uses them.
        super.onActivityCreated(savedInstanceState);
        initView();
        initData();
    }

    @Override
    public void onResumeView() {
        super.onResumeView();
        // Hides the keyboard each time the screen resumes.
        hideSoftInput();
    }

    private void initView() {
        // Created here so it exists before any click can reach onViewClicked.
        presenter = new LoginPresenter(this);
        initToolbar(R.id.toolbar, "");

        mEtMobileNumber.setText(getArguments().getString("mobile"));

        // Builds plain text around two link spans, each given the accent colour plus a
        // ClickableSpan that opens its own WebFragment page.
        SpanStringBuilder spanBuilder = new SpanStringBuilder();
        spanBuilder.append("点击继续表示您同意Boom音乐")
                .appendWithSpans("用户协议", new ForegroundColorSpan(getResources().getColor(R.color.colorAccent)), new ClickableSpan() {

                    @Override
                    public void onClick(View widget) {
                        startFragment(WebFragment.newInstance("http://h5.music-app.example/agreement.html", ""));
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        // Clears the underline so the colour alone marks the link.
                        ds.setUnderlineText(false);
                    }
                })
                .append("和")
                .appendWithSpans("隐私政策", new ForegroundColorSpan(getResources().getColor(R.color.colorAccent)), new ClickableSpan() {

                    @Override
                    public void onClick(View widget) {
                        startFragment(WebFragment.newInstance("http://h5.music-app.example/policy.html", ""));
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        ds.setUnderlineText(false);
                    }
                });

        // Without LinkMovementMethod the TextView passes no taps to the ClickableSpans.
        mTvUserProtocol.setMovementMethod(LinkMovementMethod.getInstance());
        mTvUserProtocol.setText(spanBuilder);

        // The tip resource is parsed as HTML so its markup is shown as styling; tapping it calls
        // pop().
        mTvSmsLogin.setText(Html.fromHtml(getString(R.string.sms_login_tip)));
        mTvSmsLogin.setOnClickListener((v) -> {
            pop();
        });
    }

    private void initData() {

    }

    @OnClick(R.id.btn_login)
    public void onViewClicked(View view) {
        // The text is read at tap time, and the presenter does all checks on it.
        switch (view.getId()) {
            case R.id.btn_login:
                presenter.loginWithPassword(mEtMobileNumber.getText().toString(), mEtPassword.getText().toString());
                break;
        }
    }

    @Override
    public void showLoginSuccess(LoginInfo loginInfo) {
        ToastUtils.showShort("登录成功");
        // LoginInfo is stored before the event is posted, so subscribers that read UserManager see
        // the new login. Only then does the activity close.
        UserManager.getInstance().setLoginInfo(loginInfo);
        EventBus.getDefault().post(new LoginEvent());
        mActivity.finish();
    }

    /**
     * Left empty because this screen never requests SMS codes.
     */
    @Override
    public void showSmsSent(SendSmsResult result) {

    }

    @Override
    public void onDestroyView() {
        // Presenter requests composed with bindUntilEvent(DESTROY_VIEW) stop at this stage of the
        // lifecycle.
        super.onDestroyView();
    }
}
