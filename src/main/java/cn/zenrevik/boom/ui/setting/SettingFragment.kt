/*
 * Builds the settings screen and wires each entry's click action, sending account-related entries
 * to the login screen when no user is logged in. The cache size is computed by CacheSizeTask on an
 * io thread and written to the label on the main thread. Clearing runs ClearCacheTask the same
 * way, then recomputes the size. Logout goes from the confirm dialog to sendLogoutRequest, then to
 * handleLogout, which clears the user state, posts a LogoutEvent on EventBus and pops this
 * fragment. Every Rx chain is bound to DESTROY_VIEW, so results stop arriving once the view is
 * destroyed.
 */
package cn.zenrevik.boom.ui.setting

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import cn.zenrevik.boom.R
import cn.zenrevik.boom.bases.BoomApp
import cn.zenrevik.boom.http.ApiObserver
import cn.zenrevik.boom.http.HttpManager
import cn.zenrevik.boom.http.exception.ApiException
import cn.zenrevik.boom.ui.login.LoginActivity
import cn.zenrevik.boom.ui.web.WebFragment
import cn.zenrevik.boom.manager.UserInfoManager
import cn.zenrevik.common.app.App
import cn.zenrevik.common.base.BaseFragment
import cn.zenrevik.common.dialog.ConfirmDialog
import cn.zenrevik.common.event.LogoutEvent
import cn.zenrevik.common.ui.CacheSizeUtils
import cn.zenrevik.player.util.DensityUtils
import cn.zenrevik.player.util.KwDirs
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.ToastUtils
import com.bumptech.glide.Glide
import com.rey.material.widget.Button
import com.trello.rxlifecycle2.android.FragmentEvent
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.greenrobot.eventbus.EventBus
import java.io.File

/**
 * 设置页面
 *
 */
class SettingFragment : BaseFragment() {

    companion object Factory {
        /**
         * The arguments bundle is empty; it is attached so the fragment has a non-null arguments
         * object.
         */
        fun create(): SettingFragment {
            val args = Bundle()
            val fragment = SettingFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_setting, container, false)

        return wrapView(view)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        setupToolbar(R.id.toolbar, "设置")

        val tvVersion = requireView().findViewById<TextView>(R.id.tvVersion)!!

        tvVersion.text = "Boom音乐 V${AppUtils.getAppVersionName()}"

        // Started before the listeners are wired; the label fills in later, when the io-thread
        // result reaches setCacheSize.
        loadCacheSize()
        val button: Button = requireView().findViewById<Button>(R.id.btnLogout)!!
        // One button serves as both login and logout, so its label is set from the current login
        // state here and again in onLogin.
        button.text = if (UserInfoManager.getInstance().isLoggedIn()) "退出登录" else "登录"
        requireView().findViewById<Button>(R.id.btnLogout)!!.setOnClickListener {
            // Login state is read at click time rather than captured at setup, so a login that
            // finished after setup takes the logout path.
            if (UserInfoManager.getInstance().isLoggedIn()) {
                promptLogout()
            } else {
                LoginActivity.start(context)
            }
        }


        requireView().findViewById<TextView>(R.id.tvAccountSafe)!!.setOnClickListener {
            // Account safety and notification settings both need a logged-in user; otherwise they
            // open the login screen instead of the sub-fragment.
            if (UserInfoManager.getInstance().isLoggedIn()) {
                start(AccountSafeFragment.newInstance())
            } else {
                LoginActivity.start(context)
            }
        }
        requireView().findViewById<TextView>(R.id.tvNotification)!!.setOnClickListener {
            if (UserInfoManager.getInstance().isLoggedIn()) {
                start(NotificationSetFragment.newInstance())
            } else {
                LoginActivity.start(context)
            }
        }
        requireView().findViewById<TextView>(R.id.tvProtocol)!!.setOnClickListener {
            start(WebFragment.newInstance("http://h5.app.example/agreement.html",
                    "我的->设置->用户协议"))
        }
        requireView().findViewById<TextView>(R.id.tvPolicy)!!.setOnClickListener {
            start(WebFragment.newInstance("http://h5.app.example/policy.html",
                    "我的->设置->隐私政策"))
        }
        requireView().findViewById<TextView>(R.id.tvAbout)!!.setOnClickListener {  }
        requireView().findViewById<LinearLayout>(R.id.tvClean)!!.setOnClickListener {
            promptClearCache()
        }
        requireView().findViewById<TextView>(R.id.tvFeedback)!!.setOnClickListener {
            start(FeedbackFragment.newInstance())
        }
        requireView().findViewById<TextView>(R.id.tvVersion)!!.setOnLongClickListener {
            ToastUtils.showShort("uid:" + UserInfoManager.getInstance().uid2)
            true
        }
    }

