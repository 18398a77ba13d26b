/*
 * Shows the account's bound mobile number and password state, and sends the user on to bind,
 * change or set them. onActivityCreated fills the mobile line from UserInfoManager's login info
 * and wires two rows. The mobile row opens binding when no number exists, or asks before changing
 * it. The password row asks for a bound number first and otherwise opens ChangePasswordFragment.
 * Bind and change flows share request code 1000, so onFragmentResult writes the returned number
 * into the mobile line, while onSupportVisible refreshes the password state each time the screen
 * shows.
 */
package cn.zenrevik.boom.ui.setting

import android.app.Activity
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import cn.zenrevik.boom.R
import cn.zenrevik.boom.manager.UserInfoManager
import cn.zenrevik.common.base.BaseFragment
import cn.zenrevik.common.dialog.ConfirmDialog

import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog

class AccountSafeFragment : BaseFragment() {

    companion object Factory {

        /**
         * The arguments bundle is empty because the fragment reads no arguments.
         */
        fun newInstance(): AccountSafeFragment {
            val args = Bundle()
            val f = AccountSafeFragment()
            f.arguments = args
            return f
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return wrapView(inflater.inflate(R.layout.fragment_account_safe, container, false))
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Runs after onCreateView, so requireView returns the wrapped layout here.
        val view = requireView()
        setupToolbar(R.id.toolbar, "账号与安全")
        // An empty or null mobile shows a not-bound placeholder instead of the number.
        val mobile = UserInfoManager.getInstance().loginInfo.mobile
        view.findViewById<TextView>(R.id.tvMobile)!!.text = if (TextUtils.isEmpty(mobile)) "未绑定" else mobile

        // Login info is read again on each click, so a number bound since the screen opened is
        // taken into account.
        view.findViewById<LinearLayout>(R.id.bingMobileLayout)!!.setOnClickListener {
            val loginInfo = UserInfoManager.getInstance().loginInfo
            if (TextUtils.isEmpty(loginInfo.mobile)) {
                startForResult(BindMobileFragment.newInstance(), 1000)
            } else {
                showChangeMobileDialog()
            }
        }

        // Setting a password needs a bound mobile, and without one the user gets the bind prompt
        // instead.
        view.findViewById<LinearLayout>(R.id.tvSetPassword)!!.setOnClickListener {
            val loginInfo = UserInfoManager.getInstance().loginInfo
            if (TextUtils.isEmpty(loginInfo.mobile)) {
                showBindMobileDialog()
            } else {
                start(ChangePasswordFragment.newInstance())
            }
        }
    }

    /**
     * Treats both request-code-1000 flows the same way. Other codes and non-OK results leave the
     * mobile line unchanged, and a missing extra writes null text.
     */
    public override fun onFragmentResult(requestCode: Int, resultCode: Int, extra: Bundle?) {
        super.onFragmentResult(requestCode, resultCode, extra)
        // Bind / change mobile screens return the new number under "mobile"
        if (requestCode == 1000 && resultCode == Activity.RESULT_OK) {
            val mobile = extra?.getString("mobile")
            requireView().findViewById<TextView>(R.id.tvMobile)!!.text = mobile
        }

    }

    override fun onSupportVisible() {
        super.onSupportVisible()
        // Refreshed every time the screen becomes visible, so returning from
        // ChangePasswordFragment shows the new state. An is_pwd of 0 means not set, and any other
        // value means set.
        requireView().findViewById<TextView>(R.id.tvSetPasswordState)!!.text = if (UserInfoManager.getInstance().loginInfo.is_pwd == 0) "未设置" else "已设置"
    }

    /**
     * Confirming starts the unbinding screen with the same request code as binding, so its result
     * also updates the mobile line.
     */
    private fun showChangeMobileDialog() {
        ConfirmDialog.showConfirm(_mActivity, "", "确定要更换绑定的手机号吗？", object : MaterialDialog.SingleButtonCallback {
            override fun onClick(dialog: MaterialDialog, which: DialogAction) {
                startForResult(UnBingMobileFragment.newInstance(), 1000)
            }
        }).show()
    }

    /**
     * Confirming starts binding, and its result then arrives through onFragmentResult.
     */
    private fun showBindMobileDialog() {
        ConfirmDialog.showConfirm(_mActivity, "", "请先绑定手机号，再设置密码", "去绑定", "取消", object : MaterialDialog.SingleButtonCallback {
            override fun onClick(dialog: MaterialDialog, which: DialogAction) {
                startForResult(BindMobileFragment.newInstance(), 1000)
            }
        }, null).show()
    }

    /**
     * Returning false does not consume back presses, leaving them to the default handling.
     */
    override fun onBackPressedSupport(): Boolean {
        return false
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
