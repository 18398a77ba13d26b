/*
 * Binds artist search results into the shared song-list item layout. The picture is loaded without
 * rounding or a placeholder, and the description lists single and album counts, e.g. "单曲数目：12
 * 专辑数目：3".
 */
package cn.zenrevik.boom.ui.search.adapter

import cn.zenrevik.boom.R
import cn.zenrevik.boom.http.bean.music.SearchArtistBean
import cn.zenrevik.common.image.ImageLoader2

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class SearchResultArtistAdapter(artistList: MutableList<SearchArtistBean>?) : BaseQuickAdapter<SearchArtistBean, BaseViewHolder>(R.layout.search_result_song_list_item, artistList) {

    override fun convert(helper: BaseViewHolder, item: SearchArtistBean) {
        bindItem(helper, item)
    }

    private fun bindItem(helper: BaseViewHolder, item: SearchArtistBean) {
        helper.setText(R.id.tv_name, item.artist_name)
        ImageLoader2.load(helper.getView(R.id.iv_song_list), item.artist_pic)
        helper.setText(R.id.tv_des, "单曲数目：${item.music_num}   专辑数目：${item.album_num}")
    }
}
