/*
 * Song list tag; color holds hex digits without the leading #.
 */
package cn.zenrevik.boom.http.bean.find

data class SongListTagBean(
        val id: String,
        val name: String,
        val color: String
)
