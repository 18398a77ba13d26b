/*
 * Carries an album picture URL-or-text for the item identified by mId, both fields mutable.
 */
package cn.zenrevik.boom.event

data class GetMusicAlbumPicEvent(var mId: String, var albumPic: String)
