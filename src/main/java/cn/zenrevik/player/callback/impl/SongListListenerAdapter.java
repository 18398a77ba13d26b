/*
 * Empty SongListListener for callers that need a listener object but ignore the loaded song lists.
 */
package cn.zenrevik.player.callback.impl;

import cn.zenrevik.player.bean.Music;
import cn.zenrevik.player.callback.SongListListener;

import java.util.List;

/**
 * 歌单适配器
*/
public class SongListListenerAdapter implements SongListListener {

    @Override
    public void onSongListsLoaded(String path, List<Music> songLists, List<Music> fails) {
    }


}
