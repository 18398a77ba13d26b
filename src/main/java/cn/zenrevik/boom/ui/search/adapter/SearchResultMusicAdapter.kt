/*
 * Binds song search results and marks at most one row as playing. playingPosition holds that row's
 * adapter position, with header rows counted, or -2 when no row is playing. updatePlayingPosition
 * moves the mark, resetPlayingMusic clears it when the given Music matches the marked row, and
 * updateProgress feeds progress into that row's ProgressTextView. setNewData clears the mark
 * because positions in the old list no longer apply.
 */
package cn.zenrevik.boom.ui.search.adapter

import cn.zenrevik.boom.R
import cn.zenrevik.boom.http.bean.music.SearchMusicBean
import cn.zenrevik.boom.ui.widget.ProgressTextView
import cn.zenrevik.boom.util.MusicStateUtils
import cn.zenrevik.player.bean.Music

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class SearchResultMusicAdapter(data: MutableList<SearchMusicBean>?) : BaseQuickAdapter<SearchMusicBean, BaseViewHolder>(R.layout.search_result_music_item, data) {
    private var playingPosition = -2

    override fun convert(helper: BaseViewHolder, item: SearchMusicBean) {
        bindItem(helper, item)
    }

    override fun setNewData(data: MutableList<SearchMusicBean>?) {
        super.setNewData(data)
        playingPosition = -2
    }

    private fun bindItem(helper: BaseViewHolder, item: SearchMusicBean) {
        helper.setTextColor(R.id.item_search_music_title, MusicStateUtils.getFreePlayColor(item))
        helper.setText(R.id.item_search_music_title, item.music_name)
        helper.setText(R.id.item_search_music_artist, item.artist_name)
        helper.addOnClickListener(R.id.item_search_music_more)
        helper.addOnClickListener(R.id.item_search_music_usebtn)
        // Recycled views could still show progress from another row, so every bind starts at 0.
        helper.getView<ProgressTextView>(R.id.item_search_music_usebtn)?.setProgress(0f)
        // adapterPosition includes header rows, the same basis as playingPosition.
        if (playingPosition == helper.adapterPosition) {
            helper.setGone(R.id.item_search_music_usebtn, true)
        } else {
            helper.setGone(R.id.item_search_music_usebtn, false)
        }
    }

    /**
     * Refreshes the old row first, then stores the new list index plus headerLayoutCount and
     * refreshes that row. For example, index 2 with one header stores 3. A negative position only
     * refreshes the old row and leaves playingPosition unchanged.
     */
    fun updatePlayingPosition(position: Int) {
        if (playingPosition >= 0) {
            notifyItemChanged(playingPosition)
        }
        if (position >= 0) {
            playingPosition = position + headerLayoutCount
            notifyItemChanged(playingPosition)
        }
    }

    /**
     * Converts back to a data index by subtracting headerLayoutCount. It clears the mark only when
     * music.mid equals the row's music_id as a Long, then refreshes the old row.
     */
    fun resetPlayingMusic(music: Music?) {
        if (data != null) {
            if (playingPosition > -1 && playingPosition <= data.size) {
                val searchMusicBean = data!![playingPosition - headerLayoutCount]
                if (searchMusicBean != null && music != null && music.mid == searchMusicBean.music_id.toLong()) {
                    val oldPosition = playingPosition
                    playingPosition = -2
                    notifyItemChanged(oldPosition)
                }
            }
        }
    }

    fun updateProgress(progress: Float) {
        if (playingPosition > -1 && data != null && playingPosition < data.size) {
            // The cast to a nullable type lets a row with no view found skip the update.
            val progressTextView = getViewByPosition(playingPosition, R.id.item_search_music_usebtn) as ProgressTextView?
            if (progressTextView != null) {
                progressTextView.setProgress(progress)
            }
        }
    }
}
