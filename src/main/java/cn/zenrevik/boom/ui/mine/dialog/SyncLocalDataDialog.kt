/*
 * Asks the user to confirm or cancel syncing local data, reporting the choice through optional
 * callbacks. The caller sets onConfirm or onCancel after newInstance, and the buttons are wired
 * once the view exists.
 */
package cn.zenrevik.boom.ui.mine.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import cn.zenrevik.boom.R
import cn.zenrevik.common.dialog.BaseDialogFragment
import android.widget.Button

class SyncLocalDataDialog : BaseDialogFragment() {
    private val btn_cancel: Button get() = view!!.findViewById(R.id.btn_cancel)!!
    private val btn_confirm: Button get() = view!!.findViewById(R.id.btn_confirm)!!

    /**
     * Either may stay null; the dialog still dismisses on tap.
     */
    var onConfirm: (() -> Unit)? = null
    var onCancel: (() -> Unit)? = null



    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)


        // The callback runs before dismiss on both buttons.
        btn_cancel.setOnClickListener { onCancel?.invoke();dismiss() }
        btn_confirm.setOnClickListener { onConfirm?.invoke();dismiss() }

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_asyc_local_data, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object Factory {

        /**
         * The bundle is empty; no arguments are read.
         */
        fun newInstance(): SyncLocalDataDialog {

            val args = Bundle()
            val fragment = SyncLocalDataDialog()
            fragment.setArguments(args)

            return fragment
        }

    }


}
