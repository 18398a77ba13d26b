/*
 * Binds a user's activity feed with card, text and unknown layouts chosen by DynamicEntity type.
 * Card rows show a rich-text intro whose tag clicks are posted on EventBus as CardTopicClickEvent,
 * the first playlist song with a play toggle checked from the player, comment and like counts, and
 * a nested image grid. Image taps go to an externally set callback with the image list, the image
 * views found and the tapped index. Unknown rows get no binding.
 */
package cn.zenrevik.boom.ui.mine.adapter

import android.view.View
import android.widget.ImageView
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import cn.zenrevik.boom.R
import cn.zenrevik.boom.event.CardTopicClickEvent
import cn.zenrevik.boom.http.bean.card.CardDetail
import cn.zenrevik.boom.http.bean.card.CardPersonalImage
import cn.zenrevik.boom.http.bean.user.DynamicEntity
import cn.zenrevik.boom.http.bean.user.DynamicText
import cn.zenrevik.boom.ui.square.adapter.CardProvider
import cn.zenrevik.boom.ui.square.adapter.RichTextStyle
import cn.zenrevik.boom.ui.widget.GridSpacingItemDecoration
import cn.zenrevik.common.image.ImageLoader2
import cn.zenrevik.player.modulemgr.ModuleManager
import com.blankj.utilcode.util.SizeUtils
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.koudai.styletextview.RichTextView
import com.koudai.styletextview.BaseRichTextStyle.OnTagContentClickListenter
import com.rey.material.widget.CheckedImageView
import com.rey.material.widget.CheckedTextView
import org.greenrobot.eventbus.EventBus

class DynamicAdapter (data: MutableList<DynamicEntity>?) : BaseMultiItemQuickAdapter<DynamicEntity, BaseViewHolder>(data) {

  /**
   * Each type value is tied to its layout; items must report one of these three types.
   */
  init {
    addItemType(DynamicEntity.TYPE_CARD, R.layout.dynamic_card_item)
    addItemType(DynamicEntity.TYPE_TEXT, R.layout.dynamic_text_item)
    addItemType(DynamicEntity.TYPE_UNKNOW, R.layout.dynamic_un_know_item)
  }

  override fun convert(helper: BaseViewHolder, item: DynamicEntity) {
    bindDynamic(helper, item)
  }

  /**
   * Receives all images of the card, the image views currently bound in its grid, and the tapped
   * position; while null, image taps do nothing.
   */
  private var imageClickCallback: ((data: List<CardPersonalImage>, views: List<ImageView>, index: Int) -> Unit)? = null

  fun getImageClickCallback() = imageClickCallback

  fun setImageClickCallback(callback: ((data: List<CardPersonalImage>, views: List<ImageView>, index: Int) -> Unit)?) {
    this.imageClickCallback = callback
  }

  protected fun bindDynamic(helper: BaseViewHolder, item: DynamicEntity) {
    // Type 1 selects the first label; any other type selects the second.
    val text = if (item.type == 1) "推荐了单曲" else "产生了足迹"
    // The layout type is read from the position, so a TYPE_UNKNOW row matches no branch and stays
    // as inflated.
    when (getItemViewType(helper.adapterPosition)) {
      DynamicEntity.TYPE_CARD -> {
        // The cast assumes a card row always carries a CardDetail; anything else throws
        // ClassCastException.
        val card = item.formatItem as CardDetail

        helper.setText(R.id.tv_dynamic_time, item.time.toString())
        helper.setText(R.id.tv_dynamic_name, "${item.username}  $text")

        // 介绍
        val intro = card.intro
        val textGone = intro == null || intro.isEmpty()
        // setGone shows the content view when its flag is true, so a null or empty intro hides it.
        helper.setGone(R.id.tv_dynamic_content, !textGone)
        val textView = helper.getView(R.id.tv_dynamic_content) as RichTextView
        textView.setContentText(intro ?: "")
        textView.addRichTextStyle(RichTextStyle())
        textView.setRichTextStyle()
        textView.showText()
        textView.setOnTagContentClickListenter(TopicClickListener)

        card.let {
          bindImages(it, helper)
          // A null or empty playlist gives a null song.
          val song = card.playlist?.firstOrNull()
          ImageLoader2.loadMusicCover(helper.getView(R.id.iv_music_image), song?.albumPic)
          helper.setText(R.id.tv_music_name, song?.name)
          helper.setText(R.id.tv_music_artist, song?.artist)
          // The play button is checked only when the player reports this song, which may be null,
          // as playing.
          helper.getView<CheckedImageView>(R.id.btn_play).isChecked = ModuleManager.getPlayer().isPlaying(song)
          helper.setText(R.id.btn_comment, card.commentCount)
          helper.setText(R.id.btn_collect, card.likeCount)
          helper.getView<CheckedTextView>(R.id.btn_collect).isChecked = card.isLike
          // Registering these ids sends their clicks to the outer adapter's child-click listener.
          helper.addOnClickListener(R.id.cl_music_content_item)
          helper.addOnClickListener(R.id.btn_comment)
          helper.addOnClickListener(R.id.btn_play)
          helper.addOnClickListener(R.id.btn_collect)
        }
      }
      DynamicEntity.TYPE_TEXT -> {
        val dynamic = item.formatItem as DynamicText

        helper.setText(R.id.tv_dynamic_time, item.time.toString())
        helper.setText(R.id.tv_dynamic_name, "${item.username}  $text")
        helper.setText(R.id.tv_dynamic_content, dynamic.intro)
      }
    }
  }

  /**
   * 卡片图片
   */
  private fun bindImages(card: CardDetail, holder: BaseViewHolder) {
    val images = card.img
    val rvImages = holder.getView<RecyclerView>(R.id.rv_card_images)
    if (images == null || images.isEmpty()) {
      rvImages.visibility = View.GONE
    } else {
      rvImages.visibility = View.VISIBLE
      // A fresh image adapter is bound on every bind, so a recycled grid never shows another
      // card's images.
      val adapter = CardProvider.ImageAdapter(images)
      adapter.bindToRecyclerView(rvImages)
      // One image uses a 2-column grid; two or more use 3 columns.
      rvImages.layoutManager = if (images.size == 1) GridLayoutManager(mContext, 2) else GridLayoutManager(mContext, 3)
      rvImages.adapter = adapter
      // Only one spacing decoration is kept; without removing the old one, each rebind of a
      // recycled grid would add more spacing.
      if (rvImages.itemDecorationCount > 0) {
        rvImages.removeItemDecorationAt(0)
      }
      rvImages.addItemDecoration(GridSpacingItemDecoration(SizeUtils.dp2px(5f), 0))
      adapter.onItemClickListener = object : BaseQuickAdapter.OnItemClickListener {
        override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
          val views = mutableListOf<ImageView>()
          val range = 0..adapter.data.size
          range.forEach {
            // Positions with no bound ImageView give null and are skipped by the type check.
            val v = adapter.getViewByPosition(it, R.id.iv_card_image)
            if (v is ImageView) views.add(v)
          }
          getImageClickCallback()?.invoke(images, views, position)
        }
      }
    }
  }

  /**
   * One stateless listener is shared by every row; it ignores the tag type and posts only the tag
   * text.
   */
  private object TopicClickListener : OnTagContentClickListenter {
    override fun onClick(type: Int, content: String) {
      EventBus.getDefault().post(CardTopicClickEvent(content))
    }
  }
}
