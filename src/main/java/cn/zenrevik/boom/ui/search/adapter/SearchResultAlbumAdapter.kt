/*
 * Binds album search results into the shared song-list item layout: the album name, a rounded
 * cover with a 4f corner radius and a square placeholder, and a description that joins the artist
 * name and the pub field with a space.
 */
package cn.zenrevik.boom.ui.search.adapter

import cn.zenrevik.boom.R
import cn.zenrevik.boom.http.bean.music.SearchAlbumBean
import cn.zenrevik.common.image.ImageLoader2

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class SearchResultAlbumAdapter(albumList: MutableList<SearchAlbumBean>?) : BaseQuickAdapter<SearchAlbumBean, BaseViewHolder>(R.layout.search_result_song_list_item, albumList) {

    override fun convert(helper: BaseViewHolder, item: SearchAlbumBean) {
        bindItem(helper, item)
    }

    private fun bindItem(helper: BaseViewHolder, item: SearchAlbumBean) {
        helper.setText(R.id.tv_name, item.album_name)
        ImageLoader2.loadRounded(helper.getView(R.id.iv_song_list), item.pic, R.drawable.image_placeholder_square, 4f)
        helper.setText(R.id.tv_des, item.artist_name + " " + item.pub)
    }
}
