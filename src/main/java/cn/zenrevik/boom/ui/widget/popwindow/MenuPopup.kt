/*
 * Shows a popup built from popup_menu whose rows list OptionItem titles with their icons. The init
 * block wires the content's RecyclerView to MenuAdapter. A row tap reports its position through
 * itemClickListener and then dismisses the popup.
 */
package cn.zenrevik.boom.ui.widget.popwindow

import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.zenrevik.boom.R
import cn.zenrevik.boom.ext.DrawableUtils
import cn.zenrevik.common.dialog.OptionItem
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import razerdp.basepopup.BasePopupWindow

class MenuPopup(context: Context, list: List<OptionItem>): BasePopupWindow(context) {

    private val menuAdapter = MenuAdapter(list)

    /**
     * Receives the tapped row's position within the list given to the constructor; when it is
     * null, a tap only dismisses.
     */
    var itemClickListener: ((Int) -> Unit)? = null

    init {
        // The list id comes from the cn.zenrevik.video resource package, not from this module's R.
        val recyclerView = findViewById(cn.zenrevik.video.R.id.recycler_view) as RecyclerView
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.adapter = menuAdapter
        menuAdapter.setOnItemClickListener { _, _, position ->
            itemClickListener?.invoke(position)
            // Dismissal comes after the callback, so the listener runs while the popup is still
            // showing.
            dismiss()
        }
    }

    override fun onCreateContentView(): View {
        return createPopupById(R.layout.popup_menu)
    }

    class MenuAdapter(menuItems: List<OptionItem>):
            BaseQuickAdapter<OptionItem, BaseViewHolder>(R.layout.popup_menu_item, menuItems) {

        override fun convert(holder: BaseViewHolder?, item: OptionItem) {
            bindItem(holder, item)
        }

        /**
         * A null holder leaves the row unbound, and the icon is set only once the text view has
         * been found.
         */
        open protected fun bindItem(holder: BaseViewHolder?, item: OptionItem) {
            val tvItem = holder?.getView<TextView>(R.id.tv_menu_item)
            tvItem?.text = item.title
            if (tvItem != null) {
                DrawableUtils.setDrawableLeft(tvItem, item.icon)
            }
        }

    }
}
