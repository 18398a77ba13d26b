/*
 * Binds a grouped playlist screen with three view types: header (0), playlist row (1) and an add
 * row (2), which only needs its layout. The myList flag switches header titles between "my" and
 * "his" wording and turns on downloaded counts, which ModuleManager provides.
 */
package cn.zenrevik.boom.ui.musictab.adapter

import cn.zenrevik.boom.R
import cn.zenrevik.boom.ext.DrawableUtils
import cn.zenrevik.boom.http.bean.songlist.UserSongList
import cn.zenrevik.common.image.ImageLoader2
import cn.zenrevik.player.modulemgr.ModuleManager

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.entity.MultiItemEntity

class MySongListAdapter(data: MutableList<MultiItemEntity>?) : BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder>(data) {

    companion object

    /**
     * Set to true when the lists belong to the current user; it changes titles, the import button
     * and the description.
     */
    var myList = false

    init {
        addItemType(0, R.layout.my_song_list_title)
        addItemType(1, R.layout.my_song_list_item)
        addItemType(2, R.layout.my_song_list_add)
    }

    override fun convert(helper: BaseViewHolder, item: MultiItemEntity) {
        bindItem(helper, item)
    }

    private fun bindItem(helper: BaseViewHolder, item: MultiItemEntity) {
        when (helper.itemViewType) {
            0 -> {
                val header = item as SongListHeader
                // The title is followed by the count in full-width parentheses, e.g. "我创建的歌单（3）".
                helper.setText(R.id.tv_title, getHeaderTitle(header) + "（" + header.count + "）")
                // Passes true only for the header at layout position 0 while myList is set.
                helper.setGone(R.id.tv_import, helper.layoutPosition == 0 && myList)
                // The end arrow points up when the group is expanded and down when it is
                // collapsed.
                if (header.isExpanded) {
                    DrawableUtils.setDrawableEnd(helper.getView(R.id.tv_title), R.drawable.download_up_2x)
                } else {
                    DrawableUtils.setDrawableEnd(helper.getView(R.id.tv_title), R.drawable.download_down_2x)
                }
            }
            1 -> {
                val userSongList = item as UserSongList
                ImageLoader2.loadRounded(helper.getView(R.id.iv_song_list), userSongList.img, R.drawable.image_placeholder_square_round, 6f)
                helper.setText(2131231697, userSongList.name)
                if (myList) {
                    val downloadNum = countDownloaded(userSongList)
                    if (downloadNum > 0) {
                        helper.setText(R.id.tv_des, "${userSongList.num}首 ${downloadNum}首已下载")
                    } else {
                        helper.setText(R.id.tv_des, "${userSongList.num}首")
                    }
                } else {
                    helper.setText(R.id.tv_des, "${userSongList.num}首")
                }
            }
        }
    }

    /**
     * Splits the comma-separated musicIds and counts the ids that ModuleManager reports as
     * downloaded. For example, "11,12,13" with 11 and 13 downloaded gives 2, so tv_des becomes "3首
     * 2首已下载" when num is 3. It returns 0 when num is 0 or musicIds is null or empty. Any entry
     * that is not a number makes toLong throw NumberFormatException.
     */
    private fun countDownloaded(userSongList: UserSongList): Int {
        var result = 0
        if (userSongList.num != 0 && !userSongList.musicIds.isNullOrEmpty()) {
            val musicIds = userSongList.musicIds?.split(",")
            for (musicId in musicIds ?: listOf()) {
                if (ModuleManager.getInstance().isDownloaded(musicId.toLong())) {
                    result++
                }
            }
        }
        return result
    }

    /**
     * Type 1 means created playlists and type 2 means collected ones, each worded for the owner or
     * for another user. Any other type falls back to the header's own title.
     */
    private fun getHeaderTitle(header: SongListHeader): String? {
        if (header.type == 1) {
            return if (myList) {
                "我创建的歌单"
            } else {
                "他创建的歌单"
            }
        } else if (header.type == 2) {
            return if (myList) {
                "我收藏的歌单"
            } else {
                "他收藏的歌单"
            }
        } else {
            return header.title
        }
    }

}
