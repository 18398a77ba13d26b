package cn.zenrevik.player.modulemgr.temporary;

import cn.zenrevik.player.bean.Music;
import cn.zenrevik.player.bean.MusicList;

/**
 * The temporary play list (what is being played) as the play engine sees it: the list held by
 * {@link RecentPlayListHolder}.
 */
public final class TemporaryPlayListManager {

    private static final TemporaryPlayListManager instance = new TemporaryPlayListManager();

    public static TemporaryPlayListManager getInstance() {
        return instance;
    }

    private TemporaryPlayListManager() {
    }

    public MusicList getPlayList() {
        return RecentPlayListHolder.getInstance().getPlayList();
    }

    /** Clears the "play next" mark of a song that has been reached. */
    public void clearInterCut(Music music) {
        RecentPlayListHolder.getInstance().clearInterCutFlag(music);
    }
}
