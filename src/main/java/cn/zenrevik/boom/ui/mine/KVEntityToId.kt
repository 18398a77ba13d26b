/*
 * Maps a ResourceEntity to its name, the id joined into the upload request.
 */
package cn.zenrevik.boom.ui.mine

import cn.zenrevik.player.database.entity.ResourceEntity
import io.reactivex.functions.Function

object KVEntityToId : Function<ResourceEntity, String> {
    override fun apply(t: ResourceEntity): String {
        return t.name
    }
}
