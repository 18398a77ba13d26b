/*
 * Binds each MusicTagBean to a checkable tag cell, showing its tag and count and mirroring its
 * check flag.
 */
package cn.zenrevik.boom.ui.mine.adapter

import android.widget.CheckedTextView
import cn.zenrevik.boom.R
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class FilterAdapter constructor(list: MutableList<MusicTagBean>?) : BaseQuickAdapter<MusicTagBean, BaseViewHolder>(R.layout.popup_music_filter_item,list)
{
	override fun convert(helper: BaseViewHolder, item: MusicTagBean)
	{
		convertItem(helper,item)
	}

	private fun convertItem(helper: BaseViewHolder,item: MusicTagBean)
	{
		val tagView = helper.getView<CheckedTextView>(R.id.tv_tag)
		tagView.text = "${item.tag} ${item.count}"
		// Set on every bind so a recycled cell never keeps a stale check state.
		tagView.isChecked = item.isCheck
	}
}
