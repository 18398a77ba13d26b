/*
 * Keeps a single playback controller that owns the current play list, position, play mode and a
 * shuffled order for random play, and forwards play requests to the DownloadService instance.
 * Public calls such as play, playNext, playPrevious and togglePlayPause go through playInternal,
 * playService and DownloadService.playWithOptions, and each finished or failed song comes back
 * through the PlayEventListener callbacks. Those callbacks (onCompletion, onError, onPlayStart)
 * pick the next song from the play mode. State changes are broadcast to PlaybackListener observers
 * through MessageCenter under OBSERVER_PLAYCONTROL, and list name, position, duration, progress
 * and mode are written to ConfigFacade by saveState. init must run before the two list listeners
 * react, and setReady(true) must be called before any control or status call does anything.
 */
package cn.zenrevik.player.playcontrol;

import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import cn.zenrevik.boom.event.PlayHistoryChangeEvent;
import cn.zenrevik.player.PlayerApp;
import cn.zenrevik.player.config.ConfigFacade;
import cn.zenrevik.player.bean.ListType;
import cn.zenrevik.player.bean.Music;
import cn.zenrevik.player.bean.MusicList;
import cn.zenrevik.player.callback.PlaybackListener;
import cn.zenrevik.player.callback.ReadyListener;
import cn.zenrevik.player.callback.SongListListener;
import cn.zenrevik.player.callback.impl.SongListListenerAdapter;
import cn.zenrevik.player.database.DatabaseManager;
import cn.zenrevik.player.database.entity.LocalMusicEntity;
import cn.zenrevik.player.database.entity.MusicEntityMapper;
import cn.zenrevik.player.database.entity.MusicListType;
import cn.zenrevik.player.messagemgr.MessageCenter;
import cn.zenrevik.player.messagemgr.MsgID;
import cn.zenrevik.player.modulemgr.temporary.TemporaryPlayList;
import cn.zenrevik.player.util.DensityUtils;
import cn.zenrevik.player.util.ErrorReporter;
import cn.zenrevik.player.util.FileUtils2;
import cn.zenrevik.player.util.ThreadUtil;
import cn.zenrevik.service.DownloadService;
import cn.zenrevik.service.PlayDelegate;
import cn.zenrevik.service.PlayProxy;

import com.blankj.utilcode.util.ObjectUtils;
import com.blankj.utilcode.util.ToastUtils;

import java.util.List;
import java.util.Random;

import org.greenrobot.eventbus.EventBus;

public class PlayControlImpl2 implements PlayEventListener {

    /**
     * Created lazily by getInstance and cleared by release, so a later getInstance after release
     * builds a fresh controller with default fields.
     */
    private static PlayControlImpl2 _instance;
    private MusicList playList;
    private Music currentMusic;
    /**
     * Only the values 0 to 3 are accepted by setPlayMode: 0 repeats the current song, 1 plays
     * through once and clears the list at the end, 2 loops the list, 3 plays in randomOrder. init
     * replaces this default with the stored value, falling back to 2.
     */
    private int playMode = 1;
    /**
     * Index of currentMusic in playList, or -1 when nothing is selected; every bounds check in
     * this class treats -1 as no song.
     */
    private int curPos = -1;
    /**
     * Cached duration and progress in milliseconds; getDuration and getProgress return them only
     * while the service reports INIT, and playService uses progress as the start position.
     */
    private int duration = 0;
    private int progress = 0;
    /**
     * Snapshot of duration and progress taken at the start of each playInternal call, before they
     * are reset for the new song.
     */
    private int savedDuration = 0;
    private int savedProgress = 0;
    /**
     * Permutation of list indexes for random mode; randPlayPos is the slot to play next and
     * randPlayCurPos the slot now playing.
     */
    private int[] randomOrder = null;
    private int randPlayCurPos = 0;
    private int randPlayPos = 0;
    /**
     * Number of retries already made for the current song in onError; playService resets it to 0
     * and values of 3 or more turn retries off.
     */
    private int retryCount = 0;
    private int consecutiveFails = 0;// 连续播放失败的歌曲个数
    private int totalFails = 0;// 当前列表单曲播放失败总数
    /**
     * Gate for every call that touches DownloadService; while false, getStatus reports INIT and
     * the control methods return early.
     */
    private boolean ready = false;
    /**
     * Statistics for the song being played; state is 1 while starting, 0 once onPlayStart arrives
     * and 2 after an error.
     */
    PlayRecord playRecord = new PlayRecord();
    private PlayEventListener.PlayContentCallback listener;

    static class PlayRecord{
        Music music;
        MusicList list;
        int state;
        int playCount;
        int pausedTime;
        long startTime;// 开始播放时间
        long resumeTime;// 当前播放时间段开始时间
        long progressDelta;
        int seekCount;
        int errorCode;
    }

    /**
     * Set just before a play call and read once by playService: 1 auto advance, 2 next, 3
     * previous, 4 playFrom; playService resets it to 0 after passing it to onMusicChanged.
     */
    private int playReason = 0;// 播放切换原因

    private PlayControlImpl2() {
    }

    /**
     * ErrorReporter.checkState runs before the lazy creation on every call.
     */
    protected static PlayControlImpl2 getInstance() {
        ErrorReporter.checkState();
        if (_instance == null)
            _instance = new PlayControlImpl2();
        return _instance;
    }

