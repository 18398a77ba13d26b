/*
 * Binds a list of image sources into feedback_image_item cells. The string "add" shows a fixed
 * add-image icon, any other entry is loaded through GlideImageLoader, and the image view's
 * visibility depends on the item's position.
 */
package cn.zenrevik.boom.ui.setting

import android.widget.ImageView
import cn.zenrevik.boom.R
import cn.zenrevik.common.ui.GlideImageLoader
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class SelectImageAdapter(list: List<String?>?) : BaseQuickAdapter<String?, BaseViewHolder>(R.layout.feedback_image_item, list) {
    val spanCount = 3

    override fun convert(helper: BaseViewHolder?, item: String?) {
        bindImage(helper, item)
    }

    protected fun bindImage(helper: BaseViewHolder?, src: String?) {
        if (helper == null) {
            return
        }
        // This matches only the exact string "add"; a null entry goes to the image loader.
        val isAdd = "add" == src
        if (isAdd) {
            helper.setImageResource(R.id.image, R.drawable.feedback_add_image_icon)
        } else {
            GlideImageLoader.showImageWithPlaceholder(helper.getView<ImageView>(R.id.image), src, 0)
        }
        // With spanCount as the boundary, positions 0 to 2 pass true to setGone, and position 3
        // onward passes false.
        helper.setGone(R.id.image, helper.adapterPosition < spanCount)
    }
}