    /**
     * Runs after a login so the shared button's label switches to the logout text without
     * rebuilding the view.
     */
    override fun onLogin() {
        super.onLogin()
        requireView().findViewById<Button>(R.id.btnLogout)!!.text = if (UserInfoManager.getInstance().isLoggedIn()) "退出登录" else "登录"
    }

    /**
     * Each call starts a fresh computation; clearCache calls this again after deleting, so the
     * label shows the size left after clearing.
     */
    private fun loadCacheSize() {
        Observable.create(CacheSizeTask)
                .compose(bindUntilEvent<String>(FragmentEvent.DESTROY_VIEW))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { cacheSize -> setCacheSize(cacheSize) }
    }

    private fun setCacheSize(cacheSize: String) {
        // Uses the nullable view and skips the update when the view or the label is missing.
        val tvCacheSize = view?.findViewById<View>(R.id.tvCacheSize)
        if (tvCacheSize != null) {
            (tvCacheSize as TextView).text = cacheSize
        }
    }


    private fun promptClearCache() {
        ConfirmDialog.showConfirm(mActivity, "", "确定要清除缓存吗？") { _, _ -> clearCache() }.show()
    }

    private fun clearCache() {
        // The loading dialog opened here is dismissed only in the onNext handler, which depends on
        // ClearCacheTask emitting a value even when deletion throws.
        showLoadingDialog("正在清除缓存")
        Observable.create(ClearCacheTask)
                .compose(bindUntilEvent<Int>(FragmentEvent.DESTROY_VIEW))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { integer ->
                    dismissLoadingDialog()
                    loadCacheSize()
                    ToastUtils.showShort("缓存清除完成")

                }
    }


    private fun promptLogout() {
        ConfirmDialog.showConfirm(mActivity, "退出登录", "确定要退出登录吗？") { _, _ -> sendLogoutRequest() }.show()
    }

    /**
     * 发送退出登录请求，返回码为1002或200的错误也按成功处理
     */
    private fun sendLogoutRequest() {
        // uid is read once before the request and passed to handleLogout, which posts it in
        // LogoutEvent after UserInfoManager.logout() has run.
        val uid = UserInfoManager.getInstance().uid2
        HttpManager.getInstance().subscribe2(HttpManager.getApiService()
                .logout(uid, UserInfoManager.getInstance().sid2).compose(bindUntilEvent<Any>(FragmentEvent.DESTROY_VIEW)), object : ApiObserver<Any>() {

            override fun onNext(o: Any) {
                handleLogout(uid)
            }

            override fun onError(e: ApiException?) {
                // e is nullable: a null exception matches neither code and falls to the failure
                // toast.
                if (e?.code == 1002 || e?.code == 200) {
                    handleLogout(uid)
                } else {
                    ToastUtils.showShort("退出登录失败：${e?.message}")
                }
            }
        })
    }

    private fun handleLogout(uid: String) {
        // Local user state is cleared before the event is posted, so EventBus subscribers that
        // read UserInfoManager see the logged-out state; pop then closes this screen.
        ToastUtils.showShort("退出登录成功")
        UserInfoManager.getInstance().logout()
        EventBus.getDefault().post(LogoutEvent(uid))
        pop()
    }


    /**
     * Returning false means this fragment does not consume the back press.
     */
    override fun onBackPressed(): Boolean = false

    /**
     * 清除本地缓存目录和图片缓存
     */
    internal object ClearCacheTask : ObservableOnSubscribe<Int> {

        /**
         * 清除缓存，需要在线程中执行
         */
        @Throws(Exception::class)
        override fun subscribe(emitter: ObservableEmitter<Int>) {
            // Any exception from either delete is swallowed, so the next step always runs.
            try {
                FileUtils.deleteAllInDir(File(DensityUtils.getDirPath(KwDirs.CACHE)))
                Glide.get(App.getInstance()).clearDiskCache()
            } catch (ignore: Exception) {
            }

            // Emits one value and never calls onComplete; the subscriber in clearCache reacts only
            // to onNext, and the value itself is ignored.
            emitter.onNext(0)
        }
    }

    internal object CacheSizeTask : ObservableOnSubscribe<String> {

        /**
         * Emits a single formatted string and, like ClearCacheTask, does not complete the stream.
         */
        @Throws(Exception::class)
        override fun subscribe(emitter: ObservableEmitter<String>) {
            // Total shown = size of the directory from getDirPath(KwDirs.CACHE) plus the app cache size,
            // formatted as one string. These are the same two places ClearCacheTask clears.
            emitter.onNext(CacheSizeUtils.formatSize(
                    (CacheSizeUtils.getDirSize(File(DensityUtils.getDirPath(KwDirs.CACHE))) +
                            CacheSizeUtils.getCacheSize(BoomApp.getInstance())).toDouble()))
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
