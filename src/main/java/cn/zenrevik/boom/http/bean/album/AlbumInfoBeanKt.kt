@file:JvmName("AlbumInfoBeanKt")

package cn.zenrevik.boom.http.bean.album

/**
 * 最新音乐-数据类型
 */
const val TYPE_NEW_MUSIC = 1
/**
 * 新碟上架-数据类型
 */
const val TYPE_ALBUM = 2
