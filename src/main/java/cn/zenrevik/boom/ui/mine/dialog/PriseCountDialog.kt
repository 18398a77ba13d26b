/*
 * Shows a dialog with a user's name and how many likes they received, both passed in through
 * newInstance's argument bundle. onCreate reads the arguments, onCreateView inflates the layout,
 * and onActivityCreated fills the texts once the view exists.
 */
package cn.zenrevik.boom.ui.mine.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import cn.zenrevik.boom.R
import cn.zenrevik.common.dialog.BaseDialogFragment
import android.widget.TextView

class PriseCountDialog : BaseDialogFragment() {
    /**
     * Looked up on every access; throws if read before onCreateView or after the view is
     * destroyed.
     */
    private val tv_username: TextView get() = view!!.findViewById(R.id.tv_username)!!
    private val tv_prise_count: TextView get() = view!!.findViewById(R.id.tv_prise_count)!!
    private val btn_close: TextView get() = view!!.findViewById(R.id.btn_close)!!


    private var count = 0

    private var name = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Missing arguments fall back to 0 and an empty name.
        count = arguments?.getInt("count") ?: 0
        name = arguments?.getString("name") ?: ""
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // For name "x" and count 3 the texts read "x"共获得 and 3个赞.
        tv_username.text = "\"$name\"共获得"
        tv_prise_count.text = "$count" + "个赞"
        btn_close.setOnClickListener { dismiss() }

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_show_prise_count, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object Factory {

        fun newInstance(name:String,count: Int): PriseCountDialog {

            val args = Bundle()
            args.putString("name",name)
            args.putInt("count",count)
            val fragment = PriseCountDialog()
            fragment.setArguments(args)

            return fragment
        }

    }


}
