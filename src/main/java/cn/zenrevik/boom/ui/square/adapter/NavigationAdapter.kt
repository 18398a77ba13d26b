/*
 * Binds each square navigation entry to a row that shows its name and an icon picked by its
 * numeric id. BaseQuickAdapter calls convert for each item, and convert forwards to the
 * overridable bindNavigationItem.
 */
package cn.zenrevik.boom.ui.square.adapter

import android.widget.ImageView
import cn.zenrevik.boom.R
import cn.zenrevik.boom.http.bean.find.NavigationItem
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

/**
 * 广场导航项适配器，按导航 id 显示对应图标
 */
class NavigationAdapter(layoutResId: Int) :
        BaseQuickAdapter<NavigationItem, BaseViewHolder>(layoutResId) {

    override fun convert(helper: BaseViewHolder, item: NavigationItem) {
        bindNavigationItem(helper, item)
    }

    protected open fun bindNavigationItem(helper: BaseViewHolder, item: NavigationItem) {
        helper.setText(R.id.item_find_header_child_base_tag_title, item.name)
        val imgHead = helper.getView<ImageView>(R.id.item_find_header_child_base_tag_image)
        // Ids 1, 2, 3 and 5 map to drawables; any other id, 4 included, passes resource 0.
        imgHead.setImageResource(when (item.id) {
            1 -> R.drawable.square_nav_album_icon
            2 -> R.drawable.square_nav_rank_icon
            3 -> R.drawable.square_nav_song_list_icon
            5 -> R.drawable.square_nav_new_music_icon
            else -> 0
        })
    }

}
