/*
 * Music recommendation block parsed from a square entry of type 5.
 */
package cn.zenrevik.boom.http.bean.find

import cn.zenrevik.player.bean.Music

data class SquareMusicRecommend(
        val musicList: List<Music>,
        val name: String,
        val info: String,
        val pic: String
)
