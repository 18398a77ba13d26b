/*
 * Binds each share image into one grid cell with a square placeholder; when the list holds exactly
 * one image the full-size url is loaded, otherwise the thumbnail.
 */
package cn.zenrevik.boom.ui.share

import cn.zenrevik.boom.R
import cn.zenrevik.boom.http.bean.card.CardPersonalImage
import cn.zenrevik.common.image.ImageLoader2
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class ShareDialogAdapter(data: MutableList<CardPersonalImage>?)
    : BaseQuickAdapter<CardPersonalImage, BaseViewHolder>(R.layout.share_dialog_image_item, data) {
    override fun convert(helper: BaseViewHolder, item: CardPersonalImage) {
        bindImage(helper, item)
    }

    protected fun bindImage(helper: BaseViewHolder, item: CardPersonalImage) {
        // The size check reads the whole adapter list on every bind, so a single image (size 1)
        // gets item.url and two or more get item.thumbnail.
        if (data.size == 1) {
            ImageLoader2.loadImage(helper.getView(R.id.image), item.url, R.drawable.image_placeholder_square)
        } else {
            ImageLoader2.loadImage(helper.getView(R.id.image), item.thumbnail, R.drawable.image_placeholder_square)
        }
    }
}
