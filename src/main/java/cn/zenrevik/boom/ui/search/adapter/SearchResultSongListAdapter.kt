/*
 * Binds playlist search results into the shared song-list item layout: the name, a rounded cover
 * with a 4f corner radius, and the song count followed by "首歌曲", e.g. "20首歌曲".
 */
package cn.zenrevik.boom.ui.search.adapter

import cn.zenrevik.boom.R
import cn.zenrevik.boom.http.bean.songlist.SearchSongListResult
import cn.zenrevik.common.image.ImageLoader2

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class SearchResultSongListAdapter(songList: MutableList<SearchSongListResult>?) : BaseQuickAdapter<SearchSongListResult, BaseViewHolder>(R.layout.search_result_song_list_item, songList) {

    override fun convert(helper: BaseViewHolder, item: SearchSongListResult) {
        bindItem(helper, item)
    }

    private fun bindItem(helper: BaseViewHolder, item: SearchSongListResult) {
        helper.setText(R.id.tv_name, item.name)
        ImageLoader2.loadRounded(helper.getView(R.id.iv_song_list), item.img, R.drawable.image_placeholder_square, 4f)
        helper.setText(R.id.tv_des, item.musicNum.toString() + "首歌曲")
    }
}
