/*
 * Binds one grid cell for a header child: its image with a square placeholder, its title, and, for
 * a TagHeaderChild, its info text when the layout has a description view. FindHeaderAdapter uses
 * it for the all-tags grid, where taps are reported as FIND_RECOMMEND_OTHER.
 */
package cn.zenrevik.boom.ui.search.adapter

import android.view.View

import cn.zenrevik.boom.R
import cn.zenrevik.boom.http.bean.find.BaseHeaderChild
import cn.zenrevik.boom.http.bean.find.TagHeaderChild
import cn.zenrevik.common.ui.GlideImageLoader

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class FindHeaderBaseAdapter(layoutResId: Int) : BaseQuickAdapter<BaseHeaderChild, BaseViewHolder>(layoutResId) {

    override fun convert(helper: BaseViewHolder?, item: BaseHeaderChild?) {
        convertTag(helper, item)
    }

    protected fun convertTag(helper: BaseViewHolder?, child: BaseHeaderChild?) {
        GlideImageLoader.showRoundedImage(helper?.getView(R.id.item_find_header_child_base_tag_image), child?.img, R.drawable.find_item_square_def)
        helper?.setText(R.id.item_find_header_child_base_tag_title, child?.name)
        if (helper?.getView<View>(R.id.item_find_header_child_base_tag_desc) != null && child is TagHeaderChild) {
            helper?.setText(R.id.item_find_header_child_base_tag_desc, child.info)
        }
    }
}
