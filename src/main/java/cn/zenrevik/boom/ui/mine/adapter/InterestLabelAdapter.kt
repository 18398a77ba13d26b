/*
 * Shows interest labels grouped under titles and keeps the chosen label ids in selectedIds, which
 * outlives rebinding and sets each label's checkmark. For a logged-in user setNewData seeds the
 * selection from items marked chosen; for a guest setSelectedIdsString restores it from a
 * comma-joined string. toggleSelection flips one label and getSelectedIdsString joins the ids
 * back.
 */
package cn.zenrevik.boom.ui.mine.adapter

import android.widget.ImageView
import cn.zenrevik.boom.R
import cn.zenrevik.boom.manager.UserInfoManager
import cn.zenrevik.common.image.ImageLoader2
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.rey.material.widget.CheckedImageView

class InterestLabelAdapter(data: MutableList<InterestLabelItem>?) : BaseMultiItemQuickAdapter<InterestLabelItem, BaseViewHolder>(data) {

  private val selectedIds = mutableListOf<String>()

  init {
    addItemType(InterestLabelItem.TYPE_LABEL, R.layout.interest_label_item)
    addItemType(InterestLabelItem.TYPE_TITLE, R.layout.interest_label_item_title)
  }

  override fun convert(helper: BaseViewHolder, item: InterestLabelItem) {
    bindItem(helper, item)
  }

  protected fun bindItem(helper: BaseViewHolder, item: InterestLabelItem) {
    when (getItemViewType(helper.adapterPosition)) {
      InterestLabelItem.TYPE_LABEL -> {
        val imgLabel = helper.getView<ImageView>(R.id.iv_label)
        ImageLoader2.loadRoundImage(imgLabel, item.bean?.cover)
        helper.setText(R.id.tv_label, item.bean.name)
        val imgSelect = helper.getView<CheckedImageView>(R.id.iv_select)
        // The checkmark comes from selectedIds, not from the item, so toggles survive scrolling.
        imgSelect.isChecked = selectedIds.contains(item.bean.id)
      }
      InterestLabelItem.TYPE_TITLE -> {
        helper.setText(R.id.tv_title, item.title)
      }
    }
  }

  override fun setNewData(data: MutableList<InterestLabelItem>?) {
    val manager = UserInfoManager.getInstance()
    if (manager.isLoggedIn()) {
      // A guest's selection is kept across new data; only a logged-in user's is rebuilt.
      selectedIds.clear()
      data?.forEach {
        if (it.bean?.isChoose == "1") { // 已选择的标签
          selectedIds.add(it.bean.id)
        }
      }
    }
    super.setNewData(data)
  }

  fun toggleSelection(position: Int) {
    // Toggling the same label twice restores the original selection, and notifyItemChanged rebinds
    // just that row.
    if (selectedIds.contains(getItem(position)?.bean?.id)) {
      selectedIds.remove(getItem(position)?.bean?.id)
    } else {
      selectedIds.add(getItem(position)!!.bean.id)
    }
    notifyItemChanged(position)
  }

  fun getSelectedIdsString(): String {
    if (selectedIds.size == 0) return ""
    val builder = StringBuilder()
    selectedIds.forEach {
      builder.append(it).append(",")
    }
    // For ids "3" and "7" the builder holds "3,7," and dropping the last comma gives "3,7"; the
    // empty check above avoids deleting from an empty builder.
    return builder.deleteCharAt(builder.length - 1).toString()
  }

  fun setSelectedIdsString(value: String?) {
    // Null or empty input leaves the current selection untouched.
    if (value.isNullOrEmpty()) return
    selectedIds.clear()
    val manager = UserInfoManager.getInstance()
    // A logged-in user ends with an empty selection until setNewData refills it; no rows are
    // refreshed here, so checkmarks change on the next bind.
    if (!manager.isLoggedIn()) {
      value?.split(",")?.forEach {
        selectedIds.add(it)
      }
    }
  }
}
