/*
 * Binds TagHeaderChild items into rows of whatever layout the adapter is built with, so one class
 * serves layouts that hold either of two image view ids. convert hands each row to bindChild.
 * bindChild checks for each view id and fills only the views the layout contains, skipping the
 * rest without error.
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

class FindHeaderTagAdapter(layoutResId: Int) : BaseQuickAdapter<TagHeaderChild, BaseViewHolder>(layoutResId) {

    /**
     * Called by BaseQuickAdapter for every bound row, and passes all of the work to bindChild.
     */
    override fun convert(helper: BaseViewHolder?, item: TagHeaderChild?) {
        bindChild(helper, item)
    }

    /**
     * A null holder returns before anything is bound, but a null bean throws at the !! below.
     */
    protected fun bindChild(helper: BaseViewHolder?, bean: TagHeaderChild?) {
        if (helper == null) {
            return
        }
        // When img is empty, neither image view is touched here.
        if (!TextUtils.isEmpty(bean!!.img)) {
            // Only the first image id found is filled, and the child tag image takes precedence
            // over the base tag image. Each one uses its own placeholder drawable.
            if (helper.getView<View>(R.id.item_find_header_child_tag_image) != null) {
                GlideImageLoader.showRoundedImage(helper.getView<ImageView>(R.id.item_find_header_child_tag_image), bean.img, R.drawable.find_item_hor_def)
            } else if (helper.getView<View>(R.id.item_find_header_child_base_tag_image) != null) {
                GlideImageLoader.showRoundedImage(helper.getView<ImageView>(R.id.item_find_header_child_base_tag_image), bean.img, R.drawable.find_item_square_def)
            }
        }
        // Title and description are set only when the layout holds those views, and name and info
        // are written as given.
        if (helper.getView<View>(R.id.item_find_header_child_base_tag_title) != null) {
            (helper.getView(R.id.item_find_header_child_base_tag_title) as TextView).text = bean.name
        }
        if (helper.getView<View>(R.id.item_find_header_child_base_tag_desc) != null) {
            if (helper.getView<View>(R.id.item_find_header_child_base_tag_desc) != null) {
                (helper.getView(R.id.item_find_header_child_base_tag_desc) as TextView).text = bean.info
            }
        }
    }

}