    protected void setListener(PlayEventListener.PlayContentCallback listener) {
        this.listener = listener;
    }

    /** Same as setListener: who is told that music is being played again. */
    protected void setCallback(PlayEventListener.PlayContentCallback listener) {
        this.listener = listener;
    }

    protected void setReady(boolean ready) {
        this.ready = ready;
    }

    /**
     * Starts with an empty temporary list, subscribes the two list listeners so edits to the
     * playing list are followed, and loads the stored mode.
     */
    protected void init() {
        playList = new TemporaryPlayList(ListType.LIST_DEFAULT);
        MessageCenter.attach(MsgID.OBSERVER_TEMPORARY_PLAYLIST_CHANGE, temporaryListListener);
        MessageCenter.attach(MsgID.OBSERVER_LIST, playListListener);
        playMode = ConfigFacade.getInt("PlayControl", "PlayMode", 2);
    }

    /**
     * Detaches the listeners that init attached; the instance field is cleared first so
     * getInstance no longer returns this object.
     */
    protected void release() {
        _instance = null;
        MessageCenter.detach(MsgID.OBSERVER_TEMPORARY_PLAYLIST_CHANGE, temporaryListListener);
        MessageCenter.detach(MsgID.OBSERVER_LIST, playListListener);
    }

    public int getCurPos() {
        return curPos;
    }

    /**
     * Never returns null: a list cleared by clearPlayList is replaced with a new empty temporary
     * list on the next call.
     */
    public MusicList getPlayList() {
        if (playList == null) {
            playList = new TemporaryPlayList(ListType.LIST_DEFAULT);
        }
        return playList;
    }

    public Music getCurMusic() {
        return currentMusic;
    }

    public int getPlayMode() {
        return playMode;
    }

    /**
     * A changed mode drops the random order, since it only applies to mode 3, then stores the mode
     * and notifies observers; setting the same mode again does nothing.
     */
    public void setPlayMode(int playMode) {
        ErrorReporter.checkArgument(playMode == 2
                || playMode == 1
                || playMode == 3
                || playMode == 0);
        if (this.playMode != playMode) {
            this.playMode = playMode;
            resetRandom();
            ConfigFacade.setLong("PlayControl", "PlayMode", this.playMode, false);

            MessageCenter.post(MsgID.OBSERVER_PLAYCONTROL, new MessageCenter.MessageCallback<PlaybackListener>() {
                @Override
                public void call() {
                    ob.onPlayPosition(PlayControlImpl2.this.playMode);
                }
            });
        }
    }

    /**
     * 播放媒体
     *
     * @param list       播放列表
     * @param pos        播放位置
     * @param progressMS 播放进度
     */
    private boolean playInternal(MusicList list, int pos, int progressMS) {
        if (list == null) {
            return false;
        }
        // The old values are kept before any branch runs, so even a failed or rejected attempt
        // overwrites savedProgress and savedDuration.
        savedProgress = progress;
        savedDuration = duration;
        // pos -1 in random mode means start the list at a random song: the list is adopted, a new
        // order will be generated, and playRandomNext calls back into this method with a real
        // index.
        if (pos == -1 && this.playMode == 3) {
            resetRandom();
            this.playList = list;
            MessageCenter.post(MsgID.OBSERVER_PLAYCONTROL, new MessageCenter.MessageCallback<PlaybackListener>() {
                @Override
                public void call() {
                    ob.onPlayCompleted();
                }
            });
            playRandomNext(false);
            return true;
        }
        // Any other out-of-range index, including -1 outside random mode, rejects the call without
        // changing the list.
        if (pos >= list.size() || pos < 0) {
            return false;
        }
        // A different list invalidates the random order, because its indexes belong to the old
        // list size.
        if (!list.equals(this.playList)) {
            if (playMode == 3)
                resetRandom();
            this.playList = list;
            MessageCenter.post(MsgID.OBSERVER_PLAYCONTROL, new MessageCenter.MessageCallback<PlaybackListener>() {
                @Override
                public void call() {
                    ob.onPlayCompleted();
                }
            });
        }
        // A song started on purpose clears the failure counters; autoPlayNext restores
        // consecutiveFails afterwards so failures in a row are still counted.
        consecutiveFails = totalFails = 0;
        playRecord.state = 1;
        if (listener != null)
            listener.setPlayContent(PlayDelegate.PlayContent.MUSIC);
        final Music music = list.get(pos);
        // A requested position is stored in progress so playService can pass it as the start
        // point; for example playAt(list, 3, 45000) starts song 3 at 45000 ms.
        if (progressMS > -1) {
            duration = music.getDuration();
            progress = progressMS;
        }
        // With progressMS -1 and a new song the cached values are cleared; with the same song they
        // are kept, so a start from INIT resumes at the old progress.
        if (music != currentMusic && progressMS < 0) {
            duration = progress = 0;
        }

        boolean started = playService(music, progressMS);
        if (started) {
            // Once the service has accepted the song the cached values are zeroed, and only then
            // do currentMusic, curPos and the record change, so a rejected start leaves the old
            // selection.
            duration = progress = 0;
            currentMusic = music;
            playRecord.music = music;
            playRecord.list = playList;
            playRecord.startTime = System.currentTimeMillis();
            curPos = pos;
            MessageCenter.post(MsgID.OBSERVER_PLAYCONTROL, new MessageCenter.MessageCallback<PlaybackListener>() {
                @Override
                public void call() {
                    ob.onPlayStop();
                }
            });
        }
        // Runs whether or not the start succeeded, so the stored list name follows the list
        // adopted above.
        saveState();
        return started;
    }

