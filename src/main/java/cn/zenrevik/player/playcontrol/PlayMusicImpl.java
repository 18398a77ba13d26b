/*
 * Singleton controller that keeps the current play list, index, song and play mode, turns user
 * commands (play an item, next, previous, play or resume) into calls on the play proxy from
 * ServiceMgr, and turns the remote player's callbacks into state changes and notifications to
 * IPlayControlObserver listeners through MsgMgr. The instance must be fetched on the main thread,
 * then register loads the list and saved mode and subscribes to list changes, and setRunning(true)
 * must be set before commands or status queries do anything. Shuffle mode walks a precomputed
 * permutation of list indices with two cursors. After each play attempt, saveState writes the list
 * name, index, duration, progress and mode to ConfigManager.
 */
package cn.zenrevik.player.playcontrol;

import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import cn.zenrevik.player.PlayerApp;
import cn.zenrevik.player.bean.Music;
import cn.zenrevik.player.bean.MusicList;
import cn.zenrevik.player.config.ConfigManager;
import cn.zenrevik.player.messagemgr.MsgID;
import cn.zenrevik.player.messagemgr.MsgMgr;
import cn.zenrevik.player.modulemgr.temporary.TemporaryPlayListManager;
import cn.zenrevik.player.observers.IPlayControlObserver;
import cn.zenrevik.player.observers.ITemporaryPlayListChangeObserver;
import cn.zenrevik.player.util.KwDebug;
import cn.zenrevik.player.util.KwDirs;
import cn.zenrevik.player.util.KwFileUtils;
import cn.zenrevik.service.PlayDelegate;
import cn.zenrevik.service.PlayProxy;
import cn.zenrevik.service.ServiceMgr;

import com.blankj.utilcode.util.ToastUtils;

import java.util.Random;

/**
 * Receives the remote player's callbacks through IPlayRemoteListener; each callback checks
 * currentMusic before acting, so callbacks that arrive after the list is cleared do little more
 * than cancel a prefetch.
 */
public class PlayMusicImpl implements IPlayRemoteListener {
    // 0:单曲循环 1:顺序播放 2:列表循环 3:随机播放
    private int playMode = 1;
    private Music currentMusic;
    private MusicList playList;
    /**
     * -1 means no song is selected; saveState persists that as a CurMusicPos of -1.
     */
    private int currentIndex = -1;
    /**
     * Hold a start offset for the next startPlay and the values that getPosition and getProgress
     * report while the proxy is INIT; onProgress overwrites both.
     */
    private int duration = 0;
    private int progress = 0,lastProgress = 0,lastDuration = 0;
    /**
     * A permutation of list indices for shuffle mode; randomPos is the slot to play next and
     * randomCurPos is the slot of the song now playing.
     */
    private int[] randomOrder = null;
    private int randomPos = 0,randomCurPos = 0;
    /**
     * startPlay resets this to 0 so onError may replay a song up to 3 times; setting it to 3 turns
     * further retries off for the current song.
     */
    private int retryCount = 0;
    /**
     * failCount counts songs that failed in a row and errorCount counts the same failures minus
     * FILENOTEXIST and DECODE_FAILE; a position update clears both, and onError stops playback
     * when errorCount reaches 5 or failCount reaches the list size.
     */
    private int failCount = 0;
    private int errorCount = 0;
    private OnPlayContentChangedListener playContentListener;
    /**
     * While false, commands return false, getStatus reports INIT and prefetch cancelling is
     * skipped.
     */
    private boolean running = false;


    private static PlayMusicImpl instance;

    /**
     * Record of the current song's playback; status becomes 1 when a play starts, 0 in
     * onMusicChanged and 2 on an error, and onContentReset forwards it to observers.
     */
    static class LogInfo {
        Music music;
        MusicList list;
        int status;     //  0:播放正常完成  1: 播放中断   2:播放中出错
        int errorCode ;
        int bufferCount;
        int bufferTime;
        long startTime;
        long playDuration;
        int position;
        long bufferStart;
    }

    LogInfo logInfo = new LogInfo();
    //设置播放来源
    private int playSource = 0;
    public void setPlaySource(int playsource) {
        playSource = playsource;
    }
    /**
     * Created lazily on first use; destroy clears the reference, so the next call builds a new
     * instance that needs register and setRunning again.
     */
    protected static PlayMusicImpl getInstance() {
        KwDebug.checkMainThread();
        if (instance == null)
            instance = new PlayMusicImpl();

        return instance;
    }

    protected void setPlayContentListener(OnPlayContentChangedListener playContentListener) {
        this.playContentListener = playContentListener;
    }

    protected void setRunning(boolean running) {
        this.running = running;
    }


