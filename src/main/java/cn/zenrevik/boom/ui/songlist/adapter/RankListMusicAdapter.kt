/*
 * Keeps the song-row binding and then recolours the top ranks, so their numbers stand out from the
 * white of the rest.
 */
package cn.zenrevik.boom.ui.songlist.adapter

import android.graphics.Color
import android.widget.TextView
import cn.zenrevik.boom.R
import cn.zenrevik.player.bean.Music
import com.chad.library.adapter.base.BaseViewHolder

class RankListMusicAdapter(data: MutableList<Music>?)
    : MusicListAdapter(data) {
    override fun convert(helper: BaseViewHolder, item: Music) {
        bindSongItem(helper, item)
    }

    override fun bindSongItem(helper: BaseViewHolder, item: Music) {
        super.bindSongItem(helper, item)
        val position = helper.getView<TextView>(R.id.tv_position)
        if (helper.layoutPosition <= 3) {
            position.setTextColor(mContext.resources.getColor(R.color.colorAccent))
        } else {
            position.setTextColor(Color.WHITE)
        }
    }
}
