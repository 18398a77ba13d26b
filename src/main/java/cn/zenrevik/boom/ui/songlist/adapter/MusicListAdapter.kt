/*
 * Renders a song row with its number, title, artist and a download mark, and hides the number and
 * more button while multi-select is on. Rows are bound through the open bindSongItem, so
 * subclasses can call super and then restyle the row.
 */
package cn.zenrevik.boom.ui.songlist.adapter

import android.graphics.Typeface
import android.widget.TextView
import cn.zenrevik.boom.R
import cn.zenrevik.boom.util.MultiSelectAdapter
import cn.zenrevik.boom.util.MusicStateUtils
import cn.zenrevik.common.app.App
import cn.zenrevik.common.view.TextViewUtils
import cn.zenrevik.player.bean.Music
import cn.zenrevik.player.modulemgr.ModuleManager
import com.chad.library.adapter.base.BaseViewHolder

open class MusicListAdapter(layout: Int, data: MutableList<Music>?) : MultiSelectAdapter<Music, BaseViewHolder>(layout, data) {

    constructor(data: MutableList<Music>?) : this(R.layout.item_song_list_music, data)

    /**
     * Loaded from assets once per adapter instance and reused for every row's number.
     */
    private val typeface: Typeface = Typeface.createFromAsset(App.getInstance().resources.assets, "Futura-Bold.ttf")
    override fun convert(helper: BaseViewHolder, item: Music) {
        bindSongItem(helper, item)
    }

    protected open fun bindSongItem(helper: BaseViewHolder, item: Music) {
        // Runs the multi-select base binding before the song fields are filled in.
        super.convert(helper, item)
        val position = helper.getView<TextView>(R.id.tv_position)
        position.typeface = typeface
        // The shown number is the raw layout position, so the row at position 3 shows "3".
        position.text = helper.layoutPosition.toString()

        // setGone shows the view when its flag is true, so these are visible only while selectMode
        // is false.
        helper.setGone(R.id.tv_position, !selectMode)
        helper.setGone(R.id.iv_content_more, !selectMode)

        helper.setText(R.id.tv_song_name, item.name)
        helper.addOnClickListener(R.id.iv_content_more)
        helper.getView<TextView>(R.id.tv_song_name).setTextColor(MusicStateUtils.getCopyRightColor(item))
        position.setTextColor(MusicStateUtils.getCopyRightColor(item))
        val artist = helper.getView<TextView>(R.id.tv_artist_name)
        artist.text = item.artist
        // Both branches set the drawable, so a recycled row is rewritten and does not keep a mark
        // from the song it showed before.
        if (ModuleManager.getDownloadModule().isDownloaded(item)) {
            TextViewUtils.setLeftDrawable(artist, R.drawable.icon_music_downed)
        } else {
            TextViewUtils.setLeftDrawable(artist, 0)
        }
    }
}
