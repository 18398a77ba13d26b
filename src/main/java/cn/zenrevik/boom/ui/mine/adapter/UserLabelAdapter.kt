/*
 * Shows a user's labels as tags with a randomly colored oval, followed by an add entry whose
 * layout needs no data.
 */
package cn.zenrevik.boom.ui.mine.adapter

import android.content.res.ColorStateList
import android.graphics.Color
import android.widget.ImageView
import android.support.v4.view.ViewCompat
import cn.zenrevik.boom.R
import cn.zenrevik.boom.http.bean.user.UserLabel
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import kotlin.random.Random

class UserLabelAdapter(data: MutableList<UserLabel>?) : BaseMultiItemQuickAdapter<UserLabel, BaseViewHolder>(data) {

  // 标签颜色集合
  private val tagColors = listOf(Color.parseColor("#78BCFF"), Color.parseColor("#FFDD78"), Color.parseColor("#D566DC"))

  init {
    addItemType(UserLabel.TYPE_LABEL, R.layout.user_label_item)
    addItemType(UserLabel.TYPE_ADD, R.layout.user_label_item_add)
  }

  override fun convert(helper: BaseViewHolder, item: UserLabel) {
    bindLabel(helper, item)
  }

  protected fun bindLabel(helper: BaseViewHolder, item: UserLabel) {
    when (getItemViewType(helper.adapterPosition)) {
      UserLabel.TYPE_LABEL -> {
        val ivOval = helper.getView<ImageView>(R.id.iv_oval)
        // The tag marks an oval already colored, so a recycled view keeps its first color; the
        // color stays with the view, not the label.
        if (ivOval.tag != true) {
          // nextInt(3) yields 0 to 2, one index per entry of tagColors.
          val targetColor = Random.nextInt(3)
          ViewCompat.setBackgroundTintList(ivOval, ColorStateList.valueOf(tagColors[targetColor]))
          ivOval.tag = true
        }
        helper.setText(R.id.tv_tag, item.name)
      }
      // The add entry is a static layout with nothing to bind.
      UserLabel.TYPE_ADD -> {

      }
    }
  }
}
