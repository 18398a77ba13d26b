/*
 * Connects PasswordLoginFragment's four view fields and the login button's click handler, and
 * releases them in unbind. The constructor finds each view by id in source, casting it to the
 * field's type, and the description string names the field in the error raised when a view is
 * missing. The button's listener forwards to onViewClicked.
 */
package cn.zenrevik.boom.ui.login;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.zenrevik.boom.R;

public class PasswordLoginFragment_ViewBinding implements Unbinder {
    private PasswordLoginFragment target;

    /**
     * Kept so unbind can remove the listener it was given.
     */
    private View loginButton;

    @UiThread
    public PasswordLoginFragment_ViewBinding(PasswordLoginFragment target, View source) {
        this.target = target;

        target.mEtMobileNumber = Utils.findRequiredViewAsType(source, R.id.et_mobile_number, "field 'mEtMobileNumber'", EditText.class);
        target.mEtPassword = Utils.findRequiredViewAsType(source, R.id.et_password, "field 'mEtPassword'", EditText.class);
        target.mTvUserProtocol = Utils.findRequiredViewAsType(source, R.id.tv_user_protocol, "field 'mTvUserProtocol'", TextView.class);
        target.mTvSmsLogin = Utils.findRequiredViewAsType(source, R.id.tv_sme_login, "field 'mTvSmsLogin'", TextView.class);
        loginButton = Utils.findRequiredView(source, R.id.btn_login, "method 'onViewClicked'");
        // The debouncing listener drops repeat clicks that arrive before the first one is handled,
        // so a double tap does not start two logins.
        loginButton.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
    }


    @CallSuper
    @Override
    public void unbind() {
        PasswordLoginFragment target = this.target;
        // target serves as the already-unbound flag, so a second unbind throws instead of running
        // twice.
        if (target == null)
            throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // After this the fragment's view fields are null, so any fragment code that touches them
        // after unbind gets a NullPointerException.
        target.mEtMobileNumber = null;
        target.mEtPassword = null;
        target.mTvUserProtocol = null;
        target.mTvSmsLogin = null;

        loginButton.setOnClickListener(null);
        loginButton = null;
    }
}
