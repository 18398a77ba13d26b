/*
 * Collects feedback made of up to five reason checkboxes, a text description, optional contacts
 * and images picked through TakePhotoFragment. The image strip is a horizontal RecyclerView whose
 * adapter starts with a single "add" marker item. Tapping that item opens the picker for the
 * remaining slots, and picked paths are inserted in front of it. submitFeedback builds a map of
 * RequestBody parts, where buildReasonsBody and buildContentBody report invalid input by throwing,
 * and the exception message is shown as a toast. An ApiException with code 200 counts as success
 * and closes the page.
 */
package cn.zenrevik.boom.ui.setting

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox

import cn.zenrevik.boom.R
import cn.zenrevik.boom.http.ApiObserver
import cn.zenrevik.boom.http.HttpManager
import cn.zenrevik.boom.http.exception.ApiException
import cn.zenrevik.common.base.TakePhotoFragment
import cn.zenrevik.common.dialog.ConfirmDialog

import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.blankj.utilcode.util.ToastUtils
import com.trello.rxlifecycle2.android.FragmentEvent

import java.io.File

import android.support.v7.widget.RecyclerView
import android.widget.Button
import android.widget.EditText

import okhttp3.MediaType
import okhttp3.RequestBody

import org.devio.takephoto.model.TResult

/**
 * 意见反馈
 */
class FeedbackFragment : TakePhotoFragment() {

    /**
     * These view getters call requireView on every access, so they work only while the view
     * exists.
     */
    private val btnSend: Button get() = requireView().findViewById(R.id.btnSend)!!
    private val recyclerView: RecyclerView get() = requireView().findViewById(R.id.recyclerView)!!
    private val et_content: EditText get() = requireView().findViewById(R.id.et_content)!!
    private val et_contacts: EditText get() = requireView().findViewById(R.id.et_contacts)!!
    private val feedback_type_1: CheckBox get() = requireView().findViewById(R.id.feedback_type_1)!!
    private val feedback_type_2: CheckBox get() = requireView().findViewById(R.id.feedback_type_2)!!
    private val feedback_type_3: CheckBox get() = requireView().findViewById(R.id.feedback_type_3)!!
    private val feedback_type_4: CheckBox get() = requireView().findViewById(R.id.feedback_type_4)!!
    private val feedback_type_5: CheckBox get() = requireView().findViewById(R.id.feedback_type_5)!!

    /**
     * Assigned in onActivityCreated; takeSuccess, submitFeedback and addImageParts rely on it
     * being set by then.
     */
    private lateinit var imageAdapter: SelectImageAdapter
    /**
     * The position of each box in this list sets its reason number: index 0 is sent as 1.
     */
    private val typeCheckBoxes = mutableListOf<CheckBox>()

