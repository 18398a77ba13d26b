/*
 * Loads every key-value row whose key is "collect_video", highest _id first, as a list of
 * ResourceEntity.
 */
package cn.zenrevik.boom.ui.mine

import cn.zenrevik.player.database.DatabaseManager
import cn.zenrevik.player.database.entity.ResourceEntity
import java.util.concurrent.Callable

object LoadCollectVideoCallable : Callable<MutableList<ResourceEntity>> {
    override fun call(): MutableList<ResourceEntity> {
        return DatabaseManager.getKVEntityDao()
            .queryRaw("where key = ? ORDER BY _id DESC", "collect_video")
    }
}
