/*
 * Binds "card" items of the music square feed: the author, the time, counts, follow and like
 * state, rich intro text, a grid of images and the first song of the card's playlist with its play
 * state. bindImageGrid builds a fresh nested ImageAdapter for each bind. Image taps go to
 * onImageClickListener, and a finger lifted anywhere on the grid is forwarded as a click on the
 * whole card through musicSquareAdapter. Child-view clicks are registered with addOnClickListener,
 * so the owning adapter's child click listener handles them.
 */
package cn.zenrevik.boom.ui.square.adapter

import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.zenrevik.boom.R
import cn.zenrevik.boom.http.bean.card.CardDetail
import cn.zenrevik.boom.http.bean.card.CardPersonalImage
import cn.zenrevik.boom.http.bean.find.MusicSquareDetail
import cn.zenrevik.boom.manager.FollowManager
import cn.zenrevik.boom.ui.widget.FocusButton
import cn.zenrevik.boom.ui.widget.GridSpacingItemDecoration
import cn.zenrevik.common.image.ImageLoader2
import cn.zenrevik.player.modulemgr.ModuleManager
import com.blankj.utilcode.util.SizeUtils
import com.blankj.utilcode.util.TimeUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.provider.BaseItemProvider
import com.koudai.styletextview.RichTextView
import com.rey.material.widget.CheckedImageView
import com.rey.material.widget.CheckedTextView

class CardProvider : BaseItemProvider<MusicSquareDetail, BaseViewHolder>() {
    /**
     * Gets the card's full image list, the ImageViews collected from the grid and the tapped
     * index; while it is null, image taps do nothing.
     */
    var onImageClickListener: ((List<CardPersonalImage>, List<ImageView>, Int) -> Unit)? = null
    /**
     * Set by MusicSquareAdapter when it registers this provider; while it is null, grid touches
     * are not forwarded as card clicks.
     */
    var musicSquareAdapter: MusicSquareAdapter? = null

    /**
     * Items whose type is 11 are routed here, and MusicSquareAdapter.getCardProvider looks the
     * provider up by the same key.
     */
    override fun viewType(): Int = 11
    override fun layout(): Int = R.layout.music_square_item_card
    override fun convert(helper: BaseViewHolder, item: MusicSquareDetail, position: Int) {
        bindCard(helper, item, position)
    }

    fun bindCard(helper: BaseViewHolder, item: MusicSquareDetail, adapterPosition: Int) {
        // The cast assumes every type-11 item carries a CardDetail; any other content throws
        // ClassCastException.
        val detail = item.content as CardDetail

        val avatar = helper.getView<ImageView>(R.id.iv_avatar)
        ImageLoader2.loadAvatar(avatar, detail.user.head)
        helper.setText(R.id.tv_user_name, detail.user.name.toString())
        helper.setText(R.id.tv_card_time, TimeUtils.getFriendlyTimeSpanByNow(detail.time))
        helper.setText(R.id.tv_comment, detail.commentCount)
        helper.setText(R.id.btn_collect, detail.likeCount)
        val isFollow = FollowManager.getInstance().isFollowing(detail.user.uid)
        // The follow button shows only while FollowManager reports that the author is not
        // followed.
        helper.setGone(R.id.tv_follow, !isFollow)
        val ctLike = helper.getView<CheckedTextView>(R.id.btn_collect)
        ctLike.isChecked = detail.isLike



        val followBtn = helper.getView<FocusButton>(R.id.tv_follow)
        followBtn.mUid = detail.user.uid
        followBtn.relationship = detail.user.relationship

        val mUserIntro = helper.getView<RichTextView>(R.id.tv_card_content)

        if (detail.intro.isNullOrEmpty()) {
            mUserIntro.visibility = View.GONE
        } else {
            mUserIntro.visibility = View.VISIBLE
            mUserIntro.setContentText(detail.intro)
            mUserIntro.addRichTextStyle(RichTextStyle())
            mUserIntro.setRichTextStyle()
            mUserIntro.showText()
            mUserIntro.setOnTagContentClickListenter(TopicClickListener)
        }

        bindImageGrid(detail, helper, adapterPosition)

        // A null or empty playlist leaves song null and the row
        // shows empty fields.
        val song = (detail.playlist)?.firstOrNull()

        ImageLoader2.loadCover(helper.getView(R.id.iv_song_cover), song?.albumPic)
        helper.setText(R.id.tv_song_name, song?.name)
        helper.setText(R.id.tv_artist_name, song?.artist)
        var ciPlay = helper.getView<CheckedImageView>(R.id.iv_play)
        // The play toggle reflects the player's current state at bind time for the first song,
        // which may be null.
        ciPlay.isChecked = ModuleManager.getPlayerModule().isPlaying(song)
        helper.addOnClickListener(R.id.tv_like_more)
        helper.addOnClickListener(R.id.tv_comment)
        helper.addOnClickListener(R.id.btn_collect)
        helper.addOnClickListener(R.id.iv_card_image)
        helper.addOnClickListener(R.id.iv_play)
        helper.addOnClickListener(R.id.iv_avatar)

    }