    /**
     * Plays a single song without changing playList; curPos is set to 0 whatever the song's index
     * in that list.
     */
    private boolean playMusicInternal(final Music curMusic, int progressMS) {
        if (curMusic == null) {
            return false;
        }

        consecutiveFails = totalFails = 0;
        playRecord.state = 1;

        // playMusic passes 0, so duration comes from the song and progress is 0, and playService
        // starts from the beginning.
        if (progressMS > -1) {
            duration = curMusic.getDuration();
            progress = progressMS;
        }
        if (curMusic != currentMusic && progressMS < 0) {
            duration = progress = 0;
        }

        boolean started = playService(curMusic, progressMS);
        if (started) {
            duration = progress = 0;
            currentMusic = curMusic;
            playRecord.music = curMusic;
            playRecord.list = playList;
            playRecord.startTime = System.currentTimeMillis();
            curPos = 0;
            MessageCenter.post(MsgID.OBSERVER_PLAYCONTROL, new MessageCenter.MessageCallback<PlaybackListener>() {
                @Override
                public void call() {
                    ob.onPlayStop();
                }
            });
        }
        saveState();
        return started;

    }

    /**
     * Only stops the service after setReady(true); before that the call is ignored.
     */
    private void stopPlayback() {
        if (!ready) {
            return;
        }
        DownloadService.getInstance().stop();
    }

    public boolean play(final MusicList list, final int pos, final int progressMS) {

        if (!PlayerApp.isCopyrightAllowed()) {
            MessageCenter.post(MsgID.OBSERVER_PLAYCONTROL, new MessageCenter.MessageCallback<PlaybackListener>() {
                @Override
                public void call() {
                    ob.onPlayError(PlayDelegate.ErrorCode.NOCOPYRIGHT);
                }
            });
            return false;
        }
        // Both branches end in playInternal; a song that is neither local nor found on disk only
        // adds a debug log of its path.
        if (list != null && pos > -1 && pos < list.size()) {
            final Music music = list.get(pos);
            if (music != null) {
                if (music.isLocalFile() || FileUtils2.isFileExists(music.filePath)) {
                    return playInternal(list, pos, progressMS);
                }

                Log.d("xsp", "filePath:" + music.filePath);
            }
        }

        return playInternal(list, pos, progressMS);
    }

    /**
     * Starts the song from the beginning and marks the change with reason 4.
     */
    public boolean playFrom(MusicList list, int pos) {
        playReason = 4;
        return play(list, pos, -1);
    }

    public boolean playMusic(Music curMusic) {
        return playMusicInternal(curMusic, 0);
    }

    void cancelPrefetch() {
        DownloadService.getInstance().cancelPrefetch();
    }

    /**
     * Always starts from the beginning; autoPlay does not change how the song is played.
     */
    public boolean playWithFlag(MusicList list, int pos, boolean autoPlay) {
        return play(list, pos, -1);
    }

    public boolean playAt(MusicList list, int pos, int progressMS) {
        return play(list, pos, progressMS);
    }

    /**
     * Does not pause: a playing or buffering song just returns true, a paused one resumes, and a
     * stopped or idle one is restarted at curPos from the start.
     */
    public boolean togglePlayPause() {
        if (!ready) {
            return false;
        }

        if (currentMusic == null) {
            ToastUtils.showShort("当前无歌曲播放");
            return false;
        }

        if (getStatus() == PlayProxy.Status.PAUSE) {
            return DownloadService.getInstance().resume();
        } else if (getStatus() == PlayProxy.Status.INIT || getStatus() == PlayProxy.Status.STOP) {
            return playFrom(playList, curPos);
        } else if (getStatus() == PlayProxy.Status.PLAYING || getStatus() == PlayProxy.Status.BUFFERING) {
            return true;
        }
        return false;
    }

    public boolean playNext() {
        if (!ready) {
            return false;
        }

        if (playList == null || playList.size() == 0) {
            ToastUtils.showShort("当前无歌曲播放");
            return false;
        }

        // Manual next wraps from the last song to the first in every mode except random, including
        // mode 1, which would stop at the end on auto advance.
        playReason = 2;
        if (playMode == 3) {
            playRandomNext(false);
        } else {
            final int curPos = getCurPos();
            int pos = 0;
            // With curPos -1 no song is started, yet the method still returns true.
            if (curPos > -1 && curPos < playList.size()) {
                if (curPos == playList.size() - 1)
                    pos = 0;
                else
                    pos = curPos + 1;
                playFrom(playList, pos);
            }
        }
        return true;
    }

