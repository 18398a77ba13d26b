/*
 * Holds one song list search entry: id, img, name and Int musicNum.
 */
package cn.zenrevik.boom.http.bean.songlist

data class SearchSongListResult(
    val id: String,
    val img: String,
    val musicNum: Int,
    val name: String
)
