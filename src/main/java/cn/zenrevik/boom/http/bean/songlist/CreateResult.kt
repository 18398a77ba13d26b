/*
 * Wraps one String id, so data-class equality compares only that id.
 */
package cn.zenrevik.boom.http.bean.songlist

data class CreateResult(val id: String)