    public boolean playPrevious() {
        if (!ready) {
            return false;
        }

        if (playList == null || playList.size() == 0) {
            ToastUtils.showShort("当前无歌曲播放");
            return false;
        }

        playReason = 3;
        // Steps back through randomOrder; an order that is missing or used up is rebuilt first,
        // which also resets randPlayPos to 0.
        if (playMode == 3) {
            if (randomOrder == null || randPlayPos >= randomOrder.length) {
                genRandomOrder(playList.size());
            }
            if (randomOrder != null && randPlayCurPos < randomOrder.length && randomOrder[randPlayCurPos] < playList.size()) {
                Log.i("RandPlay", "pre------>randPlayCurPos:" + randPlayCurPos
                        + ",randPlayPos" + randPlayPos);
                // Moving back from the first slot wraps by the list size: with 5 songs and
                // randPlayCurPos 0 it becomes 5, the decrement makes it 4, and randomOrder[4] is
                // played.
                if (randPlayCurPos <= 0) {
                    randPlayCurPos += playList.size();
                }
                // If the list has grown past the order length the index falls outside the array,
                // so the last list index is used instead: order length 5, list size 7, slot 0
                // gives 7, then 6, which is not below 5, so song 6 plays.
                int pos = --randPlayCurPos < randomOrder.length ? randomOrder[randPlayCurPos]
                        : (randPlayCurPos = playList.size() - 1);
                // Keeps randPlayPos one slot after the song now playing, so a following playNext
                // continues forward from here.
                randPlayPos = randPlayCurPos + 1;
                playWithFlag(playList, pos, false);
            }
        } else {
            final int curPos = getCurPos();
            int pos = 0;
            if (curPos > -1 && curPos < playList.size()) {
                if (curPos == 0)
                    pos = playList.size() - 1;
                else
                    pos = curPos - 1;
                if (pos < 0)
                    pos = 0;
                playFrom(playList, pos);
            }
        }
        return true;
    }

    /**
     * Reports INIT both before setReady(true) and while no service instance exists.
     */
    public PlayProxy.Status getStatus() {
        if (!ready) {
            return PlayProxy.Status.INIT;
        } else {
            if (DownloadService.getInstance() != null) {
                return DownloadService.getInstance().getStatus();
            }
            return PlayProxy.Status.INIT;
        }
    }

    public int getDuration() {
        if (!ready) {
            return 0;
        }
        // While the service is idle the cached value stands in, so a restored song can show its
        // length and position before playback starts.
        if (getStatus() == PlayProxy.Status.INIT && currentMusic != null) {
            return duration;
        } else if (DownloadService.getInstance() != null) {

            return DownloadService.getInstance().getDuration();
        }
        return 0;
    }

    public int getProgress() {
        if (!ready) {
            return 0;
        }
        if (getStatus() == PlayProxy.Status.INIT && currentMusic != null) {
            return progress;
        } else if (DownloadService.getInstance() != null) {

            return DownloadService.getInstance().getCurrentPos();
        }
        return 0;
    }

    /**
     * Re-reads the song at curPos from the list; an out-of-range index clears both currentMusic
     * and curPos.
     */
    void updateCurMusic() {
        if (playList!=null && curPos < playList.size() && curPos > -1) {
            currentMusic = playList.get(curPos);
        } else {
            currentMusic = null;
            curPos = -1;
        }
    }

    /**
     * Clears the retry count and the song's failure flag, then takes the status before
     * playWithOptions runs, because that decides the start position.
     */
    boolean playService(Music curMusic, int progressMS) {
        retryCount = 0;
        curMusic.setPlayFail(false);
        PlayProxy.Status oldStatus = getStatus();

        // Without a service the app cannot play at all, so the user is told and the app is closed.
        if (DownloadService.getInstance() == null) {
            Toast.makeText(PlayerApp.getApplication(), "很抱歉，播放服务出现异常，请您重新启动！", Toast.LENGTH_SHORT).show();
            PlayerApp.exitApp();
            return false;
        }

        if (listener != null) {
            listener.setPlayContent(PlayDelegate.PlayContent.MUSIC);
        }

        // The reason is sent once and reset, so a later play without a reason set before it logs
        // instead of notifying.
        if (playReason > 0) {
            final int reason = playReason;
            MessageCenter.send(MsgID.OBSERVER_PLAYCONTROL, new MessageCenter.MessageCallback<PlaybackListener>() {
                @Override
                public void call() {
                    ob.onMusicChanged(curMusic, reason);
                }
            });
            playReason = 0;
        } else {
            Log.d("SwitchMode", "未知播放模式触发！");
        }

        PlayProxy.ErrorCode err;
        if (DownloadService.getInstance() == null) {
            Log.d("playProxy", "play.but Proxy is Null");
            DownloadService.setInstance(null);
            return false;
        }

        // 电台列表在初始状态下从保存的进度继续播放
        if (playList != null && ("电台".equals(playList.getName()) || "免流量电台".equals(playList.getName()))) {
            if (oldStatus == PlayProxy.Status.INIT) {
                err = DownloadService.getInstance().playWithOptions(curMusic, true, progress, false);
            } else
                err = DownloadService.getInstance().playWithOptions(curMusic, true, 0, false);
        } else {
            if (oldStatus == PlayProxy.Status.INIT || progressMS > 0) {
                err = DownloadService.getInstance().playWithOptions(curMusic, true, progress, false);
            } else
                err = DownloadService.getInstance().playWithOptions(curMusic, true, 0, false);
        }

        Log.d("PlayControlImpl", "play music:" + curMusic.getName());

        // Any prefetched song is dropped after each new start; onSeek later prefetches the next
        // one.
        cancelPrefetch();
        // Only TOOFAST counts as not started; any other returned code is treated as success here.
        if (err == PlayProxy.ErrorCode.TOOFAST) {
            Log.d("PlayControlImpl", "play click too fast");
            return false;
        }
        return true;
    }

