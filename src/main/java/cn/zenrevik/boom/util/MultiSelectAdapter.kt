/*
 * Adds a selection mode to a BaseQuickAdapter. Outside that mode, clicks and long clicks go to
 * selectionListener; inside it, clicks toggle items in a selected set whose checkboxes convert
 * reflects. Subclasses that override convert need to call it to keep the checkbox in step.
 */
package cn.zenrevik.boom.util

import android.view.View
import android.widget.CheckBox
import cn.zenrevik.boom.R
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

abstract class MultiSelectAdapter<T, K: BaseViewHolder>(layoutResId: Int, list: List<T>?):
    BaseQuickAdapter<T, K>(layoutResId, list)  {

    /**
     * Membership uses the items' equals and hashCode, so equal items share one selection state.
     */
    private val selectedItems = hashSetOf<T>()

    var selectionListener: SelectionListener? = null

    /**
     * Every assignment, even of the same value, clears the selection and rebinds all rows before
     * it notifies the listener.
     */
    var selectMode: Boolean = false
        set(value) {
            field = value
            selectedItems.clear()
            notifyDataSetChanged()
            if (value) {
                selectionListener?.onSelectModeEnabled()
            } else {
                selectionListener?.onSelectModeDisabled()
            }
        }

    init {
        setOnItemClickListener { _, view, position ->
            if (selectMode) {
                toggleSelection(position)
            } else {
                selectionListener?.onItemClick(view, position)
            }
        }
        setOnItemChildClickListener { _, view, position ->
            selectionListener?.onItemChildClick(view, position)
        }
        setOnItemLongClickListener { _, view, position ->
            if (!selectMode) {
                selectionListener?.onItemLongClick(view, position)
            }
            // Returning true consumes the long click even in select mode, where nothing else
            // happens.
            true
        }
    }

    /**
     * Returns the backing set itself, so later toggles show through it.
     */
    fun getSelectedItems(): Set<T> {
        return selectedItems
    }

    fun joinSelectedItems(): String {
        if (selectedItems.size == 0) {
            return ""
        }
        val builder = StringBuilder()
        // Items are joined by toString in hash-set order; for example, a and b give "a,b," and the
        // trailing comma is then dropped.
        selectedItems.forEach {
            builder.append(it).append(",")
        }
        builder.deleteCharAt(builder.length - 1)
        return builder.toString()
    }

    private fun toggleSelection(position: Int) {
        val item = getItem(position)!!
        if (selectedItems.contains(item)) {
            selectedItems.remove(item)
            selectionListener?.onItemDeselected(position, selectedItems.size)
        } else {
            selectedItems.add(item)
            selectionListener?.onItemSelected(position, selectedItems.size)
        }
        // Adapter positions count header views, so the header count is added; with one header,
        // item 0 refreshes position 1.
        notifyItemChanged(position + headerLayoutCount)
    }

    fun selectAll() {
        for (i in 0 until mData.size) {
            val item = getItem(i)!!
            selectedItems.add(item)
        }
        notifyDataSetChanged()
    }

    fun clearSelection() {
        selectedItems.clear()
        notifyDataSetChanged()
    }

    fun removeSelected() {
        mData.removeAll(selectedItems)
        selectedItems.clear()
        notifyDataSetChanged()
    }

    override fun convert(helper: K, item: T) {
        helper.setGone(R.id.radio_btn, selectMode)
        val radioBtn = helper.getView<CheckBox>(R.id.radio_btn)
        radioBtn.isChecked = selectedItems.contains(item)
    }

}
