/*
 * Emits each ResourceEntity of a list, in list order, as a Flowable for flatMap; an empty list
 * just completes.
 */
package cn.zenrevik.boom.ui.mine

import cn.zenrevik.player.database.entity.ResourceEntity
import io.reactivex.Flowable
import io.reactivex.functions.Function

object KVEntityFlattener : Function<MutableList<ResourceEntity>, Flowable<ResourceEntity>> {
    override fun apply(t: MutableList<ResourceEntity>): Flowable<ResourceEntity> {
        return Flowable.fromIterable<ResourceEntity>(t)
    }
}