    /**
     * With auto true nothing happens; every call in this class passes false, so it always
     * advances.
     */
    private void playNextIfNeeded(boolean auto) {
        if (auto) {
            return;
        }
        autoPlayNext();
    }

    /**
     * Chooses the next song after a finish or failure by play mode; mode 0 replays the current
     * song unless it was marked failed, in which case it advances with wraparound.
     */
    public void autoPlayNext() {
        final MusicList curlist = playList;
        if (curlist == null || curlist.size() == 0) {
            Log.d("PlayControlImpl", "autoPlayNext current list error");
            return;
        }
        playReason = 1;
        // playInternal zeroes consecutiveFails; restoring it here lets onError count failures in a
        // row. Example with 3 songs all failing: the count goes 1, 2, 3, and at 3 the list size is
        // reached and playback stops.
        final int oldConsecutive = consecutiveFails;
        if (playMode == 0) {
            if (currentMusic != null && !currentMusic.isPlayFail()) {
                playWithFlag(curlist, curPos, true);
            } else {
                final int curPos = getCurPos();
                int pos = 0;
                if (curPos > -1 && curPos < curlist.size()) {
                    if (curPos == curlist.size() - 1)
                        pos = 0;
                    else
                        pos = curPos + 1;
                    playWithFlag(curlist, pos, true);
                }
            }

        } else if (playMode == 1) {
            final int curPos = getCurPos();
            if (curPos > -1 && curPos < curlist.size()) {
                // At the last song of a play-once list the list is cleared instead of wrapping.
                if (curPos == curlist.size() - 1) {
                    //播放完毕
                    clearPlayList();
                } else {
                    playWithFlag(curlist, curPos + 1, true);
                }
            }

        } else if (playMode == 2) {
            final int curPos = getCurPos();
            int pos = 0;
            if (curPos > -1 && curPos < curlist.size()) {
                if (curPos == curlist.size() - 1)
                    pos = 0;
                else
                    pos = curPos + 1;
                playWithFlag(curlist, pos, true);
            }

        } else if (playMode == 3) {
            playRandomNext(true);
        }
        consecutiveFails = oldConsecutive;
    }

    /**
     * A prefetched song may have come from the old order, so the prefetch is cancelled before the
     * order is dropped; the next random play builds a new one.
     */
    void resetRandom() {
        if (randomOrder != null) {
            cancelPrefetch();
        }
        randomOrder = null;
    }

    /**
     * Asks the service to prefetch the song that will follow: in loop mode the next index with
     * wraparound, in random mode the slot at randPlayPos, and in play-once mode or on radio lists
     * the next index only when one exists. Mode 0 on other lists prefetches nothing.
     */
    void prefetchNext() {
        if (playList == null)
            return;

        Music next = null;
        if (playMode != 1 && (playList == null || !"电台".equals(playList.getName()) &&
                !"免流量电台".equals(playList.getName()))) {
            if (playMode == 2) {
                final int nextPos = getCurPos();
                if (nextPos > -1 && nextPos < playList.size()) {
                    if (nextPos < playList.size() - 1)
                        next = playList.get(nextPos + 1);
                    else
                        next = playList.get(0);
                }

            } else if (playMode == 3 && randomOrder != null && randPlayPos < randomOrder.length
                    && randomOrder[randPlayPos] < playList.size()) {
                next = playList.get(randomOrder[randPlayPos]);
            }

        } else {
            final int nextPos = getCurPos();

            if (nextPos > -1 && nextPos < playList.size() - 1 && playList.size() > 1) {
                next = playList.get(nextPos + 1);
            }
        }

        // Songs with a mid of 0 are never prefetched.
        if (next != null && next.getMid() != 0) {

            DownloadService.getInstance().prefetch(next);
            Log.d("PlayControlImpl", "prefetch music :" + next.getName());
        }
    }

    /**
     * An empty list is only logged; genRandomOrder(0) then leaves randomOrder null and the method
     * returns without playing.
     */
    void playRandomNext(boolean autoplay) {
        MusicList curlist;
        curlist = playList;
        if (curlist == null || curlist.size() == 0) {
            Log.d("PlayControlImpl", "randPlayCurList,curlist == 0");
        }

        if (randomOrder == null || randPlayPos >= randomOrder.length) {
            genRandomOrder(playList.size());
        }
        if (randomOrder == null || randPlayPos >= randomOrder.length || randomOrder[randPlayPos] < 0) {
            return;
        }
        // randPlayCurPos is set before playWithFlag and randPlayPos moved after it, so with order
        // [2,0,1] from slot 0 song 2 plays, randPlayCurPos is 0 and randPlayPos becomes 1.
        randPlayCurPos = randPlayPos;
        playWithFlag(curlist, randomOrder[randPlayPos], autoplay);
        randPlayPos++;
        Log.i("RandPlay", "next---->randPlayCurPos:" + randPlayCurPos
                + ",randPlayPos" + randPlayPos);
    }

    /**
     * Builds the identity order 0..length-1 and swaps each position with a random one, so every
     * index appears exactly once; randPlayPos restarts at 0.
     */
    void genRandomOrder( int length) {
        if (length == 0)
            return;
        randomOrder = new int[length];
        randPlayPos = 0;
        for (int i = 0; i < length; i++)
            randomOrder[i] = i;
        for (int i = 0; i < length; i++) {
            int swapWith = nextRandom(length);
            int tmp = randomOrder[i];
            randomOrder[i] = randomOrder[swapWith];
            randomOrder[swapWith] = tmp;
        }
    }

