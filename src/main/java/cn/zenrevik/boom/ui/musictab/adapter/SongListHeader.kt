/*
 * This row type never varies, so every instance is laid out as a group header, and only isExpanded
 * can change after creation.
 */
package cn.zenrevik.boom.ui.musictab.adapter

import com.chad.library.adapter.base.entity.MultiItemEntity

/**
 * The header above a group of song lists (row type 0): type 1 created lists, 2 collected lists,
 * any other type shows its own title; count is the number of lists, isExpanded whether the group
 * is open.
 */
class SongListHeader(val type: Int, val title: String?, val count: Int, var isExpanded: Boolean) : MultiItemEntity {
    override fun getItemType(): Int = 0
}
