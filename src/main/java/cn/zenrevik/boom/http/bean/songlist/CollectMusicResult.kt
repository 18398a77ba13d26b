/*
 * Holds three Int counts (failNum, succNum, musicNum); nothing here relates them.
 */
package cn.zenrevik.boom.http.bean.songlist

data class CollectMusicResult(
        val failNum: Int,
        val succNum: Int,
        val musicNum: Int
)