    Random random = null;

    /**
     * The generator is seeded from the clock once and reused. For every value but
     * Integer.MIN_VALUE the result is in 0..shreshold-1; Math.abs cannot make MIN_VALUE positive,
     * so it takes the other branch.
     */
    private int nextRandom(int shreshold) {
        if (random == null)
            random = new Random(System.currentTimeMillis());
        final int i = random.nextInt();
        return Integer.MIN_VALUE != i ? Math.abs(i) % shreshold : Integer.MIN_VALUE % shreshold;
    }

    /**
     * A list without a name is stored as no list at all, with position -1 and zero times; the mode
     * is written in every case.
     */
    void saveState() {
        if (playList == null || TextUtils.isEmpty(playList.getName())) {
            ConfigFacade.setString("PlayControl", "CurListName", "", false);
            ConfigFacade.setLong("PlayControl", "CurMusicPos", -1, false);
            ConfigFacade.setLong("PlayControl", "CurDuration", 0, false);
            ConfigFacade.setLong("PlayControl", "CurProgress", 0, false);
        } else {
            ConfigFacade.setString("PlayControl", "CurListName", playList.getName(), false);
            // A named list with nothing selected keeps its name but stores position -1 and zero
            // times.
            if (curPos == -1 || currentMusic == null) {
                ConfigFacade.setLong("PlayControl", "CurMusicPos", -1, false);
                ConfigFacade.setLong("PlayControl", "CurDuration", 0, false);
                ConfigFacade.setLong("PlayControl", "CurProgress", 0, false);
            } else {
                // After a successful start playInternal has already zeroed duration and progress,
                // so 0 is stored here until later progress updates change the fields.
                ConfigFacade.setLong("PlayControl", "CurMusicPos", curPos, false);
                ConfigFacade.setLong("PlayControl", "CurDuration", duration, false);
                ConfigFacade.setLong("PlayControl", "CurProgress", progress, false);
            }
        }
        ConfigFacade.setLong("PlayControl", "PlayMode", playMode, false);
    }

    @Override
    public void onPauseChanged(final boolean isPause) {
        if (currentMusic == null) {
            stopPlayback();
        } else {
            MessageCenter.post(MsgID.OBSERVER_PLAYCONTROL, new MessageCenter.MessageCallback<PlaybackListener>() {
                @Override
                public void call() {
                    ob.onPlayingChanged(isPause);
                }
            });
        }
    }

    @Override
    public void onSeek(long timestamp) {
        if (currentMusic == null) {
            stopPlayback();
        } else {
            // A seek report clears the failure counters and sets retryCount to 3, so an error
            // after this point skips retries until playService starts another song.
            consecutiveFails = totalFails = 0;
            playRecord.progressDelta = (timestamp - playRecord.startTime);
            retryCount = 3;
            playRecord.seekCount = getDuration();
            MessageCenter.post(MsgID.OBSERVER_PLAYCONTROL, new MessageCenter.MessageCallback<PlaybackListener>() {
                @Override
                public void call() {
                    ob.onPlayResume();
                }
            });
            // Prefetching waits for this callback, not the start call.
            prefetchNext();
        }
    }

    @Override
    public void onError(final PlayDelegate.ErrorCode errCode) {

        // Codes ordered after UNKNOWN clear the record statistics; the others mark the record as
        // failed and keep the code's ordinal.
        if (currentMusic == null) {
            stopPlayback();
            return;
        } else if (errCode.ordinal() > PlayDelegate.ErrorCode.UNKNOWN.ordinal())
            resetRecord();
        else {
            playRecord.state = 2;
            playRecord.errorCode = errCode.ordinal();
            if (listener != null)
                listener.setPlayContent(PlayDelegate.PlayContent.MUSIC);
        }

        // 只有解码、未知和IO错误才重试
        if (errCode != PlayDelegate.ErrorCode.DECODE_FAILE
                && errCode != PlayDelegate.ErrorCode.NO_DECODER
                && errCode != PlayDelegate.ErrorCode.UNKNOWN
                && errCode != PlayDelegate.ErrorCode.IO_ERROR)
            retryCount = 3;

        // retryCount 0, 1 and 2 each retry from position 0, so a song gets three retries and the
        // fourth error counts as a failure.
        if (retryCount < 3) {
            Log.d("PlayControlImpl", "play fail,retry times:" + retryCount);
            retryCount++;

            // Radio and other lists retry with the flag startPlay gives both.
            DownloadService.getInstance().playWithOptions(currentMusic, true, 0, false);
            Log.d("PlayControlImpl", "play music:" + currentMusic.getName());
            return;
        }
        currentMusic.setPlayFail(true);
        consecutiveFails++;
        // File-not-found and decode failures count toward consecutiveFails but not toward
        // totalFails.
        if (errCode != PlayDelegate.ErrorCode.FILENOTEXIST && errCode != PlayDelegate.ErrorCode.DECODE_FAILE) {
            totalFails++;
        }
        MessageCenter.post(MsgID.OBSERVER_PLAYCONTROL, new MessageCenter.MessageCallback<PlaybackListener>() {
            @Override
            public void call() {
                ob.onPlayError(errCode);
            }
        });
        // A wifi-only error is reported and playback simply stays put: no advance and no stop.
        if (errCode == PlayDelegate.ErrorCode.ONLYWIFI) {
            return;
        }

        // Failures for as many songs in a row as the list holds, or five counted failures, end
        // auto advance; only currentMusic and curPos are cleared here, the service is not stopped.
        if ((playList != null && playList.size() <= consecutiveFails) || totalFails >= 5) {
            Log.d("PlayControlImpl", "play fail num >= 5, stopplay");
            currentMusic = null;
            curPos = -1;
        } else if (errCode != PlayDelegate.ErrorCode.NOCOPYRIGHT) {
            Log.d("PlayControlImpl", "play fail,next music");
            playNextIfNeeded(false);
        }

    }

