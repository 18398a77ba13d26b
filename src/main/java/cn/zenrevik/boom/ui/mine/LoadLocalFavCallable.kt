/*
 * Loads the music rows in the local favourites list, highest id first, as LocalMusicEntity
 * objects. An empty list makes the later join stream complete without a value, which the import
 * step treats as nothing to import.
 */
package cn.zenrevik.boom.ui.mine

import cn.zenrevik.player.database.DatabaseManager
import cn.zenrevik.player.database.entity.LocalMusicEntity
import cn.zenrevik.player.database.entity.MusicEntityDao
import cn.zenrevik.player.database.entity.MusicListType
import java.util.concurrent.Callable

object LoadLocalFavCallable : Callable<MutableList<LocalMusicEntity>> {
    override fun call(): MutableList<LocalMusicEntity> {
        return DatabaseManager.getMusicEntityDao()
            .queryBuilder()
            .where(MusicEntityDao.Properties.listid.eq(MusicListType.LOCAL_FAV_LIST.listid))
            .orderDesc(MusicEntityDao.Properties.id)
            .list()
    }
}
