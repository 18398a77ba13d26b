/*
 * Deletes the locally kept collection records: key-value rows keyed "collect_video", then music
 * rows in the local favourites list, each fetched by query and removed with deleteInTx.
 */
package cn.zenrevik.boom.ui.mine

import cn.zenrevik.player.database.DatabaseManager
import cn.zenrevik.player.database.entity.KVEntityDao
import cn.zenrevik.player.database.entity.MusicEntityDao
import cn.zenrevik.player.database.entity.MusicListType

object ClearCollectCacheTask : Runnable {
    /**
     * Videos are removed before favourites; an empty query result simply deletes nothing.
     */
    override fun run() {
        //1.先清除视频收藏缓存
        DatabaseManager.getKVEntityDao().deleteInTx(
            DatabaseManager.getKVEntityDao()
                .queryBuilder().where(KVEntityDao.Properties.Key.eq("collect_video")).list()
        )

        //2.再清除本地收藏缓存
        DatabaseManager.getMusicEntityDao().deleteInTx(
            DatabaseManager.getMusicEntityDao()
                .queryBuilder().where(
                    MusicEntityDao.Properties.listid.eq(MusicListType.LOCAL_FAV_LIST.listid)
                ).orderAsc(MusicEntityDao.Properties.id).list()
        )
    }
}