    @Override
    public void onPlayStart(final Music music, final int progress, final int duration, final boolean fd, final String filePath, final int fsize) {//开始播放
        // Marks the record as playing before history is saved and observers are told.
        playRecord.state = 0;
        savePlayHistory(music);
        MessageCenter.post(MsgID.OBSERVER_PLAYCONTROL, new MessageCenter.MessageCallback<PlaybackListener>() {
            @Override
            public void call() {
                ob.onMusicLoaded(music, progress, duration, fd);
            }
        });
        // When fd is true the next song is started right after this one is reported as loaded.
        if (fd)
            playNextIfNeeded(false);

    }

    /**
     * 记录最近播放：一首歌一行（先删去旧行），新插入的行 id 最大，最近播放页按 id 倒序列出。
     */
    private void savePlayHistory(Music music) {
        // The entity is built on the calling thread; only the database work runs through
        // ThreadUtil.
        final LocalMusicEntity entity = MusicEntityMapper.toLocalMusicEntity(music);
        entity.setListid(MusicListType.PLAY_HISTORY.getListid());
        entity.setId(0L);
        ThreadUtil.execute(new Runnable() {
            @Override
            public void run() {
                List<LocalMusicEntity> old = DatabaseManager.getMusicEntityDao().queryRaw("where rid = ? and listid = ?",
                        String.valueOf(entity.getRid()),
                        String.valueOf(MusicListType.PLAY_HISTORY.getListid()));
                // Only the first matching row is removed, so any further duplicates for the same
                // rid remain.
                if (ObjectUtils.isNotEmpty(old)) {
                    DatabaseManager.getMusicEntityDao().delete(old.get(0));
                }
                DatabaseManager.getMusicEntityDao().insert(entity);
                // Observers of play history are told only after the insert has run.
                EventBus.getDefault().post(new PlayHistoryChangeEvent());
            }
        });
    }

    @Override
    public void onProgressUpdate(final int duration, final int progress, final int buffered) {
        // Cached so getDuration, getProgress and saveState see the latest values even when the
        // service is idle.
        this.duration = duration;
        this.progress = progress;

        MessageCenter.post(MsgID.OBSERVER_PLAYCONTROL, new MessageCenter.MessageCallback<PlaybackListener>() {
            @Override
            public void call() {
                ob.onPlayRange(progress, buffered);
            }
        });
    }

    @Override
    public void onPlaying() {//播放中
        // resumeTime marks the start of the current playing stretch; onPaused measures from it.
        playRecord.playCount++;
        playRecord.resumeTime = System.currentTimeMillis();
        MessageCenter.post(MsgID.OBSERVER_PLAYCONTROL, new MessageCenter.MessageCallback<PlaybackListener>() {
            @Override
            public void call() {
                ob.onPlayNext();
            }
        });
    }

