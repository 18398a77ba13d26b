/*
 * Shows card tags in a list, writing each tag's name into one text view per row.
 */
package cn.zenrevik.boom.ui.card.adapter

import cn.zenrevik.boom.R
import cn.zenrevik.boom.http.bean.card.CardTag

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class CardTagAdapter(list: List<CardTag>?) : BaseQuickAdapter<CardTag, BaseViewHolder>(R.layout.card_tag_item, list) {
    override fun convert(holder: BaseViewHolder, item: CardTag) {
        bindTag(holder, item)
    }

    /**
     * The tag is nullable here, so a null tag passes null text to the view and does not throw.
     */
    protected fun bindTag(helper: BaseViewHolder, tag: CardTag?) {
        helper.setText(R.id.tv_tag, tag?.name)
    }
}
