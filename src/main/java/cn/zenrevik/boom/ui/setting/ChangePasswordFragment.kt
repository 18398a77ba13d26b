/*
 * Lets a user reset their password with an SMS code sent to the mobile number in UserInfoManager's
 * login info. The send button validates that number and calls sendSms. It stores the response in
 * smsResult and starts a 60-step countdown that keeps the button disabled. The confirm button
 * checks the code field, smsResult and the password field in turn. changePassword then sends the
 * Base64-encoded password with the mobile, the code and smsResult's tm. A normal onNext or an
 * ApiException with code 200 both reach onPasswordChanged, and every request is bound to
 * DESTROY_VIEW so it is dropped with the view.
 */
package cn.zenrevik.boom.ui.setting

import android.annotation.SuppressLint
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import cn.zenrevik.boom.R
import cn.zenrevik.boom.manager.UserInfoManager
import cn.zenrevik.boom.http.ApiObserver
import cn.zenrevik.boom.http.HttpManager
import cn.zenrevik.boom.http.UrlCodec
import cn.zenrevik.boom.http.bean.user.SendSmsResult
import cn.zenrevik.boom.http.exception.ApiException
import cn.zenrevik.common.ui.CountdownTimer
import cn.zenrevik.common.base.BaseFragment

import com.blankj.utilcode.util.RegexUtils
import com.blankj.utilcode.util.ToastUtils
import com.trello.rxlifecycle2.android.FragmentEvent

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

import android.widget.EditText
import com.rey.material.widget.Button

/**
 * 手机号找回 修改密码页
 */
class ChangePasswordFragment : BaseFragment() {

    /**
     * These view getters run findViewById on every access, and requireView throws if they are read
     * before onCreateView or after the view is destroyed.
     */
    private val etVerificationCode: EditText get() = requireView().findViewById(R.id.etVerificationCode)!!
    private val etPassword: EditText get() = requireView().findViewById(R.id.etPassword)!!
    private val btnSendSms: Button get() = requireView().findViewById(R.id.btnSendSms)!!
    private val btnConfirm: Button get() = requireView().findViewById(R.id.btnConfirm)!!

    /**
     * Holds the last successful sendSms response and stays null until a code has been sent;
     * confirm refuses to go on while it is null because its tm is needed as the changePassword
     * timestamp.
     */
    var smsResult: SendSmsResult? = null

