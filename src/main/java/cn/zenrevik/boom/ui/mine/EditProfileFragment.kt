/*
 * Edits the signed-in user's profile, either as an optional step right after registration or from
 * the account page, chosen by the isRegister flag read from the fragment arguments. Views are
 * filled from UserInfoManager's login info, then listeners open image pickers, a date picker, a
 * skip dialog or the save path. Picker results come back through onActivityResult, told apart by
 * the two request codes, and go to ProfilePresenter, which is given this fragment when built. The
 * FilterCallback overrides write new values into UserInfoManager and post an EventBus event; after
 * a profile save, register mode posts LoginEvent and finishes the whole activity, while edit mode
 * pops back.
 */
package cn.zenrevik.boom.ui.mine

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Html
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import cn.zenrevik.boom.R
import cn.zenrevik.boom.bases.BoomApp
import cn.zenrevik.boom.event.EditProfileEvent
import cn.zenrevik.boom.ui.mine.view.FilterCallback
import cn.zenrevik.boom.ui.widget.VerticalImageSpan
import cn.zenrevik.boom.manager.UserInfoManager
import cn.zenrevik.common.base.BaseFragment
import cn.zenrevik.common.dialog.ConfirmDialog
import cn.zenrevik.common.event.LoginEvent
import cn.zenrevik.common.ui.GlideImageLoader
import cn.zenrevik.common.ui.SpanStringBuilder
import cn.zenrevik.player.util.DensityUtils
import com.afollestad.materialdialogs.MaterialDialog
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.blankj.utilcode.util.TimeUtils
import com.blankj.utilcode.util.ToastUtils
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureMimeType
import com.rey.material.widget.Button
import org.greenrobot.eventbus.EventBus
import java.text.SimpleDateFormat
import java.util.Date

class EditProfileFragment : BaseFragment(), FilterCallback {

    companion object {
        // 是否注册用户信息
        private const val PARAM_REGISTER = "isRegister"

        /**
         * Stores the flag in the arguments Bundle rather than a field so it comes back when the
         * system recreates the fragment; onCreate reads it again and falls back to false when
         * arguments are missing.
         */
        fun newInstance(isRegister: Boolean): EditProfileFragment {
            val args = Bundle()
            args.putBoolean(PARAM_REGISTER, isRegister)
            val fragment = EditProfileFragment()
            fragment.arguments = args
            return fragment
        }
    }

    // 是否注册用户信息
    private var isRegister: Boolean = false

    /**
     * Created in onCreate with this fragment, so it must not be used before onCreate has run.
     */
    private lateinit var presenter: ProfilePresenter
    /**
     * 201 and 202 tag the two gallery launches so onActivityResult can tell an avatar pick from a
     * cover pick; they must stay distinct.
     */
    private val AVATAR_REQUEST_CODE = 201
    private val COVER_REQUEST_CODE = 202

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        isRegister = arguments?.getBoolean(PARAM_REGISTER) ?: false
        presenter = ProfilePresenter(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return wrapContentView(inflater.inflate(R.layout.fragment_edit_profile, container, false))
    }

