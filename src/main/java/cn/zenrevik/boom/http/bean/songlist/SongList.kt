package cn.zenrevik.boom.http.bean.songlist

import android.graphics.Color

data class SongList(
        val id: String,
        val img: String,
        val layer_color: String,
        val name: String,
        val user_id: String,
        val user_name: String,
        val num: Int,
        val tagList: List<Tag>
) {
    // Color of the first tag, taken as a hex value without the leading '#'
    fun getFirstColor() = Color.parseColor("#${tagList.firstOrNull()?.color ?: ""}")
}
