/*
 * Song list item inside the list parsed for square type 8.
 */
package cn.zenrevik.boom.http.bean.find

data class SquareSongList(
        val id: String,
        val img: String,
        val name: String
)