    /**
     * Runs after onCreateView, so requireView() inside both helpers returns the inflated layout;
     * the views are filled before any listener is attached.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        fillProfileViews()
        bindClickListeners()
    }

    // 设置用户信息
    private fun fillProfileViews() {
        // 第一次注册，展示跳过按钮
        requireView().findViewById<Button>(R.id.btn_skip)!!.visibility = if (isRegister) View.VISIBLE else View.GONE
        // 非注册跳转到该页面，展示返回按钮
        setupToolbar(R.id.toolbar, "个人资料", !isRegister)

        // Read once; the form starts from these values, and nothing here writes back until one of
        // the callbacks below runs.
        val info = UserInfoManager.getInstance().loginInfo
        GlideImageLoader.showAvatar(requireView().findViewById(R.id.iv_user_image), info.img)
        requireView().findViewById<EditText>(R.id.et_nickname)!!.setText(info.uname)
        requireView().findViewById<EditText>(R.id.et_intro)!!.setText(info.intro)
        requireView().findViewById<TextView>(R.id.tv_uid)!!.text =
                Html.fromHtml(resources.getString(R.string.edit_fragment_show_id, info.uid))


        // birth is kept in seconds, so it is multiplied by 1000 for Date; for example 86400
        // becomes 86400000 ms, shown as yyyy-MM-dd in the device's default time zone. A value of 0
        // or less means no birthday: only the hint is set and the text stays empty.
        if (info.birth > 0) {
            requireView().findViewById<TextView>(R.id.tv_birthday)!!.text =
                    TimeUtils.date2String(Date(info.birth * 1000), SimpleDateFormat("yyyy-MM-dd"))
        } else {
            requireView().findViewById<TextView>(R.id.tv_birthday)!!.hint = "点击选择出生日期"
        }

        // sex 1 checks male and any other positive value checks female; 0 or less leaves the group
        // unchecked, which submitProfile later turns into a null sex.
        if (info.sex > 0) {
            requireView().findViewById<RadioGroup>(R.id.rg_gender)!!.check(if (info.sex == 1) R.id.rb_male else R.id.rb_female)
        }

        (requireView().findViewById<View>(R.id.rb_male) as RadioButton).text =
                buildIconLabel(R.drawable.gender_male_icon, " 男")
        (requireView().findViewById<View>(R.id.rb_female) as RadioButton).text =
                buildIconLabel(R.drawable.gender_female_icon, " 女")
    }

    // 绑定点击事件
    private fun bindClickListeners() {
        requireView().findViewById<ImageView>(R.id.iv_user_image)!!.setOnClickListener { openAvatarPicker() }
        requireView().findViewById<TextView>(R.id.tv_birthday)!!.setOnClickListener { showBirthdayPicker() }

        // In register mode the user may leave without saving; confirming the dialog treats login
        // as complete, posts LoginEvent and finishes the host activity instead of popping this
        // fragment.
        requireView().findViewById<Button>(R.id.btn_skip)!!.setOnClickListener {
            // 是否跳过
            ConfirmDialog.showConfirm(requireActivity(), "是否跳过？", "可在“我的”页面，点击“头像”编辑补充",
                    MaterialDialog.SingleButtonCallback { _, _ ->
                        ToastUtils.showShort("登录成功")
                        EventBus.getDefault().post(LoginEvent())
                        activity!!.finish()
                    }).show()
        }

        // 选择封面
        requireView().findViewById<TextView>(R.id.tv_change_cover)!!.setOnClickListener { openCoverPicker() }
        // Saving starts only from this button; picked images are uploaded separately as soon as
        // they are chosen.
        requireView().findViewById<Button>(R.id.btn_confirm)!!.setOnClickListener {
            submitProfile(null)
        }
    }

    /**
     * The SpanStringBuilder itself is returned as the CharSequence; the labels passed in start
     * with a space before the text.
     */
    private fun buildIconLabel(iconId: Int, label: String): CharSequence {
        val builder = SpanStringBuilder()
        builder.appendImageSpan(label,
                VerticalImageSpan(BoomApp.getInstance(), iconId))
        return builder
    }

    // 是否注册用户信息
    override fun isRegister(): Boolean {
        return isRegister
    }

    // 选择头像
    private fun openAvatarPicker() {
        // Shares the whole chain with openCoverPicker except the boolean d, e and f calls and the
        // request code; the pick arrives in onActivityResult, not here.
        PictureSelector.create(this)
                .openGallery(PictureMimeType.ofImage())
                .a(R.style.picture_boom_style)
                .c(3)
                .b(1)
                .k(true)
                .i(true)
                .a(".png")
                .a(0.5f)
                .a(true)
                .h(true)
                .a(1, 1)
                .g(true)
                .j(false)
                .b(DensityUtils.dp2px(12f))
                .d(true)
                .e(false)
                .f(false)
                .d(100)
                .c(false)
                .b(true)
                .l(false).e(AVATAR_REQUEST_CODE)
    }

    // 选择封面
    private fun openCoverPicker() {
        PictureSelector.create(this)
                .openGallery(PictureMimeType.ofImage())
                .a(R.style.picture_boom_style)
                .c(3)
                .b(1)
                .k(true)
                .i(true)
                .a(".png")
                .a(0.5f)
                .a(true)
                .h(true)
                .a(1, 1)
                .g(true)
                .j(false)
                .b(DensityUtils.dp2px(12f))
                .d(false)
                .e(true)
                .f(true)
                .d(100)
                .c(false)
                .b(true)
                .l(false).e(COVER_REQUEST_CODE)
    }

