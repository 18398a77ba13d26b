/*
 * Runs the first step of changing the bound phone number. It shows the current number, requests an
 * SMS code for it, and, once a code is entered, passes the code and the tm value from the server
 * to BindMobileFragment. smsResult links the send-code request to the confirm button, which is
 * refused until smsResult is set. An OK result from BindMobileFragment under request code 1000 is
 * passed on to this fragment's caller, and the fragment pops itself. After a code is sent, a
 * countdown keeps the send button disabled until the countdown completes or fails.
 */
package cn.zenrevik.boom.ui.setting

import android.app.Activity
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import cn.zenrevik.boom.R
import cn.zenrevik.boom.http.ApiObserver
import cn.zenrevik.boom.http.HttpManager
import cn.zenrevik.boom.http.bean.user.SendSmsResult
import cn.zenrevik.boom.http.exception.ApiException
import cn.zenrevik.boom.manager.UserInfoManager
import cn.zenrevik.common.base.BaseFragment
import cn.zenrevik.common.ui.CountdownTimer
import com.blankj.utilcode.util.RegexUtils
import com.blankj.utilcode.util.ToastUtils
import com.rey.material.widget.Button
import com.trello.rxlifecycle2.android.FragmentEvent
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

/**
 * 解绑手机号
 *
 */

class UnBingMobileFragment : BaseFragment() {

    /**
     * Null until a send-code call succeeds; each later successful send replaces it, so confirm
     * uses the tm from the latest response.
     */
    var smsResult: SendSmsResult? = null

    companion object Factory {
        fun newInstance(): UnBingMobileFragment {
            val args = Bundle()
            val fragment = UnBingMobileFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        val layout = inflater.inflate(R.layout.fragment_setting_unbind_mobile, container, false)

        return wrapView(layout)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        setupToolbar(R.id.toolbar)

        requireView().findViewById<TextView>(R.id.tvMobile)!!.text = "当前手机号：${UserInfoManager.getInstance().loginInfo.mobile}"

        // The number comes from the stored login info rather than user input, and requestSmsCode
        // still validates its format.
        requireView().findViewById<Button>(R.id.btnSendSms)!!.setOnClickListener { requestSmsCode(UserInfoManager.getInstance().loginInfo.mobile)}

        requireView().findViewById<Button>(R.id.btnConfirm)!!.setOnClickListener {
            // Checks run in order: empty code first, then missing smsResult, so typing a code
            // before requesting one gets the "get a code first" message.
            if (TextUtils.isEmpty(requireView().findViewById<EditText>(R.id.etVerificationCode)!!.text.toString())) {
                ToastUtils.showShort("请输入验证码")
            } else if (smsResult == null) {
                ToastUtils.showShort("请先获取验证码")
            } else {
                // Request code 1000 must match the check in onFragmentResult, or the result from
                // BindMobileFragment is never forwarded.
                startForResult(BindMobileFragment.newInstance(requireView().findViewById<EditText>(R.id.etVerificationCode)!!.text.toString(), smsResult!!.tm), 1000)
            }
        }

        val etVerificationCode = requireView().findViewById<EditText>(R.id.etVerificationCode)!!
        etVerificationCode.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            // Confirm is enabled only while the field has text; deleting the last character
            // disables it again.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                requireView().findViewById<Button>(R.id.btnConfirm)!!.isEnabled = !TextUtils.isEmpty(s)
            }

        })

    }


    override fun onBackPressed(): Boolean = false


    override fun onFragmentResult(requestCode: Int, resultCode: Int, data: Bundle?) {
        super.onFragmentResult(requestCode, resultCode, data)
        // Any other request code, or a result that is not RESULT_OK, is ignored and this screen
        // stays open.
        if (requestCode == 1000 && resultCode == Activity.RESULT_OK){
            setFragmentResult(Activity.RESULT_OK, data)
            pop()
        }
    }


    /**
     * 请求验证码
     */
    private fun requestSmsCode(text: String) {
        // A malformed number is rejected locally with a toast, and no request is sent.
        if (!RegexUtils.isMobileSimple(text)) {
            ToastUtils.showShort("请输入正确的手机号")
            return
        }

        val timeMillis = System.currentTimeMillis()

        val observable = HttpManager.getApiService().sendSmsCode(text, 3, timeMillis)
                .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))

        HttpManager.getInstance().subscribe2(observable,
                object : ApiObserver<SendSmsResult>() {

                    // The loading dialog opens when the request is subscribed and closes in
                    // onFinish.
                    override fun onSubscribe(d: Disposable) {
                        super.onSubscribe(d)
                        showLoadingDialog("正在获取验证码")
                    }

                    override fun onNext(sendSmsResult: SendSmsResult) {
                        // Stored before the countdown starts, so confirm can proceed as soon as a
                        // code is typed.
                        smsResult = sendSmsResult
                        ToastUtils.showShort("验证码已发送，请注意查收")
                        startCountdown()
                        requireView().findViewById<EditText>(R.id.etVerificationCode)!!.requestFocus()
                    }

                    override fun onError(e: ApiException) {
                        ToastUtils.showShort(e.message)
                    }

                    override fun onFinish() {
                        super.onFinish()
                        dismissLoadingDialog()
                    }
                })
    }

    private fun startCountdown() {
        // Each emitted integer is shown on the send button followed by the seconds unit; both
        // completion and error re-enable the button with the resend label.
        CountdownTimer.countdown(60)
                .compose(bindUntilEvent<Int>(FragmentEvent.DESTROY_VIEW))
                .subscribe(object : Observer<Int> {

                    override fun onSubscribe(d: Disposable) {
                        // The button is disabled as soon as the countdown is subscribed, so no
                        // second request can start while it runs.
                        requireView().findViewById<Button>(R.id.btnSendSms)!!.isEnabled = false
                    }

                    override fun onNext(integer: Int) {
                        requireView().findViewById<Button>(R.id.btnSendSms)!!.text = "${integer}秒"
                    }

                    override fun onError(e: Throwable) {
                        requireView().findViewById<Button>(R.id.btnSendSms)!!.isEnabled = true
                        requireView().findViewById<Button>(R.id.btnSendSms)!!.text = "重新发送"
                    }

                    override fun onComplete() {
                        requireView().findViewById<Button>(R.id.btnSendSms)!!.isEnabled = true
                        requireView().findViewById<Button>(R.id.btnSendSms)!!.text = "重新发送"
                    }

                })
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }


}
