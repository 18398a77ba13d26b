/*
 * Keeps one in-memory TemporaryPlayList of the LIST_RECENTLY_PLAY type and mirrors it, together
 * with the songs of other user ids, into the now play list table. init builds the list and starts
 * a background load that sorts the stored rows by session id. Until that load is applied, saves
 * are only marked as deferred, because a rewrite before otherUserList is filled would delete the
 * other users' rows. finishLoad opens saving and writes the list once if a save was deferred. A
 * list set while loading wins over the stored songs.
 */
package cn.zenrevik.player.modulemgr.temporary;

import cn.zenrevik.player.PlayerApp;
import cn.zenrevik.player.bean.ListType;
import cn.zenrevik.player.bean.Music;
import cn.zenrevik.player.callback.ReadyListener;
import cn.zenrevik.player.database.DatabaseManager;
import cn.zenrevik.player.database.entity.CachedMusicEntity;
import cn.zenrevik.player.database.entity.MusicEntityMapper;
import cn.zenrevik.player.messagemgr.MessageCenter;
import cn.zenrevik.player.messagemgr.MsgID;
import cn.zenrevik.player.util.ThreadUtil;

import com.blankj.utilcode.util.ObjectUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 最近播放列表持有类
 */
public final class TemporaryPlayListHolder {

    private static TemporaryPlayListHolder instance;

    private TemporaryPlayList playList;
    private List<Music> otherUserList;
    /**
     * loaded turns true once the load is done and never turns back. saveDeferred records that a
     * save was asked for before then.
     */
    private boolean loaded;
    private boolean saveDeferred;

    public static TemporaryPlayListHolder getInstance() {
        synchronized (TemporaryPlayListHolder.class) {
            if (instance == null) {
                instance = new TemporaryPlayListHolder();
            }
        }
        return instance;
    }

    private TemporaryPlayListHolder() {
    }

    public final void init() {
        playList = new TemporaryPlayList(ListType.LIST_RECENTLY_PLAY);
        otherUserList = new ArrayList<>();
        loadFromDbAsync();
    }

    public final void setList(List<Music> musicList, boolean clone) {
        playList.allClear();
        playList.allInsert(musicList, clone);
        fillUserId();
        saveAllAsync(playList.toList());
    }

    /**
     * otherUserList stays in memory, so the next save writes those rows back.
     */
    public final void clearAll(boolean notify) {
        clearDb();
        clearAndNotify(notify);
    }

    private void fillUserId() {
        long sessionId = PlayerApp.getInstance().getSessionId();
        for (Music music : playList) {
            if (music.getUserid() == 0) {
                music.setUserid(sessionId);
            }
        }
    }

    private void clearAndNotify(boolean notify) {
        playList.allClear();
        if (notify) {
            MessageCenter.asyncNotify(MsgID.OBSERVER_TEMPORARY_PLAYLIST_CHANGE, new MessageCenter.MessageCallback<ReadyListener>() {
                @Override
                public void call() {
                    ob.onReady();
                }
            });
        }
    }

    public TemporaryPlayList getPlayList() {
        return playList;
    }

    private synchronized void saveAllAsync(List<Music> list) {
        // Before the load is applied, the passed list is dropped, not queued. finishLoad later
        // saves the current list instead.
        if (!loaded) {
            saveDeferred = true;
            return;
        }
        //皇上,请开恩,一起存了,我们在读的时候分开
        final List<Music> playList = new ArrayList<>();
        playList.addAll(list);
        playList.addAll(otherUserList);
        ThreadUtil.runInBackground(new Runnable() {
            @Override
            public void run() {
                saveToDb(playList);
            }
        });
    }

    private synchronized void loadFromDbAsync() {
        ThreadUtil.runInBackground(this::loadFromDb);
    }

    /**
     * Runs under the holder's lock, from the background thread when the table is empty and from
     * the message-thread step otherwise.
     */
    private synchronized void finishLoad() {
        loaded = true;
        if (saveDeferred) {
            saveDeferred = false;
            saveAllAsync(playList.toList());
        }
    }

    private void loadFromDb() {
        List<Music> meMusic = new ArrayList<>();
        List<Music> otherMusic = new ArrayList<>();
        try {
            List<CachedMusicEntity> entities = DatabaseManager.getNowPlayListEntityDao().queryBuilder().build().list();
            // An empty table skips the message-thread step: the list is kept as is and saving
            // opens at once.
            if (ObjectUtils.isEmpty(entities)) {
                finishLoad();
                return;
            }
            long sessionId = PlayerApp.getInstance().getSessionId();

            for (CachedMusicEntity entity : entities) {
                //分别将数据存到对应的list中
                if (entity.getUserid() == sessionId) {//来自于自己的播放列表
                    meMusic.add(MusicEntityMapper.toMusicFromCached(entity));
                } else {
                    otherMusic.add(MusicEntityMapper.toMusicFromCached(entity));
                }
            }
        } catch (Exception e) {
            // After an exception, the rows sorted so far are still applied.
            e.printStackTrace();
        }
        // Applied on the message thread. Unless a list was set meanwhile, it replaces anything added
        // to the list while loading ran.
        MessageCenter.asyncRun(new MessageCenter.MessageTask() {
            @Override
            public void call() {
                // Uses the same lock as saveAllAsync and finishLoad, so no save can slip in
                // between the swap and the flag change.
                synchronized (TemporaryPlayListHolder.this) {
                    if (!saveDeferred) {
                        playList.allClear();
                        playList.allInsert(meMusic);
                    }
                    // Other users' rows are always taken in, even when this session's stored songs
                    // are skipped.
                    otherUserList.clear();
                    otherUserList.addAll(otherMusic);
                    finishLoad();
                }
            }
        });
    }

    private void saveToDb(List<Music> list) {
        // An empty list empties the table.
        if (ObjectUtils.isEmpty(list)) {
            clearDb();
            return;
        }
        try {
            DatabaseManager.getNowPlayListEntityDao().deleteAll();
            DatabaseManager.getNowPlayListEntityDao().insertInTx(MusicEntityMapper.toCachedEntities(list));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void clearDb() {
        try {
            DatabaseManager.getNowPlayListEntityDao().deleteAll();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setPlayList(TemporaryPlayList temporaryPlayList) {
        // The given object itself becomes the held list. Its songs with user id 0 are claimed for
        // the session, then saved, or deferred until the load is done.
        this.playList = temporaryPlayList;
        fillUserId();
        saveAllAsync(playList.toList());
    }
}
