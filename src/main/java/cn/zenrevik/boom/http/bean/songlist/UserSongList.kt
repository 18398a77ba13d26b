/*
 * Every property has a default, so a song list can be built with no arguments; getItemType is
 * fixed at 1, and musicIds is the only property that may be null.
 */
package cn.zenrevik.boom.http.bean.songlist

import com.chad.library.adapter.base.entity.MultiItemEntity

/**
 * A song list on a user's page (one they created or collected): its cover, name, song count and
 * the song ids joined by commas. It is row type 1 of the song list page.
 */
class UserSongList(
        val id: String = "",
        val name: String = "",
        val img: String = "",
        val num: Int = 0,
        val musicIds: String? = null
) : MultiItemEntity {
    override fun getItemType(): Int = 1
}
