/*
 * Binds recommended playlists as numbered rows with a rounded cover, a title and up to two
 * coloured "#tag" chips. The chips are built in code and rebuilt on every bind.
 */
package cn.zenrevik.boom.ui.songlist.adapter

import android.graphics.Color
import android.widget.LinearLayout
import android.widget.TextView
import cn.zenrevik.boom.R
import cn.zenrevik.boom.http.bean.songlist.SongList
import cn.zenrevik.boom.http.bean.songlist.Tag
import cn.zenrevik.boom.util.DrawableTintUtils
import cn.zenrevik.common.app.App
import cn.zenrevik.common.image.ImageLoader2
import com.blankj.utilcode.util.SizeUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class RecommendSongListAdapter(data: MutableList<SongList>?) : BaseQuickAdapter<SongList, BaseViewHolder>(R.layout.recommend_song_list_item, data) {

    override fun convert(helper: BaseViewHolder, item: SongList) {
        bindSongList(helper, item)
    }

    /**
     * A null helper skips the whole binding. A null list still runs, with a null image, a null
     * title and no tags.
     */
    protected fun bindSongList(helper: BaseViewHolder?, list: SongList?) {
        if (helper != null) {
            val resource = R.drawable.image_placeholder_square_round
            ImageLoader2.loadImage(helper.getView(R.id.songListImage), list?.img, resource, 15f)
            helper.setText(R.id.songListTitle, list?.name)
            val tvIndex = helper.getView<TextView>(R.id.tvIndex)
            // The number is one-based, so adapter position 0 shows "1".
            tvIndex.text = (helper.adapterPosition + 1).toString()
            // From adapter position 9, which shows "10" with two digits, the text shrinks from 29f
            // to 22f.
            tvIndex.textSize = if (helper.adapterPosition > 8) 22f else 29f

            val tagLayout = helper.getView<LinearLayout>(R.id.songListTagLayout)
            // Clears chips left from an earlier bind of a recycled row before new ones are added.
            tagLayout?.removeAllViews()
            list?.tagList?.forEachIndexed { index, element ->
                if (index <= 1) {
                    val tagView = createTagView(element)
                    tagLayout?.addView(tagView)
                }
            }
        }
    }

    /**
     * Builds one chip from the tag: 4dp side margins, 8dp by 3dp padding, the tag style and a
     * rounded background tinted with the tag colour.
     */
    private fun createTagView(tag: Tag): TextView {
        val params = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        params.leftMargin = SizeUtils.dp2px( 4f)
        params.rightMargin = SizeUtils.dp2px( 4f)
        val textView = TextView(App.getInstance())
        textView.layoutParams = params
        textView.setTextAppearance(App.getInstance(), R.style.TagTextStyle)
        textView.setBackgroundResource(R.drawable.text_rounded_placeholder)
        textView.setPadding(SizeUtils.dp2px( 8f), SizeUtils.dp2px( 3f),
                SizeUtils.dp2px( 8f), SizeUtils.dp2px( 3f))
        textView.text = "#" + tag.name
        // tag.color must be hex digits without a leading '#'; otherwise Color.parseColor throws
        // IllegalArgumentException and the bind fails.
        textView.background = DrawableTintUtils.tint(textView.background, Color.parseColor("#" + tag.color))
        return textView
    }
}