    /**
     * Must run before list commands rely on playList; the saved mode falls back to 1 when none is
     * stored.
     */
    protected void register() {
        playList = TemporaryPlayListManager.getInstance().getPlayList();
        MsgMgr.attachMessage(MsgID.OBSERVER_TEMPORARY_PLAYLIST_CHANGE,
                playListChangeListener);
        playMode = ConfigManager.getInt("PlayControl",
                "PlayMode", 1);
    }

    private PlayMusicImpl() {
    }

    /**
     * Only the static reference and the subscription are dropped; this object's fields stay as
     * they are.
     */
    protected void destroy() {
        instance = null;
        MsgMgr.detachMessage(MsgID.OBSERVER_TEMPORARY_PLAYLIST_CHANGE,
                playListChangeListener);
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    /**
     * Loads the list on demand so callers get one even if register has not run.
     */
    public MusicList getPlayList() {
        if (playList == null)
            playList = TemporaryPlayListManager.getInstance().getPlayList();
        return playList;
    }

    public Music getCurrentMusic() {
        return currentMusic;
    }

    public int getPlayMode() {
        return playMode;
    }

    /**
     * Acts only on a real change: the shuffle order is thrown away so shuffle restarts with a new
     * permutation, the mode is saved, and observers receive the new mode value through onSeekTo.
     */
    public void setPlayMode(int mode) {
        KwDebug.assertTrue(mode == 2
                || mode == 1
                || mode == 3 || mode == 0);

        if (playMode != mode) {
            playMode = mode;

            clearRandomOrder();

            ConfigManager.setLongNotify(
                    "PlayControl",
                    "PlayMode", playMode, false);

            MsgMgr.asyncNotify(MsgID.OBSERVER_PLAYCONTROL,
                    new MsgMgr.Caller<IPlayControlObserver>() {
                        @Override
                        public void call() {
                            ob.onSeekTo(playMode);
                        }
                    });

        }
    }

    /**
     * Plays item pos of list, where position is a start offset or -1 for none. A pos of -1 in
     * shuffle mode starts shuffle over the given list and returns true; on every other path it
     * returns false whether or not startPlay succeeds, and out-of-range pos or a null list returns
     * false without playing.
     */
    private boolean playInList(MusicList list, int pos, int position) {
        if (list == null)
            return false;

        // Keeps the outgoing song's numbers before the fields below are overwritten.
        lastProgress = progress;
        lastDuration = duration;

        if (pos == -1 && playMode == 3) {
            clearRandomOrder();
            playList = list;

            MsgMgr.asyncNotify(MsgID.OBSERVER_PLAYCONTROL,
                    new MsgMgr.Caller<IPlayControlObserver>() {
                        @Override
                        public void call() {
                            ob.onRelease();
                        }
                    });
            playRandomNext(false);
            return true;
        }

        if (pos >= list.size() || pos < 0) {
            return false;
        }

        // Adopting a different list tells observers through onRelease and, in shuffle mode, drops
        // the permutation built for the old list.
        if (!list.equals(playList)) {
            if (playMode == 3)
                clearRandomOrder();
            playList = list;

            MsgMgr.asyncNotify(MsgID.OBSERVER_PLAYCONTROL,
                    new MsgMgr.Caller<IPlayControlObserver>() {
                        @Override
                        public void call() {
                            ob.onRelease();
                        }
                    });
        }

        failCount = 0;
        errorCount = 0;
        logInfo.status = 1;
        if (playContentListener != null) {
            playContentListener.onPlayContentChanged(PlayDelegate.PlayContent.MUSIC);
        }

        Music music = list.get(pos);

        // With an offset, progress carries it into startPlay; for example position 30000 sets
        // progress to 30000, and startPlay passes that as the start when the proxy is INIT or
        // position is above 0.
        if (position > -1) {
            duration = music.getDuration();
            progress = position;
        }

        // A different song with no offset starts at 0; replaying the same song with no offset
        // keeps the stored progress, which startPlay uses when the proxy is INIT.
        if (music != currentMusic && position < 0) {
            duration = 0;
            progress = 0;
        }


        // On a successful start the counters restart for the new song, the log record begins, and
        // currentIndex moves to pos; a failed start leaves the previous song and index in place.
        if (startPlay(music, position)) {
            duration = 0;
            progress = 0;
            currentMusic = music;
            logInfo.music = music;
            logInfo.list = playList;
            logInfo.startTime = System.currentTimeMillis();
            currentIndex = pos;
            TemporaryPlayListManager.getInstance().clearInterCut(currentMusic);

            MsgMgr.asyncNotify(MsgID.OBSERVER_PLAYCONTROL,
                    new MsgMgr.Caller<IPlayControlObserver>() {
                        @Override
                        public void call() {
                            ob.onStop();
                        }
                    });

        }

        // Runs after failed starts too, so the saved state is the previous song's if startPlay
        // failed.
        saveState();
        return false;
    }

    /**
     * Same start sequence as playInList for one song outside any list position: playList is left
     * unchanged and currentIndex becomes 0, so next and previous continue from index 0 of the
     * current list. Like playInList it returns false after the attempt.
     */
    private boolean playMusic(Music music, int position) {
        if (music == null)
            return false;

        failCount = 0;
        errorCount = 0;
        logInfo.status = 1;

        if (position > -1) {
            duration = music.getDuration();
            progress = position;
        }

        if (music != currentMusic && position < 0) {
            duration = 0;
            progress = 0;
        }

        if (startPlay(music, position)) {
            duration = 0;
            progress = 0;
            currentMusic = music;
            logInfo.music = music;
            logInfo.list = playList;
            logInfo.startTime = System.currentTimeMillis();
            currentIndex = 0;
            MsgMgr.asyncNotify(MsgID.OBSERVER_PLAYCONTROL,
                    new MsgMgr.Caller<IPlayControlObserver>() {
                        @Override
                        public void call() {
                            ob.onStop();
                        }
                    });

        }

        saveState();
        return false;
    }

    /**
     * With the service running this only cancels a pending prefetch on the proxy; it does not stop
     * the playing song.
     */
    private void stopServiceIfRunning() {
        if (!running) {
            return;
        }

        ServiceMgr.getPlayProxy().cancelPrefetch();
    }

    public boolean playFromList(MusicList list, int pos, int position) {
        // 如果没有版权
        if(!PlayerApp.isCopyrightOk()) {
            MsgMgr.asyncNotify(MsgID.OBSERVER_PLAYCONTROL, new MsgMgr.Caller<IPlayControlObserver>() {
                @Override
                public void call() {
                    ob.onPlayError(PlayDelegate.ErrorCode.NOCOPYRIGHT);
                }
            });
            return false;
        }

        if (list != null && pos > -1 && pos < list.size()) {
            Music music = list.get(pos);
            if (music != null) {
                if (!music.isLocalFile() && !KwFileUtils.isExist(music.filePath)) {
                    Log.d("xsp", "filePath:" + music.filePath);
                    return playInList(list, pos, position);
                }
            }
        }
        return playInList(list, pos, position);
    }

    /**
     * Starts item pos with no offset and marks the source as 4.
     */
    public boolean playListItem(MusicList list, int pos) {
        playSource = 4;
        return playFromList(list, pos, -1);
    }

    /**
     * An offset of 0 takes playMusic's offset branch: duration comes from the song's metadata and
     * progress becomes 0.
     */
    public boolean playSingle(Music music){
        return playMusic(music, 0);
    }

    /**
     * Unlike playListItem it leaves playSource as the caller set it, which keeps shuffle and
     * previous-track sources intact.
     */
    public boolean playListItemDefault(MusicList list, int pos, boolean auto) {
        return playFromList(list, pos, -1);
    }

    public boolean playListItemWithOffset(MusicList list, int pos,
                                          int position) {
        return playFromList(list, pos, position);
    }

    /**
     * PAUSE resumes on the proxy, INIT or STOP restarts the current index through playListItem,
     * PLAYING or BUFFERING returns true without changing anything, and any other state returns
     * false.
     */
    public boolean togglePlayPause() {
        if (!running) {
            return false;
        }

        if(currentMusic == null){
            ToastUtils.showShort("当前无歌曲播放");
            return false;
        }

        if (getStatus() == PlayProxy.Status.PAUSE) {
            return ServiceMgr.getPlayProxy().resume();
        } else if (getStatus() == PlayProxy.Status.INIT || getStatus() == PlayProxy.Status.STOP) {
            return playListItem(playList, currentIndex);
        } else if (getStatus() == PlayProxy.Status.PLAYING || getStatus() == PlayProxy.Status.BUFFERING) {
            return true;
        }
        return false;
    }

    /**
     * Shuffle advances the permutation; other modes step forward with wrap, e.g. index 4 of a
     * 5-song list goes to 0. An index outside the list returns true without playing.
     */
    public boolean playNext() {
        if (!running) {
            return false;
        }

        if(playList == null || playList.size() == 0){
            ToastUtils.showShort("当前无歌曲播放");
            return false;
        }

        playSource = 2;
        if (playMode == 3) {
            playRandomNext(false);
        } else {
            int idx = getCurrentIndex();
            if (idx <= -1 || idx >= playList.size()) {
                return true;
            }

            if (idx == playList.size() - 1) {
                idx = 0;
            } else {
                idx++;
            }
            playListItem(playList, idx);
        }
        return true;
    }

    /**
     * Shuffle steps randomCurPos back one slot with wrap. For a 5-song list at slot 0,
     * randomCurPos becomes 5 then 4 and plays randomOrder[4]; randomPos becomes 5, so the next
     * shuffle advance builds a fresh permutation. At slot 2 it plays slot 1 and sets randomPos to
     * 2, so the next advance replays the song just left.
     */
    public boolean playPrevious() {
        if (!running) {
            return false;
        }

        if(playList == null || playList.size() == 0){
            ToastUtils.showShort("当前无歌曲播放");
            return false;
        }

        playSource = 3;
        int idx = -1;
        if (playMode == 3) {
            if (randomOrder == null || randomPos >= randomOrder.length) {
                generateRandomOrder(playList.size());
            }
            // The permutation may have been built for a list of another size, so an out-of-range
            // slot or entry stops here without playing.
            if (randomOrder == null || randomCurPos >= randomOrder.length) {
                return true;
            }
            if (randomOrder[randomCurPos] >= playList.size()) {
                return true;
            }
            Log.i("wangna", "pre------>randPlayCurPos:" + randomCurPos + ",randPlayPos" + randomPos);
            if (randomCurPos <= 0) {
                randomCurPos += playList.size();
            }
            randomCurPos--;
            // If the list is longer than the permutation, the wrapped cursor can pass its end; the
            // last list index is then played directly.
            if (randomCurPos >= randomOrder.length) {
                randomCurPos = playList.size() - 1;
                idx = randomCurPos;
            } else {
                idx = randomOrder[randomCurPos];
            }
            randomPos = randomCurPos + 1;
            // Goes through playListItemDefault so the source stays 3.
            playListItemDefault(playList, idx, false);
        } else {
            // Outside shuffle, steps back with wrap, e.g. index 0 of a 5-song list goes to 4.
            idx = getCurrentIndex();
            if (idx <= -1 || idx >= playList.size()) {
                return true;
            }
            if (idx == 0) {
                idx = playList.size() - 1;
            } else {
                idx--;
            }
            if (idx < 0) {
                idx = 0;
            }

            playListItem(playList, idx);
        }
        return true;
    }

    /**
     * Reports INIT when the controller is not running or no proxy exists.
     */
    public PlayProxy.Status getStatus() {
        if (!running) {
            return PlayProxy.Status.INIT;
        }

        if (ServiceMgr.getPlayProxy() != null)
            return ServiceMgr.getPlayProxy().getStatus();
        else
            return PlayProxy.Status.INIT;
    }

    /**
     * While INIT with a song selected this returns the stored duration field instead of a proxy
     * position; otherwise it returns the proxy's getCurrentPos.
     */
    public int getPosition() {
        if (!running) {
            return 0;
        }
        if (getStatus() == PlayProxy.Status.INIT && currentMusic != null)
            return duration;
        if (ServiceMgr.getPlayProxy() != null)
            return ServiceMgr.getPlayProxy().getCurrentPos();
        else
            return 0;

    }

    /**
     * While INIT with a song selected this returns the stored progress; otherwise it returns the
     * same proxy getCurrentPos as getPosition.
     */
    public int getProgress() {
        if (!running) {
            return 0;
        }
        if (getStatus() == PlayProxy.Status.INIT && currentMusic != null)
            return progress;
        if (ServiceMgr.getPlayProxy() != null)
            return ServiceMgr.getPlayProxy().getCurrentPos();
        else
            return 0;
    }

    /**
     * Re-derives currentMusic from currentIndex; an index outside the list clears both to the
     * no-song state.
     */
    void refreshCurrentMusic() {
        if (playList == null || currentIndex >= playList.size()
                || currentIndex <= -1) {
            currentMusic = null;
            currentIndex = -1;
        } else {
            currentMusic = playList.get(currentIndex);
        }
    }

    /**
     * Hands the song to the proxy and returns true unless the proxy is missing or answers TOOFAST;
     * other error codes still return true. The status is read first because it decides the start
     * offset below.
     */
    boolean startPlay(final Music music, int position) {
        retryCount = 0;
        music.setPlayFail(false);
        PlayProxy.Status status = getStatus();
        // Without a proxy the user is shown a message and the app exits.
        if (ServiceMgr.getPlayProxy() == null) {
            Toast.makeText(PlayerApp.getApplication(), "很抱歉，播放服务出现异常，请您重新启动！", Toast.LENGTH_SHORT).show();
            PlayerApp.exitApp();
            return false;
        }
        PlayProxy.ErrorCode errcode;

        if (playContentListener != null) {
            playContentListener.onPlayContentChanged(PlayDelegate.PlayContent.MUSIC);
        }

        // syncNotify runs the observers before the play call below, so they learn the new song and
        // its source first.
        if (playSource > 0) {
            final int value = playSource;
            MsgMgr.syncNotify(MsgID.OBSERVER_PLAYCONTROL, new MsgMgr.Caller<IPlayControlObserver>() {
                @Override
                public void call() {
                    ob.onMusicChanged(music, value);
                }
            });
            playSource = 0;
        } else {
            Log.d("SwitchMode", "未知播放模式触发！");
        }
        if (ServiceMgr.getPlayProxy() != null) {
            boolean IsTemporary = false;
            // Lists named "电台" or "免流量电台" are played with the second play argument true.
            if (playList != null)
                IsTemporary = ("电台".equals(playList.getName()) || "免流量电台".equals(playList.getName()));
            if (IsTemporary) {
                // For those lists the stored progress is the start only when the proxy is INIT;
                // otherwise they start at 0.
                if (status == PlayProxy.Status.INIT) {
                    errcode = ServiceMgr.getPlayProxy().play(music, true, progress, false);
                } else {
                    errcode = ServiceMgr.getPlayProxy().play(music, true, 0, false);
                }
            } else {
                // For other lists the stored progress is the start when the proxy is INIT or an
                // offset was given; e.g. position -1 with the proxy in STOP starts at 0.
                if (status == PlayProxy.Status.INIT || position > 0) {
                    errcode = ServiceMgr.getPlayProxy().play(music, false, progress, false);
                } else {
                    errcode = ServiceMgr.getPlayProxy().play(music, false, 0, false);
                }
            }
            Log.d("PlayControlImpl", "play music:" + music.getName());
            // Cancels any prefetch right after handing over the new song.
            stopPlaying();
            if (errcode == PlayProxy.ErrorCode.TOOFAST) {
                Log.d("PlayControlImpl", "play click too fast");
                return false;
            }
        } else {
            Log.d("playProxy", "play.but Proxy is Null");
            ServiceMgr.connect(null);
            return false;
        }
        return true;
    }

    /**
     * Advances with autoPlayNext only when the flag is false.
     */
    private void playNextUnless(boolean what) {
        if (what) {
            return;
        }
        autoPlayNext();
    }

    /**
     * Picks and plays the next song after one ends or fails, by mode: 0 replays the current song
     * unless it failed, then moves on with wrap; 1 plays the next and clears the list after the
     * last; 2 moves on with wrap; 3 takes the next shuffle slot. Does nothing on an empty list or
     * an index outside it.
     */
    public void autoPlayNext() {
        int idx;
        if (playList == null || playList.size() == 0) {
            Log.d("PlayControlImpl", "autoPlayNext current list error");
            return;
        }
        playSource = 1;

        int tmpFailCount = failCount;    // 因为 playListItem 里会清空
        if (playMode == 0) {
            if (currentMusic == null || currentMusic.isPlayFail()) {
                idx = getCurrentIndex();
                if (idx <= -1 || idx >= playList.size()) {
                    return;
                }
                if (idx == playList.size() - 1) {
                    idx = 0;
                } else {
                    idx++;
                }
                playListItemDefault(playList, idx, true);
            } else {
                playListItemDefault(playList, currentIndex, true);
            }
        } else if (playMode == 1) {
            idx = getCurrentIndex();
            if (idx <= -1 || idx >= playList.size()) {
                return;
            }
            if (idx == playList.size() - 1) {
                clearCurrentList();
            } else {
                playListItemDefault(playList, idx + 1, true);
            }
        } else if (playMode == 2) {
            idx = getCurrentIndex();
            if (idx <= -1 || idx >= playList.size()) {
                return;
            }
            if (idx == playList.size() - 1) {
                idx = 0;
            } else {
                idx++;
            }
            playListItemDefault(playList, idx, true);
        } else if (playMode == 3) {
            playRandomNext(true);
        }
        // Restoring the count lets onError stop a run of failures: in a 3-song list where all
        // fail, failCount goes 1, 2, 3 across the failures, and at 3 it reaches the list size and
        // playback stops.
        failCount = tmpFailCount;
    }

    /**
     * A prefetch may have been chosen from the old permutation, so it is cancelled when one
     * existed.
     */
    void clearRandomOrder() {
        if (randomOrder != null) {
            stopPlaying();
        }
        randomOrder = null;
    }

    /**
     * Guesses the next song and asks the proxy to prefetch it: mode 2 takes the next index with
     * wrap, mode 3 takes randomOrder[randomPos] when valid, and mode 1 or a radio-named list takes
     * the next index without wrap. Mode 0 on other lists prefetches nothing. Songs with a mid of 0
     * are skipped.
     */
    void prefetchNextMusic() {
        if( playList == null )
            return;

        Music music = null;
        if(playMode != 1 && (playList == null || !("电台".equals(playList.getName()) || "免流量电台".equals(playList.getName())) )){
            if(playMode == 2){
                int idx = getCurrentIndex();
                if(idx > -1 && idx < playList.size()){
                    if(idx < playList.size()-1){
                        idx++;
                    }else{
                        idx = 0;
                    }
                    music = playList.get(idx);
                }
            }
            else if(playMode == 3){
                if(randomOrder != null && randomPos < randomOrder.length
                        && randomOrder[randomPos] < playList.size()){
                    music = playList.get(randomOrder[randomPos]);
                }
            }
        }else{
            int idx = getCurrentIndex();
            if(idx > -1 && idx < playList.size()-1 && playList.size() > 1){
                music = playList.get(idx+1);
            }
        }
        if(music != null && music.getMid() != 0){
            ServiceMgr.getPlayProxy().prefetch(music);
            Log.d("PlayControlImpl", "prefetch music :" + music.getName());
        }
    }

    /**
     * Only cancels the pending prefetch on the proxy.
     */
    void stopPlaying() {
        ServiceMgr.getPlayProxy().cancelPrefetch();
    }

    /**
     * Plays the shuffle slot at randomPos, records it as randomCurPos and advances randomPos; when
     * the permutation is missing or used up, a new one is built for the current list size. An
     * empty list builds none, so the second guard returns.
     */
    void playRandomNext(boolean auto) {
        if (playList == null || playList.size() == 0) {
            Log.d("PlayControlImpl", "randPlayCurList,curlist == 0");
            //播放出问题
        }
        if(randomOrder == null || randomPos >= randomOrder.length){
            generateRandomOrder(playList.size());
        }
        if(randomOrder == null || randomPos >= randomOrder.length) {
            return;
        }
        if(randomOrder[randomPos] < 0){
            return;
        }
        randomCurPos = randomPos;
        playListItemDefault(playList, randomOrder[randomPos], auto);
        randomPos++;
        Log.i("wangna", "next---->randPlayCurPos:" + randomCurPos + ",randPlayPos" + randomPos);
    }

    Random random = null;
    /**
     * Fills num with 0..size-1 and swaps each slot with a random one across the whole array;
     * randomPos restarts at 0. Size 0 leaves the previous permutation and cursor untouched.
     */
    void generateRandomOrder(int size) {
        if (size == 0)
            return;

        int num[] = new int[size];
        randomOrder = num;
        randomPos = 0;

        for (int i = 0; i < size; i++)
            num[i] = i;

        for (int i = 0; i < size; i++) {
            int index = randomIndex(size);
            int tmp = num[i];
            num[i] = num[index];
            num[index] = tmp;
        }
    }

    /**
     * The generator is seeded from the clock once and reused. Math.abs cannot make
     * Integer.MIN_VALUE positive, so that value takes its own branch; any other value maps into
     * 0..size-1, e.g. -7 with size 5 gives 7 % 5 = 2.
     */
    private int randomIndex(int size) {
        if (random == null) {
            long seed = System.currentTimeMillis();
            random = new Random(seed);
        }
        int i = random.nextInt();
        if (Integer.MIN_VALUE != i)
            return Math.abs(i) % size;
        else
            return Integer.MIN_VALUE % size;

    }

    /**
     * Writes the resume state: a missing or unnamed list saves a blank name with index -1 and zero
     * duration and progress, a named list with no current song saves its name with the same -1 and
     * zeros, and otherwise the index, duration and progress are saved; the mode is always saved.
     */
    void saveState() {
        if (playList == null || TextUtils.isEmpty(playList.getName())) {
            ConfigManager.setStringNotify(
                    "PlayControl",
                    "CurListName", "", false);
            ConfigManager.setLongNotify(
                    "PlayControl",
                    "CurMusicPos",
                    -1L, false);
            ConfigManager.setLongNotify(
                    "PlayControl",
                    "CurDuration", 0, false);
            ConfigManager.setLongNotify(
                    "PlayControl",
                    "CurProgress", 0, false);
        } else {
            ConfigManager.setStringNotify("PlayControl",
                    "CurListName",
                    playList.getName(), false);
            if (currentIndex == -1 || currentMusic == null) {
                ConfigManager.setLongNotify(
                        "PlayControl",
                        "CurMusicPos",
                        -1L, false);
                ConfigManager.setLongNotify(
                        "PlayControl",
                        "CurDuration", 0,
                        false);
                ConfigManager.setLongNotify(
                        "PlayControl",
                        "CurProgress", 0,
                        false);
            } else {
                ConfigManager.setLongNotify(
                        "PlayControl",
                        "CurMusicPos",
                        currentIndex, false);
                ConfigManager.setLongNotify(
                        "PlayControl",
                        "CurDuration", duration,
                        false);
                ConfigManager.setLongNotify(
                        "PlayControl",
                        "CurProgress", progress,
                        false);

            }
        }
        ConfigManager.setLongNotify("PlayControl",
                "PlayMode", playMode, false);
    }

    /**
     * Buffering means the song is not heard: the observers see the play state turn off while it
     * lasts.
     */
    @Override
    public void onBufferingChanged(boolean isBuffering) {
        onPlayStateChanged(!isBuffering);
    }

    /**
     * With no current song this only cancels a prefetch; otherwise observers get the state
     * asynchronously.
     */
    public void onPlayStateChanged(final boolean state) {
        if (currentMusic == null) {
            stopServiceIfRunning();
            return;
        }
        MsgMgr.asyncNotify(MsgID.OBSERVER_PLAYCONTROL,
                new MsgMgr.Caller<IPlayControlObserver>() {
                    @Override
                    public void call() {
                        ob.onPlayStateChanged(state);
                    }
                });
    }

    /**
     * A position update shows the song is playing, so failure counters clear and retryCount 3
     * stops onError from retrying it. Observers get onPause, and a prefetch of the predicted next
     * song is requested on every update.
     */
    @Override
    public void onPositionChanged(long time) {
        if (currentMusic == null) {
            stopServiceIfRunning();
        } else {
            failCount = 0;
            errorCount = 0;
            logInfo.playDuration = time - logInfo.startTime;
            retryCount = 3;
            logInfo.position = getPosition();
            MsgMgr.asyncNotify(MsgID.OBSERVER_PLAYCONTROL,
                    new MsgMgr.Caller<IPlayControlObserver>() {
                        @Override
                        public void call() {
                            ob.onPause();
                        }
                    });
            prefetchNextMusic();
        }

    }

    @Override
    public void onComplete() {

    }

    /**
     * Errors ordered after UNKNOWN reset the log record; others mark it as an error with the
     * code's ordinal. Only DECODE_FAILE, NO_DECODER, UNKNOWN and IO_ERROR are retried, each retry
     * replaying the current song from 0, up to 3 times since startPlay reset the counter.
     */
    @Override
    public void onError(final PlayDelegate.ErrorCode error) {
        if (currentMusic == null) {
            stopServiceIfRunning();
            return;
        }
        if (error.ordinal() > PlayDelegate.ErrorCode.UNKNOWN.ordinal()) {
            resetLogInfo();
        } else {
            logInfo.status = 2;
            logInfo.errorCode = error.ordinal();
            if (playContentListener != null) {
                playContentListener.onPlayContentChanged(PlayDelegate.PlayContent.MUSIC);
            }
        }
        if (error != PlayDelegate.ErrorCode.DECODE_FAILE
                && error != PlayDelegate.ErrorCode.NO_DECODER
                && error != PlayDelegate.ErrorCode.UNKNOWN
                && error != PlayDelegate.ErrorCode.IO_ERROR) {
            retryCount = 3;
        }
        if (retryCount < 3) {
            Log.d("PlayControlImpl", "play fail,retry times:" + retryCount);
            retryCount++;
            if (playList != null && (("电台".equals(playList.getName())) || ("免流量电台".equals(playList.getName())))) {
                ServiceMgr.getPlayProxy().play(currentMusic, true, 0, false);
            } else {
                ServiceMgr.getPlayProxy().play(currentMusic, false, 0, false);
            }
            Log.d("PlayControlImpl", "play music:" + currentMusic.getName());
            return;
        }

        // Once retries are exhausted the song is marked failed, which makes single-loop mode move
        // past it in autoPlayNext.
        currentMusic.setPlayFail(true);
        failCount++;
        if (error != PlayDelegate.ErrorCode.FILENOTEXIST && error != PlayDelegate.ErrorCode.DECODE_FAILE)
            errorCount++;

        MsgMgr.asyncNotify(MsgID.OBSERVER_PLAYCONTROL,
                new MsgMgr.Caller<IPlayControlObserver>() {
                    @Override
                    public void call() {
                        ob.onPlayError(error);
                    }
                });

        // ONLYWIFI notifies observers but neither advances nor stops.
        if (error == PlayDelegate.ErrorCode.ONLYWIFI)
            return;

        if (errorCount >= 5
                || (playList != null && playList.size() <= failCount)) {
            Log.d("PlayControlImpl", "play fail num >= 5, stopplay");

            // Clears the current song and index but keeps the list, so callbacks after this only
            // cancel prefetches.
            currentMusic = null;
            currentIndex = -1;
        } else {
            // NOCOPYRIGHT stays on the failed song; other errors advance through autoPlayNext.
            if (error != PlayDelegate.ErrorCode.NOCOPYRIGHT) {
                Log.d("PlayControlImpl", "play fail,next music");
                playNextUnless(false);

            }
        }
    }

    /**
     * Takes the reported path as the song's file only when it starts with the song directory from
     * KwDirs.
     */
    @Override
    public void onMessage(String filePath) {
        if (currentMusic != null) {
            if (!TextUtils.isEmpty(filePath)
                    && filePath.indexOf(KwDirs.getDir(KwDirs.SONG)) == 0) {
                currentMusic.filePath = filePath;
            }
        }
    }

    /**
     * Marks the log record as completed and forwards the preparation details to observers; when
     * the flag argument is true it also advances with autoPlayNext.
     */
    @Override
    public void onMusicChanged(final Music music, final int duration,
                               final int position, final boolean isAlbumArtOrLrcCanShow, String source, int errcode) {
        logInfo.status = 0;

        MsgMgr.asyncNotify(MsgID.OBSERVER_PLAYCONTROL,
                new MsgMgr.Caller<IPlayControlObserver>() {
                    @Override
                    public void call() {
                        ob.onMusicPrepared(music, duration, position,
                                isAlbumArtOrLrcCanShow);
                    }
                });
        if (isAlbumArtOrLrcCanShow)
            playNextUnless(false);
    }

    /**
     * The first argument is stored as duration and the second as progress; these are what
     * getPosition, getProgress and saveState use while the proxy is INIT. Observers receive the
     * second and third arguments.
     */
    @Override
    public void onProgress(final int progress, final int cachePrecent,
                           final int serviceProgress) {
        this.duration = progress;
        this.progress = cachePrecent;
        MsgMgr.asyncNotify(MsgID.OBSERVER_PLAYCONTROL,
                new MsgMgr.Caller<IPlayControlObserver>() {
                    @Override
                    public void call() {
                        ob.onBufferingProgress(cachePrecent, serviceProgress);
                    }
                });

    }

    /**
     * Counts a buffering start and stamps its time for onStop to measure; observers get
     * onPrevious.
     */
    @Override
    public void onStart() {
        logInfo.bufferCount++;
        logInfo.bufferStart = System.currentTimeMillis();
        MsgMgr.asyncNotify(MsgID.OBSERVER_PLAYCONTROL,
                new MsgMgr.Caller<IPlayControlObserver>() {
                    @Override
                    public void call() {
                        ob.onPrevious();
                    }
                });

    }

    /**
     * Adds the time since the last onStart to the buffering total; observers get onCompletion.
     */
    @Override
    public void onStop() {
        long bufferStop = System.currentTimeMillis();
        logInfo.bufferTime += bufferStop - logInfo.bufferStart;

        MsgMgr.asyncNotify(MsgID.OBSERVER_PLAYCONTROL,
                new MsgMgr.Caller<IPlayControlObserver>() {
                    @Override
                    public void call() {
                        ob.onCompletion();
                    }
                });
    }

    /**
     * The observer call reads currentMusic, currentIndex and the log status when it runs, not when
     * it is queued.
     */
    @Override
    public void onContentReset() {
        if (currentMusic != null) {
            MsgMgr.asyncNotify(MsgID.OBSERVER_PLAYCONTROL,
                    new MsgMgr.Caller<IPlayControlObserver>() {
                        @Override
                        public void call() {
                            ob.onMusicPlayed(
                                    currentMusic,
                                    currentIndex,
                                    logInfo != null ? logInfo.status
                                            : 0);
                        }
                    });
        }
    }

    /**
     * Drops list, song and index after cancelling any prefetch and tells observers through
     * onRelease; TemporaryPlayListManager keeps its own list.
     */
    void clearCurrentList() {
        stopServiceIfRunning();
        playList = null;
        currentMusic = null;
        currentIndex = -1;
        MsgMgr.asyncNotify(MsgID.OBSERVER_PLAYCONTROL,
                new MsgMgr.Caller<IPlayControlObserver>() {
                    @Override
                    public void call() {
                        ob.onRelease();
                    }
                });
    }

    /**
     * Leaves status, errorCode, startTime and bufferStart as they were.
     */
    void resetLogInfo() {
        logInfo.music = null;
        logInfo.list = null;
        logInfo.bufferCount = 0;
        logInfo.bufferTime = 0;
        logInfo.playDuration = 0;
        logInfo.position = 0;
    }

    /**
     * Keeps the controller in step with the shared temporary list. If the current song is still
     * present only the index moves; if it is gone, an empty list clears everything, shuffle plays
     * a new random pick, and other modes play whatever now sits at the old index, clamped to the
     * last item. E.g. removing the playing last song of 5 clamps index 4 to 3.
     */
    private ITemporaryPlayListChangeObserver playListChangeListener = new ITemporaryPlayListChangeObserver() {
        @Override
        public void onPlayListChanged() {
            playList = TemporaryPlayListManager.getInstance().getPlayList();
            if (playList == null) {
                return;
            }

            if (playMode == 3) {
                clearRandomOrder();
            }

            if (currentMusic != null) {
                int pos = playList.indexOf(currentMusic);

                if (pos == -1) {
                    stopServiceIfRunning();

                    if (playList.isEmpty()) {
                        // An empty list stops everything, and a later focus gain does not resume it.
                        clearCurrentList();
                        ServiceMgr.getPlayProxy().setNoRecoverPause();
                    } else {
                        if(playMode == 3){
                            playRandomNext(false);
                            return;
                        }
                        if (currentIndex >= playList.size())
                            currentIndex = playList.size() - 1;
                        refreshCurrentMusic();
                        playListItem(playList, currentIndex);
                    }
                } else {
                    // Takes the list's own instance so later identity checks against list entries,
                    // such as in playInList, match.
                    currentMusic = playList.get(pos);
                    currentIndex = pos;
                }
            }
        }
    };
}
