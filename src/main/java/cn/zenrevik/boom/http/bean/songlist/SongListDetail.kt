/*
 * Holds a song list's details, its tracks and its creator, with a collected check.
 */
package cn.zenrevik.boom.http.bean.songlist

import cn.zenrevik.player.bean.Music

data class SongListDetail(
    val created_at: String,
    val id: String,
    var img: String,
    val musicList: List<Music>,
    val name: String,
    val user_id: String,
    val user_name: String,
    val user_img: String,
    val is_collect: String
) {
    /**
     * True only when is_collect is exactly "1"; any other string counts as not collected.
     */
    fun isCollect (): Boolean = is_collect=="1"
}
