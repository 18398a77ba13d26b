/*
 * Binds playlist cells with a cover, a title and one "#tag" label for the first tag. The label is
 * tinted by the playlist's first colour and hidden when the playlist has no tags.
 */
package cn.zenrevik.boom.ui.songlist.adapter

import android.view.View
import android.widget.TextView
import cn.zenrevik.boom.R
import cn.zenrevik.boom.http.bean.songlist.SongList
import cn.zenrevik.boom.util.DrawableTintUtils
import cn.zenrevik.common.image.ImageLoader2
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class SongListAdapter(data: MutableList<SongList>?) : BaseQuickAdapter<SongList, BaseViewHolder>(R.layout.song_list_child, data) {

    override fun convert(helper: BaseViewHolder, item: SongList) {
        bindSongList(helper, item)
    }

    protected fun bindSongList(helper: BaseViewHolder?, item: SongList) {
        if (helper != null) {
            ImageLoader2.loadCover(helper.getView(R.id.item_find_header_child_song_list_image), item.img)
            helper.setText(R.id.item_find_header_child_song_list_title, item.name)
            val songListTag = helper.getView<TextView>(R.id.item_find_header_child_song_list_tag)
            // tagList is read without a null check, so it must be non-null; an empty list takes
            // the GONE branch.
            if (item.tagList.isNotEmpty()) {
                songListTag.text = "#" + item.tagList.firstOrNull()?.name
                // Visibility is set in both branches so a recycled cell does not keep the last
                // state.
                songListTag.visibility = View.VISIBLE
                songListTag.background = DrawableTintUtils.tint(songListTag.background, item.getFirstColor())

            } else {
                songListTag.visibility = View.GONE
            }
        }
    }
}
