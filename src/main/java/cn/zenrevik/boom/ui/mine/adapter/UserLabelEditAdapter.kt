/*
 * Binds the label editor list of editable labels, section titles, hot labels and an add entry.
 * editMode controls the delete icon on every editable label, so switching it redraws the whole
 * list.
 */
package cn.zenrevik.boom.ui.mine.adapter

import cn.zenrevik.boom.R
import cn.zenrevik.boom.http.bean.user.UserLabel
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class UserLabelEditAdapter(data: MutableList<UserLabel>?) : BaseMultiItemQuickAdapter<UserLabel, BaseViewHolder>(data) {

  private var editMode: Boolean = false

  init {
    addItemType(UserLabel.TYPE_EDIT_LABEL, R.layout.user_label_edit_item)
    addItemType(UserLabel.TYPE_EDIT_TITLE, R.layout.user_label_edit_title_item)
    addItemType(UserLabel.TYPE_EDIT_HOT, R.layout.user_label_edit_hot_item)
    addItemType(UserLabel.TYPE_EDIT_ADD, R.layout.user_label_edit_add)
  }

  override fun convert(helper: BaseViewHolder, item: UserLabel) {
    bindEditItem(helper, item)
  }

  fun setEditMode(editMode: Boolean) {
    this.editMode = editMode
    // Every editable label's delete icon depends on the mode, so all rows are rebound.
    notifyDataSetChanged()
  }

  protected fun bindEditItem(helper: BaseViewHolder, item: UserLabel) {
    when (getItemViewType(helper.adapterPosition)) {
      UserLabel.TYPE_EDIT_LABEL -> {
        helper.setText(R.id.tv_tag, item.name)
        // The delete icon is visible only in edit mode and gone otherwise.
        helper.setGone(R.id.iv_delete, editMode)
        // The click is always registered for the outer adapter's child-click listener, but a gone
        // icon cannot be tapped.
        helper.addOnClickListener(R.id.iv_delete)
      }
      // Title and add rows take nothing from the item.
      UserLabel.TYPE_EDIT_TITLE -> {
      }
      UserLabel.TYPE_EDIT_HOT -> {
        helper.setText(R.id.tv_tag, item.name)
      }
    }
  }
}
