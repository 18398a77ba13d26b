/*
 * Binds collected-card items. A deleted card shows a fixed placeholder icon, fixed intro text in
 * grey and no type icon; otherwise the cover and intro are loaded in white. The name is blank for
 * personal cards, and the type icon is chosen by card type.
 */
package cn.zenrevik.boom.ui.mine.adapter

import android.graphics.Color
import android.widget.ImageView
import android.widget.TextView
import cn.zenrevik.boom.R
import cn.zenrevik.boom.http.bean.card.CardDetail
import cn.zenrevik.common.image.ImageLoader2
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class CollectCardAdapter(data: MutableList<CardDetail>?) : BaseQuickAdapter<CardDetail, BaseViewHolder>(R.layout.collect_card_item, data) {

  override fun convert(helper: BaseViewHolder?, item: CardDetail?) {
    bindCard(helper, item)
  }

  protected fun bindCard(helper: BaseViewHolder?, item: CardDetail?) {
    // A null holder or item leaves the row as it was.
    if (helper == null) return
    if (item == null) return

    if (item.isDeleted) {
      helper.getView<ImageView>(R.id.iv_card_image).setImageResource(R.drawable.card_collect_deleted_icon)
      helper.setText(R.id.tv_card_intro, "已被boom星球回收")
    } else {
      ImageLoader2.loadImage(helper.getView<ImageView>(R.id.iv_card_image), item.cover)
      helper.setText(R.id.tv_card_intro, item.introOrDefault)
    }
    // Grey text marks a deleted card; both branches set a color so a recycled row never keeps the
    // other state's color.
    helper.getView<TextView>(R.id.tv_card_intro).setTextColor(if (item.isDeleted) Color.parseColor("#9FA0C5") else Color.WHITE)

    // 名称，个人卡片不显示
    if (item.type == CardDetail.CARD_TYPE_PERSONAL)
      helper.setText(R.id.tv_card_name, "")
    else
      helper.setText(R.id.tv_card_name, item.name)

    // 类型
    helper.setVisible(R.id.iv_card_type, !item.isDeleted)
    // Unknown types map to resource 0, which leaves the type image empty.
    helper.setImageResource(R.id.iv_card_type, when (item.type) {
      CardDetail.CARD_TYPE_SONG_LIST -> R.drawable.card_type_song_list_icon
      CardDetail.CARD_TYPE_STYLE -> R.drawable.card_type_style_icon
      CardDetail.CARD_TYPE_ARTIST -> R.drawable.card_type_artist_icon
      CardDetail.CARD_TYPE_LABEL -> R.drawable.card_type_label_icon
      CardDetail.CARD_TYPE_PERSONAL -> R.drawable.card_type_personal_icon
      CardDetail.CARD_TYPE_VIDEO -> R.drawable.card_type_video_icon
      CardDetail.CARD_TYPE_RECOMMEND -> R.drawable.card_type_recommend_icon
      else -> 0
    })
  }
}