    companion object Factory {
        fun newInstance(): FeedbackFragment = FeedbackFragment().apply {
            arguments = Bundle().apply {

            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return wrapContent(inflater.inflate(R.layout.fragment_feedback, container, false))
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        setupToolbar(R.id.toolbar, "")

        btnSend.setOnClickListener {
            submitFeedback()
        }

        recyclerView.apply {
            layoutManager = LinearLayoutManager(mActivity, LinearLayoutManager.HORIZONTAL, false)
            setHasFixedSize(true)

            // The "add" string marks the add tile; it stays last in the list and is skipped when
            // uploading.
            imageAdapter = SelectImageAdapter(mutableListOf("add"))
            adapter = imageAdapter

            imageAdapter.setOnItemClickListener { _, _, position ->
                if ((imageAdapter.getItem(position) as String) == "add") {
                    // Asks for spanCount - itemCount + 1 images, because itemCount includes the
                    // add tile; with spanCount 4 and itemCount 2 (one image plus add), up to 3
                    // more can be picked.
                    pickImages(imageAdapter.spanCount - imageAdapter.itemCount + 1)
                }
            }
            // A long click asks for confirmation, then removes the item at the clicked position;
            // the listener itself returns false.
            imageAdapter.setOnItemLongClickListener { adapter, view, position ->
                ConfirmDialog.showConfirm(mActivity, "", "", object : MaterialDialog.SingleButtonCallback {
                    override fun onClick(dialog: MaterialDialog, which: DialogAction) {
                        imageAdapter.remove(position)
                    }
                }).show()
                false
            }
        }

        // Adding the boxes in this order fixes their reason numbers at 1 to 5.
        typeCheckBoxes.add(feedback_type_1)
        typeCheckBoxes.add(feedback_type_2)
        typeCheckBoxes.add(feedback_type_3)
        typeCheckBoxes.add(feedback_type_4)
        typeCheckBoxes.add(feedback_type_5)
    }


    override fun takeSuccess(result: TResult?) {
        super.takeSuccess(result)
        // Each compressPath is inserted at itemCount - 1, just before the add tile; starting from
        // [add], the first image goes to index 0, giving [img, add].
        if (result != null && !result.images.isEmpty()) {
            result.images.forEach {
                // 插在加号前一个位置
                imageAdapter.addData(imageAdapter.itemCount - 1, it.compressPath)
            }
        }

        // Once the items outnumber spanCount, the last item is redrawn; for example, this happens
        // with spanCount 4 and 5 items.
        if (imageAdapter.itemCount > imageAdapter.spanCount) {
            imageAdapter.notifyItemChanged(imageAdapter.itemCount - 1)
        }
    }

    private fun submitFeedback() {
        val map = HashMap<String, RequestBody>()
        // Reasons are built first, so missing reasons are reported before empty content, and any
        // throw stops the submission before a request is made.
        try {
            map["reasons"] = buildReasonsBody()
            map["content"] = buildContentBody()
            addImageParts(map)

        } catch (e: Exception) {
            ToastUtils.showShort(e.message)
            return
        }

        // Contacts are always sent, even when the field is empty.
        map["contacts"] = RequestBody.create(MediaType.parse("text/plain"), et_contacts.text.toString())

        // Shown directly here rather than in onSubscribe, and dismissed in onNext or in
        // onApiError.
        showLoadingDialog("正在提交反馈")

        val request = HttpManager.getApiService()
                .feedback(map)
                .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
        HttpManager.getInstance().subscribe2(request, object : ApiObserver<Any>() {
                    override fun onNext(t: Any) {
                        dismissLoadingDialog()
                    }

                    override fun onApiError(e: ApiException) {
                        dismissLoadingDialog()
                        // Only code 200 shows the success toast and closes the page; a plain
                        // onNext just dismisses the dialog and stays.
                        if (e.code == 200) {
                            ToastUtils.showShort("")
                            finishPage()
                        } else {
                            ToastUtils.showShort("" + e.message)
                        }
                    }
                })
    }

    private fun addImageParts(map: HashMap<String, RequestBody>) {
        // Null or empty entries and the "add" marker are skipped, so only picked image paths
        // become parts.
        if (!imageAdapter.data.isNullOrEmpty()) {
            imageAdapter.data.forEach {
                if (!it.isNullOrEmpty() && it != "add") {
                    val file = File(it)
                    // Puts the file name inside the part key; for photo.jpg the key is imgs[]";
                    // filename="photo.jpg.
                    val key = "imgs[]\"; filename=\"${file.name}"
                    val value = RequestBody.create(MediaType.parse("image/*"), file)
                    map[key] = value
                }
            }
        }
    }

    private fun buildContentBody(): RequestBody {
        val content = et_content.text.toString()
        // Content is required only when the fifth box is checked; otherwise even empty content is
        // sent.
        if (feedback_type_5.isChecked) {
            if (content.isEmpty()) {
                throw RuntimeException("请输入您遇到的问题")
            }
        }
        return RequestBody.create(MediaType.parse("text/plain"), content)
    }

    private fun buildReasonsBody(): RequestBody {
        val reasons = StringBuilder()
        // Appends each checked box's number and a comma; with boxes 1 and 3 checked this builds
        // "1,3,", and the trailing comma is removed below to give "1,3".
        typeCheckBoxes.forEach {
            if (it.isChecked) {
                reasons.append(typeCheckBoxes.indexOf(it) + 1)
                reasons.append(",")
            }
        }
        // With no box checked, this throws, and submitFeedback shows the message and returns.
        if (reasons.isEmpty()) {
            throw RuntimeException("")
        }
        return RequestBody.create(MediaType.parse("text/plain"), reasons.deleteCharAt(reasons.length - 1).toString())
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
