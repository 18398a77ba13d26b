/*
 * Renders each card in a feed list: the author's avatar, name and relative time, the like and
 * comment counts, a follow button, tag-aware text, an image grid and the first playlist entry.
 * convert hands each item to bindCardDetail, which fills the row and calls setupImageList for the
 * nested grid. Taps on the music area, comment count, like button and avatar are only registered
 * as child clicks for the host's item-child listener, while image taps go out through
 * imageClickListener.
 */
package cn.zenrevik.boom.ui.square.adapter

import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.zenrevik.boom.R
import cn.zenrevik.boom.http.bean.card.CardDetail
import cn.zenrevik.boom.http.bean.card.CardPersonalImage
import cn.zenrevik.boom.ui.widget.FocusButton
import cn.zenrevik.boom.ui.widget.GridSpacingItemDecoration
import cn.zenrevik.common.image.ImageLoader2
import com.blankj.utilcode.util.SizeUtils
import com.blankj.utilcode.util.TimeUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.koudai.styletextview.RichTextView
import com.rey.material.widget.CheckedTextView

class TopicAdapter(list: List<CardDetail>?) :
    BaseQuickAdapter<CardDetail, BaseViewHolder>(R.layout.music_square_item_card, list) {

    /**
     * Set by the host; it receives the card's full image list, the grid's image views found at tap
     * time, and the tapped index.
     */
    var imageClickListener: ((List<CardPersonalImage>, List<ImageView>, Int) -> Unit)? = null

    override fun convert(helper: BaseViewHolder, item: CardDetail) {
        bindCardDetail(helper, item)
    }

    protected open fun bindCardDetail(helper: BaseViewHolder, cardDetail: CardDetail) {
        val ivAvatar = helper.getView<ImageView>(R.id.iv_card_avatar)
        ImageLoader2.loadAvatar(ivAvatar, cardDetail.user.head)
        helper.setText(R.id.tv_card_name, cardDetail.user.name.toString())
        // The card time is in seconds and is scaled to milliseconds, so 90 becomes 90000 before
        // the friendly span is worked out.
        helper.setText(R.id.tv_card_time, TimeUtils.getFriendlyTimeSpanByNow(cardDetail.time * 1000L))
        helper.setText(R.id.tv_card_comment_count, cardDetail.commentCount)

        helper.setText(R.id.btn_collect, cardDetail.likeCount.toString())
        val tvLikeCount = helper.getView<CheckedTextView>(R.id.btn_collect)
        tvLikeCount.isChecked = cardDetail.isLike

        val tvFollow = helper.getView<FocusButton>(R.id.tv_card_focus)
        tvFollow.setMUid(cardDetail.user.uid)
        tvFollow.setRelationship(cardDetail.user.relationship)

        // setGone takes a visibility flag, so the text view shows only when intro has content and
        // is gone otherwise.
        helper.setGone(R.id.tv_card_content, !cardDetail.intro.isNullOrEmpty())
        val tvContent = helper.getView<RichTextView>(R.id.tv_card_content)
        tvContent.setContentText(cardDetail.intro)
        // The style is added, then applied, and then the text is shown; the tag listener routes
        // topic taps to the event bus.
        tvContent.addRichTextStyle(RichTextStyle())
        tvContent.setRichTextStyle()
        tvContent.showText()
        tvContent.setOnTagContentClickListenter(TopicTagClickListener)

        setupImageList(cardDetail, helper)

        val ivMusicLogo = helper.getView<ImageView>(R.id.iv_playlist_logo)
        // Only the first playlist entry is shown; a null or empty playlist gives null cover, name
        // and artist rather than a crash.
        ImageLoader2.loadCover(ivMusicLogo, cardDetail.playlist?.firstOrNull()?.albumPic)
        helper.setText(R.id.tv_playlist_name, cardDetail.playlist?.firstOrNull()?.name)
        helper.setText(R.id.tv_playlist_artist, cardDetail.playlist?.firstOrNull()?.artist)
        helper.addOnClickListener(R.id.music_layout)
        helper.addOnClickListener(R.id.tv_card_comment_count)
        helper.addOnClickListener(R.id.btn_collect)
        helper.addOnClickListener(R.id.iv_card_avatar)
    }

    private fun setupImageList(detail: CardDetail, holder: BaseViewHolder) {
        val images = detail.img
        val rvImageList = holder.getView<RecyclerView>(R.id.rv_image)
        // Rows are recycled, so the grid has to be hidden explicitly for a card with no images
        // rather than keep the previous card's grid.
        if (images.isNullOrEmpty()) {
            rvImageList.visibility = View.GONE
            return
        }
        rvImageList.visibility = View.VISIBLE
        val adapter = CardProvider.ImageAdapter(images!!).apply {
            bindToRecyclerView(rvImageList)
        }
        // A single image gets a two-column grid, so it spans half the width; two or more images
        // use three columns.
        rvImageList.layoutManager =
            if (images?.count() == 1) GridLayoutManager(mContext, 2) else GridLayoutManager(
                mContext,
                3
            )
        rvImageList.adapter = adapter
        // Removing the old decoration before adding a new one keeps a recycled RecyclerView from
        // stacking spacing decorations on every bind.
        if (rvImageList.itemDecorationCount > 0) {
            rvImageList.removeItemDecorationAt(0)
        }
        rvImageList.addItemDecoration(GridSpacingItemDecoration(SizeUtils.dp2px(5f), 0))

        // Captured so the click callback reports this card's own images.
        val imagePosition = images
        adapter.setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>, view: View, position: Int) {
                // Collects the grid's image views, skipping positions that give no ImageView, and
                // hands them to the host together with the tapped position.
                val imagesFrom = arrayListOf<ImageView>()
                (0..adapter.data.count()).forEach { index ->
                    val itemView = adapter.getViewByPosition(index, R.id.iv_card_image)
                    if (itemView is ImageView) {
                        imagesFrom.add(itemView)
                    }
                }
                imageClickListener?.invoke(imagePosition, imagesFrom, position)
            }
        })
    }
}