    companion object Factory {
        /**
         * The arguments bundle is empty; nothing in this class reads from it.
         */
        fun newInstance(): ChangePasswordFragment = ChangePasswordFragment().apply {
            arguments = Bundle().apply {

            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return wrapContent(inflater.inflate(R.layout.fragment_change_password_mobile, container, false))
    }

    @SuppressLint("SetTextI18n")
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        setupToolbar(R.id.toolbar)

        // The number comes from the login info at click time, not from any field on this page.
        btnSendSms.setOnClickListener {
            val loginInfo = UserInfoManager.getInstance().loginInfo
            sendSmsCode(loginInfo.mobile)
        }

        btnConfirm.setOnClickListener {
            // The checks run in order and stop at the first failure: empty code, no SMS sent yet,
            // then empty password.
            if (TextUtils.isEmpty(etVerificationCode.text.toString())) {
                ToastUtils.showShort("")
            } else if (smsResult == null) {
                ToastUtils.showShort("")
            } else if (TextUtils.isEmpty(etPassword.text.toString())) {
                ToastUtils.showShort("")
            } else {
                // The !! cannot throw here because the null case was handled by the earlier branch
                // in the same click.
                changePassword(password = etPassword.text.toString(), vcode = etVerificationCode.text.toString(), timestamp = smsResult!!.tm)
            }
        }
        etVerificationCode.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {}

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Runs on every edit, so confirm is enabled only while the code field has text.
                btnConfirm.isEnabled = !TextUtils.isEmpty(s)
            }

        })
    }

    /**
     * 发送短信
     */
    private fun sendSmsCode(mobile: String) {
        // Numbers that fail the simple mobile pattern stop here, before any request is made.
        if (!RegexUtils.isMobileSimple(mobile)) {
            ToastUtils.showShort("请输入正确的手机号")
            return
        }
        val now = System.currentTimeMillis()
        val request = HttpManager.getApiService()
                .sendSms(mobile, 1, now)
                .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
        HttpManager.getInstance().subscribe2(request, object : ApiObserver<SendSmsResult>() {
                    override fun onNext(t: SendSmsResult) {
                        // Stored before the countdown starts because changePassword needs its tm
                        // later.
                        smsResult = t
                        ToastUtils.showShort("验证码已发送，请注意查收")
                        // 开始倒计时
                        runCountdown()
                        etVerificationCode.requestFocus()
                    }

                    // Showing the dialog in onSubscribe and hiding it in onFinish makes it cover
                    // the whole request.
                    override fun onSubscribe(d: Disposable) {
                        super.onSubscribe(d)
                        showLoadingDialog("正在获取验证码")
                    }

                    override fun onFinish() {
                        super.onFinish()
                        dismissLoadingDialog()
                    }

                    // Only the message is shown, and smsResult keeps any earlier value, so a
                    // previous send's timestamp can still be used.
                    override fun onApiError(e: ApiException) {
                        ToastUtils.showShort(e.message)
                    }
                })
    }

    /**
     * 修改密码
     * [password] 新密码
     * [vcode] 验证码
     * [timestamp] sendSms接口返回的时间戳
     */
    private fun changePassword(password: String, vcode: String, timestamp: String) {
        // A password shorter than 6 characters is rejected locally; for example, "abc12" (5
        // characters) shows a toast and sends nothing.
        if (TextUtils.isEmpty(password) || password.length < 6) {
            ToastUtils.showShort("")
            return
        }
        // The password is Base64-encoded through UrlCodec before sending, and the mobile is read
        // again from the login info.
        val request = HttpManager.getApiService()
                .changePassword(
                        UrlCodec.base64Encode(password),
                        UserInfoManager.getInstance().loginInfo.mobile,
                        vcode,
                        timestamp)
                .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
        HttpManager.getInstance().subscribe2(request, object : ApiObserver<Any>() {

                    override fun onSubscribe(d: Disposable) {
                        super.onSubscribe(d)
                        showLoadingDialog("正在修改密码")
                    }

                    override fun onFinish() {
                        super.onFinish()
                        dismissLoadingDialog()
                    }

                    override fun onApiError(e: ApiException) {
                        // An ApiException whose code is 200 is handled as success, like onNext, so
                        // both paths end in onPasswordChanged.
                        if (e.code == 200) {
                            onPasswordChanged()
                        } else {
                            ToastUtils.showShort(e.message)
                        }
                    }

                    override fun onNext(t: Any) {
                        onPasswordChanged()
                    }
                })
    }

    /**
     * Sets is_pwd = 1 on the shared login info object in memory, then opens AccountSafeFragment,
     * passing false to startFragment.
     */
    fun onPasswordChanged() {
        ToastUtils.showShort("密码修改成功")
        val loginInfo = UserInfoManager.getInstance().loginInfo
        loginInfo.is_pwd = 1
        startFragment(AccountSafeFragment::class.java, false)
    }

    private fun runCountdown() {
        CountdownTimer.countdown(60)
                .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .subscribe(object : Observer<Any> {

                    override fun onSubscribe(d: Disposable) {
                        // Disabling the button as soon as the countdown subscribes blocks a second
                        // send until it ends.
                        btnSendSms.isEnabled = false
                    }

                    // Each emitted value is cast to Number and shown as the button text; an
                    // emission of 59 shows "59".
                    override fun onNext(t: Any) {
                        val countdown = (t as Number).toInt()
                        showCountdown(countdown)
                    }

                    override fun onError(e: Throwable) {
                        // Error and completion both re-enable the button and reset its text, so a
                        // new code can be requested.
                        btnSendSms.isEnabled = true
                        btnSendSms.text = ""
                    }

                    override fun onComplete() {
                        btnSendSms.isEnabled = true
                        btnSendSms.text = ""
                    }

                    @SuppressLint("SetTextI18n")
                    private fun showCountdown(countdown: Int) {
                        btnSendSms.text = "$countdown"
                    }
                })
    }

    override fun onBackPressed(): Boolean {
        return false
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
