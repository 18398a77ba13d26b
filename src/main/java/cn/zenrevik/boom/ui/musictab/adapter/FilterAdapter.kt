/*
 * Binds FilterItem rows for the filter popup: each tag shows the name and value joined by a space.
 * Its checked state is read from the item, so a recycled view keeps the state stored in the model.
 */
package cn.zenrevik.boom.ui.musictab.adapter

import android.widget.CheckedTextView

import cn.zenrevik.boom.R

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class FilterAdapter(data: MutableList<FilterItem>?) : BaseQuickAdapter<FilterItem, BaseViewHolder>(R.layout.popup_music_filter_item, data) {

    override fun convert(helper: BaseViewHolder, item: FilterItem) {
        bindItem(helper, item)
    }

    private fun bindItem(helper: BaseViewHolder, item: FilterItem) {
        val tvTag = helper.getView<CheckedTextView>(R.id.tv_tag)
        tvTag.text = item.name + " " + item.value
        tvTag.isChecked = item.isChecked
    }
}