    // 选择出生日期
    private fun showBirthdayPicker() {
        // The chosen date is only written into tv_birthday as yyyy-MM-dd, the pattern
        // submitProfile parses, so nothing is saved until the confirm button is pressed.
        val picker = TimePickerBuilder(activity,
                // 选中事件回调
                OnTimeSelectListener { date: Date, _: View ->
                    requireView().findViewById<TextView>(R.id.tv_birthday)!!.text = TimeUtils.date2String(date, SimpleDateFormat("yyyy-MM-dd"))
                })
                .build()
        picker.show()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Cancelled picks or results without data are ignored, leaving the current images as they
        // are.
        if (data != null && resultCode == Activity.RESULT_OK) {
            // 选择头像
            if (requestCode == AVATAR_REQUEST_CODE) {
                // Only the first selected item is used; its c() value goes to uploadHeadImage with
                // true for the avatar.
                val selectList = PictureSelector.obtainMultipleResult(data)
                presenter.uploadHeadImage(selectList[0].c(), true)
                // The avatar view shows the picked image right after the upload call returns,
                // without waiting for onFilterCleared.
                GlideImageLoader.showAvatarWithPlaceholder(
                        requireView().findViewById(R.id.iv_user_image), selectList[0].c(), 0)

                // 选择封面且上传
            } else if (requestCode == COVER_REQUEST_CODE) {
                // The cover has no preview on this screen; only the upload call is made, with
                // false as the second argument.
                val selectList = PictureSelector.obtainMultipleResult(data)
                presenter.uploadHeadImage(selectList[0].c(), false)
            }
        }
    }

    /**
     * Collects the form into nullable values so that an unset birthday or gender is sent as null
     * rather than a default.
     */
    private fun submitProfile(filterId: String?) {
        val name = requireView().findViewById<EditText>(R.id.et_nickname)!!.text.toString()
        // An empty nickname stops the save with a toast, and no request is made.
        if (TextUtils.isEmpty(name)) {
            ToastUtils.showShort("用户昵称不能为空")
            return
        }
        val intro = requireView().findViewById<EditText>(R.id.et_intro)!!.text.toString()
        var birthday: Long? = null
        // tv_birthday text is empty when no date was stored or picked, because fillProfileViews
        // sets only the hint in that case; birthday then stays null.
        if (!TextUtils.isEmpty(requireView().findViewById<TextView>(R.id.tv_birthday)!!.text.toString())
                && requireView().findViewById<TextView>(R.id.tv_birthday)!!.text.toString()
                != "点击选择出生日期") {
            // Converts back to seconds to match info.birth: "2000-01-01" parses to local midnight
            // in milliseconds, and dividing by 1000 gives the seconds value.
            birthday = TimeUtils.string2Millis(requireView().findViewById<TextView>(R.id.tv_birthday)!!.text.toString(), SimpleDateFormat("yyyy-MM-dd")) / 1000
        }
        var sex: Int? = null
        // Maps the checked button to 1 for male and 2 for female, the codes fillProfileViews
        // reads; with no button checked sex stays null.
        if (requireView().findViewById<RadioGroup>(R.id.rg_gender)!!.checkedRadioButtonId == R.id.rb_male) {
            sex = 1
        } else if (requireView().findViewById<RadioGroup>(R.id.rg_gender)!!.checkedRadioButtonId == R.id.rb_female) {
            sex = 2
        }
        presenter.updateProfile(name, intro, birthday, sex)
    }

    /**
     * Writes the saved name, intro, birth and sex into UserInfoManager before leaving the screen,
     * so later reads of the login info see them.
     */
    override fun onFilterChanged(name: String, intro: String?, birth: Long?, sex: Int?) {
        UserInfoManager.getInstance().updateProfile(name, intro, birth, sex)
        // Register mode closes the whole activity after posting LoginEvent; edit mode posts
        // EditProfileEvent and pops only this fragment.
        if (isRegister) {
            ToastUtils.showShort("登录成功")
            EventBus.getDefault().post(LoginEvent())
            activity!!.finish()
        } else {
            ToastUtils.showShort("修改成功")
            EventBus.getDefault().post(EditProfileEvent())
            pop()
        }
    }

    override fun onFilterSelected(cover: String) {
        // 选择封面
        UserInfoManager.getInstance().updateImages(null, cover)
        ToastUtils.showShort("封面修改成功")
        EventBus.getDefault().post(EditProfileEvent())
    }

    override fun onFilterCleared(image: String) {
        // 选择头像
        UserInfoManager.getInstance().updateImages(image, null)
        ToastUtils.showShort("头像修改成功")
        EventBus.getDefault().post(EditProfileEvent())
    }

    override fun onBackPressed(): Boolean {
        return false
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
