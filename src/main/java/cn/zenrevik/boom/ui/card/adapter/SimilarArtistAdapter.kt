/*
 * Lays out similar artists in rows of four that fill the screen width. The constructor sizes edge
 * and middle cells from the screen width. getItemCount shows one row until the list is expanded,
 * and bindArtist sizes and aligns each cell by its column.
 */
package cn.zenrevik.boom.ui.card.adapter

import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout

import cn.zenrevik.boom.R
import cn.zenrevik.boom.http.bean.card.Artist
import cn.zenrevik.common.image.ImageLoader2

import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.SizeUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class SimilarArtistAdapter(list: List<Artist>?, isRecordCard:Boolean) :
    BaseQuickAdapter<Artist, BaseViewHolder>(R.layout.card_similar_item, list) {

    private var expanded: Boolean = false

    /**
     * Base cell width before the leftover space is shared out.
     */
    private var baseItemWidth: Int = SizeUtils.dp2px(60f)

    private var edgeItemWidth: Int = SizeUtils.dp2px(60f)
    private var centerItemWidth: Int = 0


    init {
        // For example, a 1080px screen at 3x density gives 180px of padding and a 900px container.
        // The leftover 180px split six ways is 30, so edges are 210px and middles 240px, totalling
        // 900px. Integer division drops any remainder, and a narrower container makes the gap
        // negative.
        val paddingWidth = SizeUtils.dp2px(if (isRecordCard) 40f else 60f)
        val containerWidth: Int = ScreenUtils.getScreenWidth() - paddingWidth

        // Four items share the row; the free space is split into six gaps,
        // edge items take one gap and the middle items two
        val edgePadding = (containerWidth - baseItemWidth * 4) / 6

        edgeItemWidth = baseItemWidth + edgePadding
        centerItemWidth = baseItemWidth + edgePadding * 2

    }

    override fun convert(holder: BaseViewHolder, item: Artist) {
        bindArtist(holder, item)
    }

    /**
     * notifyDataSetChanged makes the list re-query getItemCount, so the list grows or shrinks to
     * one row.
     */
    fun setExpanded(expanded: Boolean) {
        this.expanded = expanded
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        if (data.size < 4) return data.size
        // Collapsed, at most the first four artists (one row) are shown.
        return if (expanded) data.size else 4
    }


    protected fun bindArtist(helper: BaseViewHolder, item: Artist) {
        // Column = position modulo 4: column 0 is left-aligned, column 3 right-aligned and 1–2
        // centred. The cast requires the item layout's root to be a LinearLayout.
        val index = helper.adapterPosition % 4
        if (index == 0) {
            (helper.itemView as LinearLayout).setGravity(Gravity.LEFT)

            helper.itemView.layoutParams.width = edgeItemWidth
        } else if (index == 3) {
            (helper.itemView as LinearLayout).setGravity(Gravity.RIGHT)
            helper.itemView.layoutParams.width = edgeItemWidth
        } else {
            helper.itemView.layoutParams.width = centerItemWidth
            (helper.itemView as LinearLayout).setGravity(Gravity.CENTER)
        }

        ImageLoader2.loadAvatar(helper.getView<ImageView>(R.id.iv_artist_image), item.cover)

        helper.setText(R.id.tv_artist_name, item.name)
    }
}
