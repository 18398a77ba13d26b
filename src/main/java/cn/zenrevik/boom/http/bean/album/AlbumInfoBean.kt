/*
 * Holds one album or new-music entry, whose kind is set by TYPE_NEW_MUSIC or TYPE_ALBUM, and turns
 * its stored colour text and optional genre into display-ready values.
 */
package cn.zenrevik.boom.http.bean.album

import android.graphics.Color
import cn.zenrevik.boom.http.bean.find.SongListTagBean

/**
 * 最新音乐-数据类型
 */
const val TYPE_NEW_MUSIC = 1
/**
 * 新碟上架-数据类型
 */
const val TYPE_ALBUM = 2

class AlbumInfoBean(
        name: String,
        img: String,
        val type: Int,
        val albumid: String? = "",
        val albumname: String? = "",
        val albumpic: String? = "",
        val artistid: String? = "",//专辑艺人id
        val artist: String? = "",//专辑艺人
        val company: String = "",//唱片公司
        val releasedate: String? = "",//出版时间
        val genre: SongListTagBean? = null, //流派
        val layer_color: String? = null //背景色
) {

    /**
     * 是否是最新音乐数据集
     */
    fun isNewMusicList() = type == TYPE_NEW_MUSIC

    /**
     * 专辑信息背景色
     */
    fun getLayerColor(): Int {
        var color = 0
        if (layer_color?.isNotEmpty() == true) {
            try {
                // Prepends '#', so the stored text is read without it, e.g. "FF0000" gives opaque
                // red; malformed text throws and leaves color at 0.
                color = Color.parseColor("#" + layer_color)
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
        // Returns 0, fully transparent, for null, empty or unparsable input.
        return color
    }

    /**
     * 是否存在流派
     */
    fun hasGenre(): Boolean {
        return null != genre
    }

    fun getGenreName(): String {
        // Empty string when genre is null, consistent with hasGenre() returning false.
        return genre?.name ?: ""
    }
}
