/*
 * Binds TagHeaderChild items into rows using the base tag image, title and description views, with
 * the description controlled by a flag. convert passes each row to bindChild. bindChild loads the
 * image or falls back to the square placeholder, sets the title, and then shows and fills the
 * description according to showDesc. setShowDesc changes that flag for rows bound after the call.
 */
package cn.zenrevik.boom.ui.search.adapter

import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import cn.zenrevik.boom.R
import cn.zenrevik.boom.http.bean.find.TagHeaderChild
import cn.zenrevik.common.ui.GlideImageLoader

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class FindHeaderTagMoreAdapter(layoutResId: Int) : BaseQuickAdapter<TagHeaderChild, BaseViewHolder>(layoutResId) {

    /**
     * Read on each bind, so changing it does not rebind rows already on screen.
     */
    private var showDesc = false

    override fun convert(helper: BaseViewHolder?, item: TagHeaderChild?) {
        bindChild(helper, item)
    }

    protected fun bindChild(helper: BaseViewHolder?, bean: TagHeaderChild?) {
        if (helper == null) {
            return
        }
        // A null bean throws at the !!. An empty img sets the placeholder directly, so the view
        // does not keep an earlier image.
        if (!TextUtils.isEmpty(bean!!.img)) {
            if (helper.getView<View>(R.id.item_find_header_child_base_tag_image) != null) {
                GlideImageLoader.showRoundedImage(helper.getView<ImageView>(R.id.item_find_header_child_base_tag_image), bean.img, R.drawable.find_item_square_def)
            }
        } else {
            helper.setImageResource(R.id.item_find_header_child_base_tag_image, R.drawable.find_item_square_def)
        }
        if (helper.getView<View>(R.id.item_find_header_child_base_tag_title) != null) {
            (helper.getView(R.id.item_find_header_child_base_tag_title) as TextView).text = bean.name
        }
        // The description's visibility follows showDesc, and its text is written only while it is
        // shown.
        helper.setGone(R.id.item_find_header_child_base_tag_desc, showDesc)
        if (showDesc && helper.getView<View>(R.id.item_find_header_child_base_tag_desc) != null) {
            (helper.getView(R.id.item_find_header_child_base_tag_desc) as TextView).text = bean.info
        }
    }

    /**
     * Takes effect only for rows bound after this call.
     */
    fun setShowDesc(showDesc: Boolean) {
        this.showDesc = showDesc
    }

}