    @Override
    public void onPaused() {
        // Time since the last onPlaying is added in milliseconds; resume at 10000 and pause at
        // 25000 adds 15000. The long is narrowed to int by the compound assignment.
        final long pausedTime = System.currentTimeMillis() - playRecord.resumeTime;
        playRecord.pausedTime += pausedTime;
        MessageCenter.post(MsgID.OBSERVER_PLAYCONTROL, new MessageCenter.MessageCallback<PlaybackListener>() {
            @Override
            public void call() {
                ob.onPlayPrevious();
            }
        });
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onFilePathResolved(String filePath) {
        // Only a path that begins with the prefix returned by DensityUtils.getPath(23) replaces
        // the song's filePath; empty paths and others are ignored.
        if (currentMusic != null && !TextUtils.isEmpty(filePath)) {
            if (filePath.indexOf(DensityUtils.getPath(23)) == 0) {
                currentMusic.filePath = filePath;
            }
        }
    }

    @Override
    public void onMusicChanged() {
        if (currentMusic != null) {
            MessageCenter.post(MsgID.OBSERVER_PLAYCONTROL, new MessageCenter.MessageCallback<PlaybackListener>() {
                @Override public void call() {
                    // currentMusic, curPos and the record state are read when the callback runs,
                    // not when it is posted.
                    ob.onMusicProgress(currentMusic, PlayControlImpl2.this.curPos, playRecord != null ? playRecord.state : 0);
                }
            });
        }
    }

    /**
     * Stops the service, forgets the list and selection, and notifies observers; getPlayList
     * afterwards returns a new empty temporary list.
     */
    void clearPlayList() {
        stopPlayback();

        playList = null;
        currentMusic = null;
        curPos = -1;
        MessageCenter.post(MsgID.OBSERVER_PLAYCONTROL, new MessageCenter.MessageCallback<PlaybackListener>() {
            @Override
            public void call() {
                ob.onPlayCompleted();
            }
        });
    }

    /**
     * Applies deletions and insertions only when the changed list's id equals the playing list's
     * name, then re-locates the current song.
     */
    private SongListListener playListListener = new SongListListenerAdapter() {
        @Override
        public void onSongListsLoaded(String listId, List<Music> del, List<Music> add) {

            if (playList == null || playList.getName() == null
                    || !playList.getName().equals(listId)) {
                return;
            }

            if (del != null && del.size() > 0) {
                for (int i = 0; i < del.size(); i++) {
                    // Each removed song is looked up by indexOfEx in the list's current state, so
                    // earlier deletions shifting indexes do not matter.
                    playList.delSingleMusic(playList.indexOfEx(del.get(i)));
                }
            }

            if (add != null && add.size() > 0) {
                playList.allInsert(add);
            }

            refreshCurrent();
        }
    };

    /**
     * Reacts when the temporary list is ready; in random mode the old order is dropped because the
     * list may have changed size.
     */
    private ReadyListener temporaryListListener = new ReadyListener() {

        @Override
        public void onReady() {
            if (playList == null) {
                return;
            }

            if (playMode == 3) {
                resetRandom();
            }

            refreshCurrent();
        }
    };

    /**
     * Clears per-song statistics; state, startTime, resumeTime and errorCode are left as they
     * were.
     */
    void resetRecord() {
        playRecord.music = null;
        playRecord.list = null;
        playRecord.playCount = 0;
        playRecord.pausedTime = 0;
        playRecord.progressDelta = 0;
        playRecord.seekCount = 0;
    }

    /**
     * Keeps curPos pointing at the current song after a list change; when the song is gone the
     * behaviour depends on what is left.
     */
    private void refreshCurrent() {
        if (currentMusic == null) {
            return;
        }

        final int index = playList.indexOfEx(currentMusic);

        // A found song is replaced by the list's own instance, so later identity checks in
        // playInternal match it.
        if (index != -1) {
            currentMusic = playList.get(index);
            curPos = index;
        } else {
            // The current song was removed, so playback stops before deciding what comes next.
            stopPlayback();
            if (playList.isEmpty()) {
                clearPlayList();
                DownloadService.getInstance().pause();
            } else {
                if (this.playMode == 3) {
                    playRandomNext(false);
                } else if (curPos >= playList.size() && playList.size() > 0) {
                    curPos = 0;
                    updateCurMusic();
                    playFrom(playList, curPos);
                } else if (curPos < 0 || curPos >= playList.size() || playList.size() <= 0) {
                    return; //不恢复播放逻辑
                } else {
                    updateCurMusic();
                    playFrom(playList, curPos);
                }
            }
        }
    }

    @Override
    public void onBufferingChanged(final boolean buffering) {
        MessageCenter.post(MsgID.OBSERVER_PLAYCONTROL, new MessageCenter.MessageCallback<PlaybackListener>() {
            @Override
            public void call() {
                ob.onBufferingChanged(buffering);
            }
        });
    }

    @Override
    public void onProgressUpdate(long position) {
        // The position is narrowed to int; song, position and duration are copied into locals so
        // observers get the values from this moment.
        this.progress = (int) position;
        final Music music = currentMusic;
        final int pos = this.progress;
        final int total = this.duration;
        MessageCenter.post(MsgID.OBSERVER_PLAYCONTROL, new MessageCenter.MessageCallback<PlaybackListener>() {
            @Override
            public void call() {
                ob.onMusicProgress(music, pos, total);
            }
        });
    }

    /**
     * Delegates to onPlayStart so both start callbacks share history saving and observer
     * notification.
     */
    @Override
    public void onMusicStart(Music music, int progress, int duration, boolean fd, String filePath, int fileSize) {
        onPlayStart(music, progress, duration, fd, filePath, fileSize);
    }

    @Override
    public void onTimeUpdate(int loadedBytes, int totalBytes, int position) {
        // The loaded share of the file, in percent, is reported as the buffered value.
        int buffered = totalBytes > 0 ? (int) ((long) loadedBytes * 100 / totalBytes) : 0;
        // A total of 0 bytes gives 0 percent. The long cast keeps large files correct: 30,000,000
        // of 60,000,000 bytes would overflow int when multiplied by 100 and gives 50 here. The
        // cached duration is passed on unchanged.
        onProgressUpdate(duration, position, buffered);
    }

    @Override
    public void onPrepared() {
        // Both times start together, so the first onPaused measures from preparation until an
        // onPlaying arrives.
        playRecord.startTime = System.currentTimeMillis();
        playRecord.resumeTime = playRecord.startTime;
    }

    @Override
    public void onCompletion() {
        // A finished song advances by the play mode, the same path onError uses after failures.
        autoPlayNext();
    }

    @Override
    public void onSourceChanged(String url) {
        // Goes through the same path-prefix filter as onFilePathResolved.
        onFilePathResolved(url);
    }

    @Override
    public void onLoading() {
        // Loading is reported only as buffering started; onBufferingChanged(false) has to come
        // from the caller.
        onBufferingChanged(true);
    }

    @Override
    public void onContentChanging() {
        // Observers are told that the current content is being replaced.
        MessageCenter.post(MsgID.OBSERVER_PLAYCONTROL, new MessageCenter.MessageCallback<PlaybackListener>() {
            @Override
            public void call() {
                ob.onPlayStop();
            }
        });
    }
}
