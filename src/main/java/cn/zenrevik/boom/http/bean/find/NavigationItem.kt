/*
 * Navigation entry with a display name and an id matching these constants.
 */
package cn.zenrevik.boom.http.bean.find

//1=专辑，2=音乐榜，3=歌单，5=今日新歌
const val TYPE_ID_ALL_ALBUM = 1
const val TYPE_ID_RANK_LIST = 2
const val TYPE_ID_ALL_SONG_LIST = 3
const val TYPE_ID_NEW_MUSIC = 5

data class NavigationItem(val name: String, val id: Int)
