/*
 * Callback that delivers the loaded songs together with the failed ones, both tied to a session
 * string.
 */
package cn.zenrevik.player.callback;

import cn.zenrevik.player.bean.Music;
import cn.zenrevik.player.messagemgr.MessageItem;

import java.util.List;

/**
 * 歌单加载消息
 *
 */
public interface SongListListener extends MessageItem {

    void onSongListsLoaded(String session, List<Music> result, List<Music> fails);

}
