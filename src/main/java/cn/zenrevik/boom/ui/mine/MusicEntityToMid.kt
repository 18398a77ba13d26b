/*
 * Maps a LocalMusicEntity to the mid of its converted music object, as text for the import
 * request.
 */
package cn.zenrevik.boom.ui.mine

import cn.zenrevik.player.database.entity.EntityConvert
import cn.zenrevik.player.database.entity.LocalMusicEntity
import io.reactivex.functions.Function

object MusicEntityToMid : Function<LocalMusicEntity, String> {
    override fun apply(t: LocalMusicEntity): String {
        return EntityConvert.convertToMusic(t).mid.toString()
    }
}
