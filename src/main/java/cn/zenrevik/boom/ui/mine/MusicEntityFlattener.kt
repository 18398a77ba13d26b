/*
 * Emits each LocalMusicEntity of a list, in order, as an Observable for flatMap; an empty list
 * just completes.
 */
package cn.zenrevik.boom.ui.mine

import cn.zenrevik.player.database.entity.LocalMusicEntity
import io.reactivex.Observable
import io.reactivex.functions.Function

object MusicEntityFlattener : Function<MutableList<LocalMusicEntity>, Observable<LocalMusicEntity>> {
    override fun apply(t: MutableList<LocalMusicEntity>): Observable<LocalMusicEntity> {
        return Observable.fromIterable(t)
    }
}
