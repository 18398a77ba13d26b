/*
 * Holds a rank list's name, icon, background image, info, update hint and Music tracks.
 */
package cn.zenrevik.boom.http.bean.songlist

import cn.zenrevik.player.bean.Music

data class RankListDetail(
    val bg_img: String,
    val icon: String,
    val info: String,
    val musicList: List<Music>,
    val name: String,
    val update_hint: String
)
