/*
 * Lets the user bind a mobile number to the account, or replace one already bound; replace mode
 * applies when a non-empty originalTm argument is supplied. The user enters a number, and
 * sendSmsCode asks the server for a verification SMS. It keeps the returned SendSmsResult and
 * starts a 60-second countdown on the send button. Confirm then runs bindMobile or changeMobile,
 * each of which sends the code together with that result's tm. Success ends in saveBoundMobile,
 * which writes the number into UserInfoManager's loginInfo, hands it back through setResult and
 * calls finish. Every request and the countdown are tied to FragmentEvent.DESTROY_VIEW.
 */
package cn.zenrevik.boom.ui.setting

import android.annotation.SuppressLint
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
import cn.zenrevik.boom.event.BindMobileEvent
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
import org.greenrobot.eventbus.EventBus

class BindMobileFragment : BaseFragment() {
    /**
     * Read from the arguments in onCreate and only forwarded to changeMobile; it stays null in
     * bind mode.
     */
    private var originalCode: String? = null
    /**
     * Null or empty selects bind mode through isBindMode; otherwise it is sent to changeMobile as
     * the tm of the old number.
     */
    private var originalTm: String? = null
    /**
     * Set only when an SMS send succeeds. Its tm goes with the bind or change request, and while
     * it is null both confirm paths stop with a toast. A later send replaces it, so the latest tm
     * is used.
     */
    private var smsResult: SendSmsResult? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return wrapView(inflater.inflate(R.layout.fragment_setting_bind_mobile, container, false))
    }

    @SuppressLint("CheckResult")
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        setupToolbar(R.id.toolbar)
        // Title and tip text both depend on isBindMode, which already holds here because onCreate
        // runs before onActivityCreated.
        requireView().findViewById<TextView>(R.id.tvTitle)!!.text = if (isBindMode()) "绑定手机号" else "更换手机号"
        requireView().findViewById<TextView>(R.id.tv_tips)!!.text = if (isBindMode()) "手机号登录有助于您快速找到好友" else "请输入新手机号，验证后将更新手机号"

        requireView().findViewById<Button>(R.id.btnSendSms)!!.setOnClickListener {
            val mobile = requireView().findViewById<EditText>(R.id.etMobileNumber)!!.text.toString()
            sendSmsCode(mobile)
        }
        // Both branches read the same two fields and differ only in which request they make.
        requireView().findViewById<Button>(R.id.btnConfirm)!!.setOnClickListener {
            if (isBindMode()) {
                val mobile = requireView().findViewById<EditText>(R.id.etMobileNumber)!!.text.toString()
                val vc = requireView().findViewById<EditText>(R.id.etVerificationCode)!!.text.toString()
                bindMobile(mobile, vc)

            } else {
                val mobile = requireView().findViewById<EditText>(R.id.etMobileNumber)!!.text.toString()
                val vc = requireView().findViewById<EditText>(R.id.etVerificationCode)!!.text.toString()
                changeMobile(mobile, vc)
            }
        }

        // The two watchers together keep confirm enabled only while both fields are non-empty.
        // Each tests its own new text s plus the other field's current text. For example, typing a
        // number while the code field is empty leaves confirm disabled.
        requireView().findViewById<EditText>(R.id.etMobileNumber)!!.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                requireView().findViewById<Button>(R.id.btnConfirm)!!.setEnabled(!TextUtils.isEmpty(s) && !TextUtils.isEmpty(requireView().findViewById<EditText>(R.id.etVerificationCode)!!.text.toString()))
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
            }
        })
        // Mirror of the watcher above, so clearing either field disables confirm again.
        requireView().findViewById<EditText>(R.id.etVerificationCode)!!.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                requireView().findViewById<Button>(R.id.btnConfirm)!!.setEnabled(!TextUtils.isEmpty(s) && !TextUtils.isEmpty(requireView().findViewById<EditText>(R.id.etMobileNumber)!!.text.toString()))
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
            }

        })

        post(Runnable { requireView().findViewById<EditText>(R.id.etMobileNumber)!!.requestFocus() })
    }

    /**
     * newInstance() gives no originalTm and so bind mode. newInstance(code, tm) gives change mode
     * only when tm is non-empty; an empty tm also falls back to bind.
     */
    private fun isBindMode(): Boolean {
        return TextUtils.isEmpty(originalTm)
    }


    @SuppressLint("CheckResult")
    private fun sendSmsCode(mobile: String) {
        // A number that fails the simple regex check stops here with a toast, and no request is
        // made.
        if (!RegexUtils.isMobileSimple(mobile)) {
            ToastUtils.showShort("请输入正确的手机号")
            return
        }
        // The current time in milliseconds goes with each request.
        HttpManager.getInstance().subscribe2(HttpManager.getApiService().sendSms(mobile, 2, System.currentTimeMillis())
            .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW)), object : ApiObserver<SendSmsResult>() {
            override fun onSubscribe(d: Disposable) {
                super.onSubscribe(d)
                showLoadingDialog("正在获取验证码")
            }

            // The countdown starts only on success, so a failed send leaves the send button
            // enabled for an immediate retry. Focus moves to the code field.
            override fun onNext(smsResult: SendSmsResult) {
                this@BindMobileFragment.smsResult = smsResult
                ToastUtils.showShort("验证码已发送，请注意查收")
                startCountdown()
                requireView().findViewById<EditText>(R.id.etVerificationCode)!!.requestFocus()
            }

            override fun onError(exception: ApiException) {
                ToastUtils.showShort(exception.message)
            }

            // Closes the loading dialog opened in onSubscribe.
            override fun onFinish() {
                super.onFinish()
                dismissLoadingDialog()
            }
        })
    }

    @SuppressLint("CheckResult")
    private fun bindMobile(mobile: String, vc: String) {
        if (!RegexUtils.isMobileSimple(mobile)) {
            ToastUtils.showShort("请输入正确的手机号")
            return
        }
        // Checked after the number test and before the code test, so a missing send is reported
        // even when a code was typed.
        if (smsResult == null) {
            ToastUtils.showShort("请先获取验证码")
            return
        }
        if (TextUtils.isEmpty(vc)) {
            ToastUtils.showShort("请输入验证码")
            return
        }
        // smsResult has just been checked for null, which makes the !! safe here.
        HttpManager.getInstance().subscribe2(HttpManager.getApiService().bindMobile(mobile, vc, 2, smsResult!!.tm)
            .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW)), object : ApiObserver<Any>() {
            override fun onSubscribe(d: Disposable) {
                super.onSubscribe(d)
                showLoadingDialog("正在绑定")
            }

            // A normal emission and an error carrying code 200 both lead to onMobileBound.
            override fun onNext(o: Any) {
                onMobileBound(mobile)
            }

            override fun onError(exception: ApiException) {
                // the server may report a successful bind through the error path with code 200
                if (exception.code == 200) {
                    onMobileBound(mobile)
                } else {
                    ToastUtils.showShort(exception.message)
                }
            }

            override fun onFinish() {
                super.onFinish()
                dismissLoadingDialog()
            }
        })
    }

    /**
     * Used only by the bind path, so only binding posts BindMobileEvent. saveBoundMobile runs
     * first, and finish is called before the event is posted.
     */
    fun onMobileBound(mobile: String) {
        saveBoundMobile(mobile)
        EventBus.getDefault().post(BindMobileEvent())
    }

    @SuppressLint("CheckResult")
    private fun changeMobile(mobile: String, vc: String) {
        if (!RegexUtils.isMobileSimple(mobile)) {
            ToastUtils.showShort("请输入正确的手机号")
            return
        }
        if (smsResult == null) {
            ToastUtils.showShort("请先获取验证码")
            return
        }
        if (TextUtils.isEmpty(vc)) {
            ToastUtils.showShort("请输入验证码")
            return
        }
        // Sends the new number and code, the old number's originalCode and originalTm from the
        // arguments, and the tm of the latest SMS send.
        HttpManager.getInstance().subscribe2(
            HttpManager.getApiService()
                .changeMobile(mobile, vc, originalCode, originalTm, smsResult!!.tm)
                .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW)),
            object : ApiObserver<Any>() {
                override fun onSubscribe(d: Disposable) {
                    super.onSubscribe(d)
                    showLoadingDialog("正在绑定")
                }

                // Unlike bindMobile, success here goes straight to saveBoundMobile, so no
                // BindMobileEvent is posted.
                override fun onNext(o: Any) {
                    saveBoundMobile(mobile)
                }

                // As in bindMobile, an error with code 200 counts as success.
                override fun onError(exception: ApiException) {
                    if (exception.code == 200) {
                        saveBoundMobile(mobile)
                    } else {
                        ToastUtils.showShort(exception.message)
                    }
                }

                override fun onFinish() {
                    super.onFinish()
                    dismissLoadingDialog()
                }
            })
    }

    /**
     * Shared success step for both modes. It updates the mobile number on UserInfoManager's
     * loginInfo, then returns RESULT_OK with the number under the key mobile before finishing.
     */
    fun saveBoundMobile(mobile: String) {
        ToastUtils.showShort("绑定成功")

        val userManager = UserInfoManager.getInstance()
        userManager.loginInfo.mobile = mobile
        val data = Bundle()
        data.putString("mobile", mobile)
        setResult(Activity.RESULT_OK, data)
        finish()
    }

    @SuppressLint("SetTextI18n")
    private fun startCountdown() {
        // Counts down from 60. The send button stays disabled until the sequence completes or
        // fails, and either way it comes back enabled with the resend label.
        CountdownTimer.countdown(60)
            .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
            .subscribe(object : Observer<Any> {
                override fun onSubscribe(d: Disposable) {
                    requireView().findViewById<Button>(R.id.btnSendSms)!!.setEnabled(false)
                }

                override fun onNext(value: Any) {
                    // Each emitted value is treated as a Number and shown as whole seconds.
                    val seconds = (value as Number).toInt()
                    requireView().findViewById<Button>(R.id.btnSendSms)!!.text = seconds.toString() + "秒"
                }

                override fun onError(e: Throwable) {
                    requireView().findViewById<Button>(R.id.btnSendSms)!!.setEnabled(true)
                    requireView().findViewById<Button>(R.id.btnSendSms)!!.text = "重新发送"
                }

                override fun onComplete() {
                    requireView().findViewById<Button>(R.id.btnSendSms)!!.setEnabled(true)
                    requireView().findViewById<Button>(R.id.btnSendSms)!!.text = "重新发送"
                }
            })
    }

    public override fun onBackPressed(): Boolean {
        return false
    }

    /**
     * Arguments are read here, before onActivityCreated, so isBindMode sees the final value while
     * the view is set up.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        originalTm = arguments?.getString("originalTm")
        originalCode = arguments?.getString("originalCode")
    }

    companion object Factory {
        /**
         * An empty argument Bundle leaves originalTm null, which opens the fragment in bind mode.
         */
        fun newInstance(): BindMobileFragment {
            val args = Bundle()
            val fragment = BindMobileFragment()
            fragment.arguments = args
            return fragment
        }

        /**
         * Stores the old number's code and tm for changeMobile; a non-empty originalTm selects
         * change mode.
         */
        fun newInstance(originalCode: String, originalTm: String): BindMobileFragment {
            val args = Bundle()
            args.putString("originalCode", originalCode)
            args.putString("originalTm", originalTm)
            val fragment = BindMobileFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
