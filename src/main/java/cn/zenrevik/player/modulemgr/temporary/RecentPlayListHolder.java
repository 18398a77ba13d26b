/*
 * Keeps one in-memory TemporaryPlayList of the LIST_TEMPORARY_PLAY_LIST type, mirrors it into the
 * temp play list table, and tells observers when it changes. init builds the list and starts a
 * background load that sorts the stored rows by user id: rows with the current session id fill the
 * list, and the rest go to otherUserList. Every save writes the list plus otherUserList as one
 * whole table on a background thread, so rows of other users survive each rewrite. The edit
 * methods change the list in memory first and then save. init must run before any of them, because
 * the list and otherUserList start as null.
 */
package cn.zenrevik.player.modulemgr.temporary;

import cn.zenrevik.player.PlayerApp;
import cn.zenrevik.player.bean.ListType;
import cn.zenrevik.player.bean.Music;
import cn.zenrevik.player.bean.MusicList;
import cn.zenrevik.player.bean.event.PlayListLoadDBFinishEvent;
import cn.zenrevik.player.callback.ReadyListener;
import cn.zenrevik.player.database.DatabaseManager;
import cn.zenrevik.player.database.entity.MusicEntityMapper;
import cn.zenrevik.player.database.entity.RecommendMusicEntity;
import cn.zenrevik.player.messagemgr.MessageCenter;
import cn.zenrevik.player.messagemgr.MsgID;
import cn.zenrevik.player.modulemgr.ModuleManager;
import cn.zenrevik.player.util.ThreadUtil;

import com.blankj.utilcode.util.ObjectUtils;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 临时播放列表持有类
 */
public final class RecentPlayListHolder {

    private static RecentPlayListHolder instance;

    /**
     * Holds only the current session's songs. otherUserList keeps the other users' rows apart so
     * that each save can write them back.
     */
    private TemporaryPlayList playList;
    private List<Music> otherUserList;

    /**
     * Creation runs under the class lock, so concurrent first calls share one instance.
     */
    public static RecentPlayListHolder getInstance() {
        synchronized (RecentPlayListHolder.class) {
            if (instance == null) {
                instance = new RecentPlayListHolder();
            }
        }
        return instance;
    }

    private RecentPlayListHolder() {
    }

    public final void init() {
        playList = new TemporaryPlayList(ListType.LIST_TEMPORARY_PLAY_LIST);
        otherUserList = new ArrayList<>();
        // The load applies its result later on the message thread. Unless the table is empty,
        // anything put in the list before then is replaced by the stored songs.
        loadFromDbAsync();
    }

    /**
     * Deletes the table on the calling thread, then empties the list and its intercut record.
     * otherUserList stays in memory, so the next save writes those rows back.
     */
    public final void clearAll(boolean notify) {
        clearDb();
        clearAndNotify(notify);
    }

    /**
     * Claims songs with user id 0 for the current session id, so the next load puts them in this
     * list rather than in otherUserList.
     */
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

    /**
     * The song at index is read from the passed list for its intercut mark, but the removal runs
     * on the held list at the same index, so the two must line up. A null or empty passed list
     * does nothing and sends no notice. delSingleMusic ignores an out-of-range index and returns
     * the held list's own songs, which are then saved with otherUserList.
     */
    public final void removeAndNotify(final int index, List<Music> playList) {
        if (playList != null && !playList.isEmpty()) {
            Music music = playList.get(index);
            clearInterCutFlag(music);

            TemporaryPlayList tList = this.playList;
            playList = tList.delSingleMusic(index);

            saveAllAsync(playList);

            MessageCenter.asyncNotify(MsgID.OBSERVER_TEMPORARY_PLAYLIST_CHANGE, new MessageCenter.MessageCallback<ReadyListener>() {
                @Override
                public void call() {
                    ob.onReady();
                }
            });
        }
    }

    /**
     * 清除歌曲后，清除beinsert标识
     */
    public void clearInterCutFlag(Music music) {
        TemporaryPlayList tList = playList;
        tList.clearInterCutHashCode(music);
    }

    /**
     * Returns the held list itself, so edits made through it skip saving and notification.
     */
    public MusicList getPlayList() {
        return playList;
    }

