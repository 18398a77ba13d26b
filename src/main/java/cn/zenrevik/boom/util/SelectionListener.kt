package cn.zenrevik.boom.util

import android.view.View

/**
 * What a [MultiSelectAdapter] reports: mode changes, plain clicks outside select mode and the
 * selection count after each toggle.
 */
interface SelectionListener {
    fun onSelectModeEnabled()
    fun onSelectModeDisabled()
    fun onItemClick(view: View, position: Int)
    fun onItemChildClick(view: View, position: Int)
    fun onItemLongClick(view: View, position: Int)
    fun onItemSelected(position: Int, selectedCount: Int)
    fun onItemDeselected(position: Int, selectedCount: Int)
}
