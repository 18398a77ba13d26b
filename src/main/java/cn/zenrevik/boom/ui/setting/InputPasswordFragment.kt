/*
 * Lets the user set a new password after a phone check. onCreate reads the "tm" and "code"
 * arguments, onActivityCreated wires the password field and the confirm button, and changePassword
 * validates the entry and sends it to updatePassword with the logged-in mobile number. A
 * successful reply, or an error whose code is 200, goes to onPasswordChanged. That method marks
 * the cached login info as having a password and opens AccountSafeFragment.
 */
package cn.zenrevik.boom.ui.setting

import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import cn.zenrevik.boom.R
import cn.zenrevik.boom.manager.UserInfoManager
import cn.zenrevik.boom.http.ApiObserver
import cn.zenrevik.boom.http.HttpManager
import cn.zenrevik.boom.http.UrlCodec
import cn.zenrevik.boom.http.exception.ApiException
import cn.zenrevik.common.base.BaseFragment
import com.blankj.utilcode.util.ToastUtils
import com.rey.material.widget.Button
import com.trello.rxlifecycle2.android.FragmentEvent
import io.reactivex.disposables.Disposable

class InputPasswordFragment : BaseFragment() {
    /**
     * 手机校验
     */
    private var verifyCode: String? = null
    /**
     * Token read from the "tm" argument. Like verifyCode, it stays null when the fragment has no
     * arguments, and both are passed to updatePassword as they are.
     */
    private var tmToken: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        tmToken = arguments?.getString("tm")
        verifyCode = arguments?.getString("code")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return createBaseView(inflater.inflate(R.layout.fragment_input_password_mobile, container, false))
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setupToolbar(R.id.toolbar)
        // The click handler reads the field when it is clicked instead of keeping a copy, so it
        // always sends the current text.
        requireView().findViewById<Button>(R.id.btnConfirm)!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val et = requireView().findViewById<EditText>(R.id.etPassword)!!
                changePassword(et.text.toString())
            }
        })
        requireView().findViewById<EditText>(R.id.etPassword)!!.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                val btn = requireView().findViewById<Button>(R.id.btnConfirm)!!
                // The button is enabled only while the field holds at least one character. The
                // six-character minimum is checked later, in changePassword.
                btn.isEnabled = !TextUtils.isEmpty(s)
            }

            override fun afterTextChanged(s: Editable?) {
            }
        })
        // Focus is requested through post instead of directly, so the request is queued rather
        // than made during onActivityCreated.
        post(object : Runnable {
            override fun run() {
                requireView().findViewById<EditText>(R.id.etPassword)!!.requestFocus()
            }
        })
    }

    private fun changePassword(password: String) {
        // Entries shorter than six characters get a toast and no request. For example, "abc12"
        // (length 5) stops here, while "abc123" goes on.
        if (TextUtils.isEmpty(password) || password.length < 6) {
            ToastUtils.showShort("请输入正确密码")
            return
        }
        // The password is passed through UrlCodec.base64Encode before it is sent. bindUntilEvent
        // ties the request to the view, so the request ends when the view is destroyed.
        val api = HttpManager.getApiService()
                .updatePassword(UrlCodec.base64Encode(password), UserInfoManager.getInstance().loginInfo.mobile, verifyCode, tmToken)
                .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))

        HttpManager.getInstance().subscribe2(api, object : ApiObserver<Any>() {
            override fun onSubscribe(d: Disposable) {
                super.onSubscribe(d)
                // The loading dialog opens on subscribe and onFinish closes it, so the two calls
                // must stay paired.
                showLoadingDialog("正在修改密码")
            }

            override fun onFinish() {
                super.onFinish()
                dismissLoadingDialog()
            }

            override fun onNext(result: Any) {
                onPasswordChanged()
            }

            override fun onError(e: ApiException) {
                // An ApiException with code 200 is handled as a success, in the same way as
                // onNext.
                if (e.code == 200) {
                    onPasswordChanged()
                } else {
                    ToastUtils.showShort(e.message)
                }
            }
        })
    }

    fun onPasswordChanged() {
        ToastUtils.showShort("密码修改成功")
        // Setting is_pwd to 1 changes only the cached login info held by UserInfoManager.
        UserInfoManager.getInstance().loginInfo.is_pwd = 1
        startFragment(AccountSafeFragment::class.java, false)
    }

    override fun onBackPressed(): Boolean {
        return false
    }

    companion object
}