    /**
     * Copies the given songs and otherUserList into a fresh list before the background thread gets
     * it, so later adds or removals on either list do not change what gets written.
     */
    private synchronized void saveAllAsync(List<Music> list) {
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
     * 插入歌曲到当前列表的下一首
     *
     * @param music          要插入的歌曲
     * @param psrc           插入歌曲的来源
     * @param needStartMusic 是否需要播放歌曲
     * @param isClear        是否需要清除当前列表
     */
    public void insertNext(Music music, String psrc, boolean needStartMusic, boolean isClear) {
        if (music == null) {
            return;
        }
        // psrc is set on the caller's object itself, even on the paths that later return without
        // inserting.
        music.setPsrc(psrc);

        TemporaryPlayList temporaryPlayList = playList;

        if (isClear) {
            temporaryPlayList.allClear();
        }

        List<Music> playlistArray = temporaryPlayList.toList();

        // With an empty list, interCut at 0 appends an unflagged copy, and it plays at once
        // whatever needStartMusic says.
        if (playlistArray.isEmpty()) {
            temporaryPlayList.interCut(0, music);
            ModuleManager.getPlayControl().play(playList, 0);
        } else {
            Music bepre = ModuleManager.getPlayControl().getCurrentMusic();
            // Asking for the song that is already playing changes nothing.
            if (bepre != null && music != null && bepre.getMid() == music.getMid()) {
                return;
            }
            // beOriginPos stays -1 when nothing plays or the current song is not in this list. The
            // target slot is then 0, which interCut treats as append and moveCurPlayNext treats as
            // the front.
            int beOriginPos = -1;
            if (bepre != null) {
                beOriginPos = temporaryPlayList.getMusicPosById(bepre.getMid());
            }
            int pos = temporaryPlayList.getMusicPosById(music.getMid());

            // A song already present is moved, not copied. With [A,B,C,D], B playing at 1 and D at
            // 3, moveCurPlayNext(3, 2) gives [A,B,D,C] and playback starts at 2 even when
            // needStartMusic is false. This path returns before replaceList, so nothing is saved.
            if (pos > -1) {
                int pos_rmv = temporaryPlayList.moveCurPlayNext(pos, beOriginPos + 1);
                if (pos_rmv > -1) {
                    ModuleManager.getPlayControl().play(playList, pos_rmv);
                }
                return;
            } else {
                // A flagged copy goes right after the current song. With beOriginPos -1, slot 0
                // appends at the end, which is why the last index is played.
                temporaryPlayList.interCut(beOriginPos + 1, music);
                if (needStartMusic) {
                    if (beOriginPos == -1)
                        ModuleManager.getPlayControl().play(playList, playList.size() - 1);
                    else
                        ModuleManager.getPlayControl().play(playList, beOriginPos + 1);
                }
            }
        }
        // Rebuilds the list from its own songs and saves it. The re-cloning resets each song's
        // intercut flag and create date.
        replaceList(playList.toList());
    }

    public final void replaceList(List<Music> musicList) {
        // Empties only the songs and keeps the intercut record. allInsert then appends clones of
        // musicList, skipping invalid songs.
        playList.clearExculdeInterCut();
        playList.allInsert(musicList);
        // Tags songs without a user id with the current session, then saves them together with
        // otherUserList.
        fillUserId();
        saveAllAsync(playList.toList());
    }

    /**
     * Runs on a background thread. An empty table returns before the message-thread step, so the
     * list is left as is and no PlayListLoadDBFinishEvent is posted. After an exception, the rows
     * sorted so far are still applied.
     */
    private void loadFromDb() {
        List<Music> meMusic = new ArrayList<>();
        List<Music> otherMusic = new ArrayList<>();
        try {
            List<RecommendMusicEntity> entities = DatabaseManager.getTempPlayListEntityDao().queryBuilder().build().list();
            if (ObjectUtils.isEmpty(entities)) {
                return;
            }
            long sessionId = PlayerApp.getInstance().getSessionId();

            for (RecommendMusicEntity entity : entities) {
                //分别将数据存到对应的list中
                if (entity.getUserid() == sessionId) {//来自于自己的播放列表
                    meMusic.add(MusicEntityMapper.toMusicFromRecommend(entity));
                } else {
                    otherMusic.add(MusicEntityMapper.toMusicFromRecommend(entity));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The lists are swapped on the message thread before the finish event is posted. allInsert
        // clones the stored songs and drops invalid ones.
        MessageCenter.asyncRun(new MessageCenter.MessageTask() {
            @Override
            public void call() {
                playList.allClear();
                playList.allInsert(meMusic);
                otherUserList.clear();
                otherUserList.addAll(otherMusic);

                EventBus.getDefault().post(new PlayListLoadDBFinishEvent());
            }
        });
    }

    /**
     * Empty input clears the table. Otherwise deleteAll then insertInTx replaces every row, and a
     * failure is only printed.
     */
    private void saveToDb(List<Music> list) {
        if (ObjectUtils.isEmpty(list)) {
            clearDb();
            return;
        }
        try {
            DatabaseManager.getTempPlayListEntityDao().deleteAll();
            DatabaseManager.getTempPlayListEntityDao().insertInTx(MusicEntityMapper.toRecommendEntities(list));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void clearDb() {
        try {
            DatabaseManager.getTempPlayListEntityDao().deleteAll();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void appendList(List<Music> musicList) {
        // Null or empty input changes nothing and sends no notice. Otherwise clones are appended,
        // claimed for the session, saved, and observers are notified.
        if (musicList == null || musicList.size() < 1) {
            return;
        }
        playList.allInsert(musicList);
        fillUserId();
        saveAllAsync(playList.toList());
        MessageCenter.asyncNotify(MsgID.OBSERVER_TEMPORARY_PLAYLIST_CHANGE, new MessageCenter.MessageCallback<ReadyListener>() {
            @Override
            public void call() {
                ob.onReady();
            }
        });
    }
}
