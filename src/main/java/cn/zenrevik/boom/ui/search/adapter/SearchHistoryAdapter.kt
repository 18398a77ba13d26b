/*
 * Keeps a recent-search list, newest first. addHistory moves a repeated key to the front instead
 * of adding it twice, and clearHistory drops the whole list.
 */
package cn.zenrevik.boom.ui.search.adapter

import cn.zenrevik.boom.R

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class SearchHistoryAdapter(layoutResId: Int, data: MutableList<String>?) : BaseQuickAdapter<String, BaseViewHolder>(layoutResId, data) {

    override fun convert(helper: BaseViewHolder, item: String) {
        bindItem(helper, item)
    }

    private fun bindItem(helper: BaseViewHolder, item: String) {
        helper.setText(R.id.item_search_music_history_title, item)
    }

    fun clearHistory() {
        if (data != null) {
            setNewData(null)
        }
    }

    /**
     * For example, with 6 entries and a new key, the last entry is removed and then the key is
     * added at index 0, so the list caps at 6 entries. A duplicate is removed first, so it moves
     * to the top.
     */
    fun addHistory(searchKey: String) {
        if (data == null) {
            val history = mutableListOf<String>()
            history.add(searchKey)
            setNewData(history)
        } else {
            if (data!!.contains(searchKey)) {
                remove(data!!.indexOf(searchKey))
            }
            if (data!!.size > 5) {
                remove(data!!.size - 1)
            }
            addData(0, searchKey)
        }
    }
}
