/*
 * Binds album entries to rows of a list using BaseQuickAdapter. The library calls convert for each
 * visible row, and convert delegates to bindAlbum. bindAlbum fills in the name and artist, shows a
 * genre tag when the album has one, and loads the cover image.
 */
package cn.zenrevik.boom.ui.album.adapter

import android.widget.ImageView

import cn.zenrevik.boom.R
import cn.zenrevik.boom.http.bean.album.AlbumInfoBean
import cn.zenrevik.common.image.ImageLoader2

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class AlbumListAdapter(list: List<AlbumInfoBean>?) : BaseQuickAdapter<AlbumInfoBean, BaseViewHolder>(R.layout.item_find_new_album, list) {
    override fun convert(holder: BaseViewHolder?, item: AlbumInfoBean) {
        bindAlbum(holder, item)
    }

    /**
     * The holder is nullable, so each setter is a safe call and is skipped when there is no
     * holder.
     */
    protected fun bindAlbum(holder: BaseViewHolder?, item: AlbumInfoBean) {
        holder?.setText(R.id.item_new_album_name, item.albumname)
        holder?.setText(R.id.item_new_album_artist, item.artist)
        // Both branches set the tag's visibility because rows are recycled; without the else, a
        // previous album's tag would stay visible.
        if (item.hasGenre()) {
            holder?.setText(R.id.item_new_album_tag, "#" + item.getGenreName())
            holder?.setVisible(R.id.item_new_album_tag, true)
        } else {
            holder?.setVisible(R.id.item_new_album_tag, false)
        }
        ImageLoader2.loadCover(holder?.getView<ImageView>(R.id.item_new_ablum_icon), item.albumpic)
    }
}
