/*
 * Binds search suggestion rows. When keyword is non-empty, each suggestion is shown through
 * HighlightedTextView with the keyword and the accent color. Otherwise it is set as plain text.
 */
package cn.zenrevik.boom.ui.search.adapter

import android.text.TextUtils

import cn.zenrevik.boom.R
import cn.zenrevik.boom.ui.widget.HighlightedTextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class SearchTipAdapter(tipList: MutableList<String>?) : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_find_result_tip, tipList) {
    /**
     * Null or empty means suggestions are shown without highlighting, so the caller sets this
     * before the rows are bound.
     */
    var keyword: String? = null

    override fun convert(helper: BaseViewHolder, item: String) {
        bindItem(helper, item)
    }

    private fun bindItem(helper: BaseViewHolder, item: String) {
        val tipTextView = helper.getView<HighlightedTextView>(R.id.find_result_tip_name)
        if (tipTextView != null) {
            if (TextUtils.isEmpty(keyword)) {
                tipTextView.setText(item)
            } else {
                tipTextView.setText(item, keyword!!, mContext.resources.getColor(R.color.colorAccent))
            }
        }
    }
}
