/*
 * Immutable holder for an album's ids, names, image strings, company, description and release
 * date, carrying its tracks both as Music objects and as a String.
 */
package cn.zenrevik.boom.http.bean.songlist

import cn.zenrevik.player.bean.Music

data class AlbumDetail(
        val albumid: String,
        val albumname: String,
        val albumpic: String,
        val artist: String,
        val artist_img: String,
        val artistid: String,
        val company: String,
        val desc: String,
        val musicList: List<Music>,
        val music_list: String,
        val releasedate: String
)