    /**
     * Shows the grid only when the card has images. Each bind creates a new ImageAdapter, so no
     * state carries over between cards in recycled rows.
     */
    private fun bindImageGrid(detail: CardDetail, holder: BaseViewHolder, cardPosition: Int) {
        val images = detail.img
        val recyclerView = holder.getView<RecyclerView>(R.id.rv_image)
        if (images.isNullOrEmpty()) {
            recyclerView.visibility = View.GONE
        } else {
            recyclerView.visibility = View.VISIBLE
            val imageAdapter = ImageAdapter(images)
            imageAdapter.bindToRecyclerView(recyclerView)

            // Chooses the column count from the image count: 1, 2 or 4 images use 2 columns, so 4
            // images form a 2 by 2 square; any other count, such as 3 or 5, uses 3 columns.
            recyclerView.layoutManager = when (images!!.size) {
                1,2,4 -> GridLayoutManager(mContext,2)
                else -> {
                    GridLayoutManager(mContext,3)
                }
            }
            recyclerView.adapter = imageAdapter
            // Removes the spacing added by an earlier bind of this recycled view, so spacing does
            // not stack up.
            if(recyclerView.itemDecorationCount > 0) {
                recyclerView.removeItemDecorationAt(0)
            }
            recyclerView.addItemDecoration(GridSpacingItemDecoration(SizeUtils.dp2px(5f),0))
            imageAdapter.onItemClickListener = BaseQuickAdapter.OnItemClickListener { adapter, view, position ->
                val backView = arrayListOf<ImageView>()
                // Collects every grid cell that getViewByPosition currently returns as an
                // ImageView; other results are skipped, so the list can be shorter than the image
                // list.
                if (0 in 0..adapter.data.size) {
                    for (index in 0..adapter.data.size) {
                        val view = adapter.getViewByPosition(index, R.id.iv_card_image)
                        if (view is ImageView) {
                            backView.add(view)
                        }
                    }
                }
                onImageClickListener?.invoke(images, backView, position)
            }

            // A tap released on the image grid counts as a click on the whole card
            recyclerView.setOnTouchListener { v, event ->
               if(v?.id != 0){
                   if (event?.action == MotionEvent.ACTION_UP) {
                        musicSquareAdapter?.onItemClickListener?.onItemClick(musicSquareAdapter,   recyclerView ,cardPosition)
                   }
               }

                // Returning false leaves the touch unconsumed, so the grid still scrolls and its
                // image clicks still fire.
                false
            }
        }
    }


    /**
     * Shows each card image as a thumbnail with 3f corners inside the card's grid.
     */
    class ImageAdapter(list: MutableList<CardPersonalImage>?)
        : BaseQuickAdapter<CardPersonalImage, BaseViewHolder>(R.layout.personal_card_image_iem, list) {
        override fun convert(helper: BaseViewHolder, item: CardPersonalImage) {
            bindThumbnail(helper, item)
        }

        protected fun bindThumbnail(helper: BaseViewHolder, item: CardPersonalImage) {
            ImageLoader2.loadImage(helper.getView(R.id.iv_card_image), item.thumbnail, 3f)
        }
    }
}
