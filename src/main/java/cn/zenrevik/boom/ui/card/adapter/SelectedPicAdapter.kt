/*
 * Shows a grid of up to nine chosen picture paths. The last entry becomes an add button and the
 * others become images with a delete control. getItemCount caps the grid, and bindPic picks the
 * layout for each slot from its position and the list size.
 */
package cn.zenrevik.boom.ui.card.adapter

import android.widget.ImageView

import cn.zenrevik.boom.R
import cn.zenrevik.common.image.ImageLoader2

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class SelectedPicAdapter(list: List<String>?) :
    BaseQuickAdapter<String, BaseViewHolder>(R.layout.fragment_select_picture_item, list) {
    override fun convert(holder: BaseViewHolder, item: String) {
        bindPic(holder, item)
    }

    override fun getItemCount(): Int {
        // With 12 paths only 9 slots are shown.
        return Math.min(mData.size, 9)
    }

    /**
     * For 5 entries, slots 0 to 3 load their images and show delete, and slot 4 shows the add
     * icon. With 10 or more entries the size check fails, so every shown slot loads an image.
     */
    protected fun bindPic(helper: BaseViewHolder, s: String?) {
        // The last slot shows the "add picture" button while there is room left
        if (mData.size <= 9 && helper.adapterPosition == mData.size - 1) {
            helper.setImageResource(R.id.image, R.drawable.select_pic_add_icon)
            helper.setGone(R.id.iv_delete, false)
        } else {
            ImageLoader2.loadImage(helper.getView<ImageView>(R.id.image), s)
            helper.setGone(R.id.iv_delete, true)
        }

        // Registered on every row, including the add slot where the delete view is gone.
        helper.addOnClickListener(R.id.iv_delete)

    }

    companion object
}
