/*
 * Takes the player screens' commands and the play service's events and routes both through one
 * object. Most queries and play commands go straight to the PlayControlImpl2 singleton. Pause,
 * seek, stop and status go to the DownloadService play proxy and are skipped until serviceReady is
 * true. Service events arrive through serviceDelegate, go on to the engine, refresh the
 * notification, and some are dispatched to PlaybackListener observers under messageId. init() must
 * run first: it registers the app and config observers, binds the engine and delegate, and starts
 * a phone call listener; onStopped() on the app observer redoes the binding.
 */
package cn.zenrevik.player.playcontrol;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import cn.zenrevik.player.PlayerApp;
import cn.zenrevik.player.bean.Music;
import cn.zenrevik.player.bean.MusicList;
import cn.zenrevik.player.callback.PlaybackListener;
import cn.zenrevik.player.callback.PlayerListenerAdapter;
import cn.zenrevik.player.callback.StringPairListenerAdapter;
import cn.zenrevik.player.messagemgr.MessageCenter;
import cn.zenrevik.player.messagemgr.MsgID;
import cn.zenrevik.player.modulemgr.ModuleManager;
import cn.zenrevik.player.notify.NotificationHelper;
import cn.zenrevik.player.util.ErrorReporter;
import cn.zenrevik.player.util.NetworkStateUtil;
import cn.zenrevik.service.DownloadService;
import cn.zenrevik.service.PlayDelegate;
import cn.zenrevik.service.PlayDelegate.ErrorCode;
import cn.zenrevik.service.PlayDelegate.PlayContent;
import cn.zenrevik.service.PlayProxy;

/**
 * 多种播放调度引擎的内核处理，向业务层提供统一的封装。<br>
 * 接口类{@link PlayController} 是一个门面，通过该类隔离了具体的实现，关注于面向的业务的接口功能。<br>
 *
 * {@link PlayEventListener},监听播放过程中的状态变换。<br>
 *
 * {@link ShakeDetector} 是一个后台的监听组件，监听晃动的情况，用来触发切换的功能
 *
 * 从{@link MsgID#OBSERVER_APP}观察到APP事件后，初始化{@link PlayController}的行为。
 */

public class PlayControlImpl implements PlayController, PlayControl, PlayEventListener.PlayContentCallback, ShakeDetector.ShakeListener {

    /**
     * Set to the PlayControlImpl2 singleton by init() and by the app observer's onStopped(); it
     * stays null before that, which is why the event handlers check it.
     */
    private PlayEventListener engine = null;// 当前使用的播放引擎
    /**
     * onPlayStart, onPlayStop, onPlayIndexChanged and setMuted report and drop their event unless
     * this equals OBSERVER_PLAYCONTROL; it is null until init(), onStopped() or applyPlayContent()
     * sets it.
     */
    private MsgID messageId = null;     // 信息推送的标识，对应的标识会回调不同的接口
    private PlayContent playContent = PlayContent.MUSIC;// 当前的播放类型
    private boolean playerReady = false;  // 播放器初始化完毕？
    /**
     * True from onPlayStart() until pause() or stop(); needsResume() uses it to tell a pause this
     * class asked for from one it did not.
     */
    private boolean active = false;   // 播放器被激活？
    /**
     * Gates pause, resume, seek, stop, status, progress and buffer calls; read from
     * DownloadService.isReady() in init() and set true when the app observer's onStopped() runs.
     */
    private boolean serviceReady = false;   // 后台服务是否已就绪

    /**
     * Set on the play proxy: the play service's events arrive here and go to this object's
     * handlers of the same names. Kept apart from this class so that the service's event names
     * (play, stop, playNext...) do not clash with the commands the screens call on it.
     */
    private final PlayDelegate serviceDelegate = new PlayDelegate() {
        @Override
        public void onLoading() {
            PlayControlImpl.this.onLoading();
        }

        @Override
        public void onMusicLoaded(Music music) {
            PlayControlImpl.this.onMusicLoaded(music);
        }

        @Override
        public void onMusicStart(Music music, int position, int duration, boolean isListenStart,
                                 String filePath, int fileSize) {
            PlayControlImpl.this.onMusicStart(music, position, duration, isListenStart, filePath, fileSize);
        }

        @Override
        public void onPrepared() {
            PlayControlImpl.this.onPrepared();
        }

        @Override
        public void onPlayStart() {
            PlayControlImpl.this.onPlayStart();
        }

        @Override
        public void onPlayStop() {
            PlayControlImpl.this.onPlayStop();
        }

        @Override
        public void onCompletion() {
            PlayControlImpl.this.onCompletion();
        }

        @Override
        public void onProgressUpdate(long position) {
            PlayControlImpl.this.onProgressUpdate(position);
        }

        @Override
        public void onTimeUpdate(int loadedBytes, int totalBytes, int position) {
            PlayControlImpl.this.onTimeUpdate(loadedBytes, totalBytes, position);
        }

        @Override
        public void onBufferingChanged(boolean buffering) {
            PlayControlImpl.this.onBufferingChanged(buffering);
        }

        @Override
        public void onError(ErrorCode errorCode) {
            PlayControlImpl.this.onError(errorCode);
        }

        @Override
        public void onSourceChanged(String url) {
            PlayControlImpl.this.onSourceChanged(url);
        }

        @Override
        public void onPlayIndexChanged(int index) {
            PlayControlImpl.this.onPlayIndexChanged(index);
        }

        @Override
        public void setMuted(boolean muted) {
            PlayControlImpl.this.setMuted(muted);
        }

        @Override
        public void onEqualizerUpdate(float[] realTimePortions, float[] portions) {
            PlayControlImpl.this.onEqualizerUpdate(realTimePortions, portions);
        }
    };

    /**
     * 监听APP核心逻辑的行为
     */
    private PlayerListenerAdapter appObserver = new PlayerListenerAdapter() {
        @Override
        public void onPrepared() {
        }

        @Override
        public void onStopped() {
            serviceReady = true;

            // Marks the engine ready and sets the same engine, message id, content and delegate
            // that init() sets, so a service that was not ready during init() is bound here.
            PlayControlImpl2.getInstance().setReady(true);
            engine = PlayControlImpl2.getInstance();
            messageId = MsgID.OBSERVER_PLAYCONTROL;
            playContent = PlayContent.MUSIC;

            // 设置委托对象的代理
            ErrorReporter.report(null != DownloadService.getPlayProxy(), "MainService.getPlayProxy()为空！");
            // A missing proxy is reported just above through a false condition, and the delegate
            // is then not set here.
            if (null != DownloadService.getPlayProxy()) {
                DownloadService.getPlayProxy().setDelegate(serviceDelegate);
            }
        }

        /**
         * 当链接状态发生改变
         */
        @Override
        public void onStateChanged(boolean connected, boolean wifi) {
            // Pauses whenever the active network is not Wi-Fi or Ethernet, whatever the connected
            // and wifi arguments say, because isNetworkAvailable() checks the network type itself.
            if (!NetworkStateUtil.isNetworkAvailable()) {
                DownloadService.getPlayProxy().pause();
            }
        }
    };

    /**
     * 配置的监听者
     */
    private StringPairListenerAdapter confObserver = new StringPairListenerAdapter() {
        @Override
        public void onStringPair(String key, String value) {
        }
    };

    /**
     * 设置当前播放内容
     * @param content
     */
    @Override
    public void setPlayContent(final PlayContent content) {
        // A null content, or the one already current, is ignored by applyPlayContent().
        applyPlayContent(content);
    }

    /**
     * 获取当前的播放内容
     * @return
     */
    public PlayContent getPlayContent() {
        return playContent;
    }

    /**
     * 初始化
     */
    @Override
    public void init() {
        // These are the two registrations release() undoes; if the service is not ready yet, the
        // app observer's onStopped() completes setup later.
        MessageCenter.register(MsgID.OBSERVER_APP, appObserver);
        MessageCenter.register(MsgID.OBSERVER_CONF, confObserver);

        // The callback is set before the engine's own init() runs.
        PlayControlImpl2.getInstance().setCallback(this);
        PlayControlImpl2.getInstance().init();
        // If the service is not ready yet, the calls gated on serviceReady stay no-ops until the
        // app observer's onStopped() sets it true.
        serviceReady = DownloadService.isReady();
        PlayControlImpl2.getInstance().setReady(serviceReady);

        engine = PlayControlImpl2.getInstance();
        messageId = MsgID.OBSERVER_PLAYCONTROL;
        playContent = PlayContent.MUSIC;

        // The delegate is hooked only when a proxy already exists; onStopped() hooks it again.
        if (null != DownloadService.getPlayProxy()) {
            DownloadService.getPlayProxy().setDelegate(serviceDelegate);
        }
        TelephonyManager tm = (TelephonyManager) PlayerApp.getApplication().getSystemService(
                Context.TELEPHONY_SERVICE);
        // A failure to register the call listener is reported, and init() still completes.
        try {
            tm.listen(new CallStateListener(), PhoneStateListener.LISTEN_CALL_STATE);
        } catch (Exception e) {
            ErrorReporter.reportException(false, e);
        }
    }

    /**
     * 清理资源及后事
     */
    @Override
    public void release() {
        // Undoes the two observer registrations and the engine callback made in init().
        MessageCenter.unregister(MsgID.OBSERVER_APP, appObserver);
        MessageCenter.unregister(MsgID.OBSERVER_CONF, confObserver);

        PlayControlImpl2.getInstance().setCallback(null);
        PlayControlImpl2.getInstance().release();
    }

    /**
     * 获取当前播放的位置
     * @return
     */
    @Override
    public int getPosition() {
        return PlayControlImpl2.getInstance().getCurPos();
    }

    /**
     * 获取当前的播放列表
     */
    @Override
    public MusicList getPlayList() {
        return PlayControlImpl2.getInstance().getPlayList();
    }

    /**
     * 获取当前正在播放的歌曲
     * @return
     */
    @Override
    public Music getCurrentMusic() {
        return PlayControlImpl2.getInstance().getCurMusic();
    }

    /**
     * 从指定的位置播放
     * @param list
     * @param index
     * @return
     */
    public boolean playFromList(MusicList list, int index) {
        return PlayControlImpl2.getInstance().playFrom(list,index);
    }

    public boolean playMusic(Music music) {
        return PlayControlImpl2.getInstance().playMusic(music);
    }

    @Override
    public boolean playListAt(MusicList list,int index, int position) {
        return PlayControlImpl2.getInstance().playAt(list,index,position);
    }

    public void seekTo(int position) {
        seek(position);
    }

    public int getPlayMode() {
        return PlayControlImpl2.getInstance().getPlayMode();
    }

    /**
     * 播放器正在播放中。判断播放状态的功能
     * @return
     */
    public boolean isPlaying(){
        // BUFFERING counts as playing; getStatus() returns INIT before the service is ready, so
        // this is false then.
        return getStatus() == PlayProxy.Status.PLAYING || getStatus()==PlayProxy.Status.BUFFERING;
    }

    @Override
    public boolean togglePlayPause() {
        return PlayControlImpl2.getInstance().togglePlayPause();
    }

    /**
     * 暂停播放
     */
    @Override
    public void pause() {
        // Before the service is ready nothing happens and active keeps its value.
        if (!serviceReady) {
            return;
        }
        DownloadService.getPlayProxy().pause();
        // Cleared after the pause so that needsResume() reports false for a pause the user asked
        // for.
        active = false;
    }

    /**
     * 继续播放
     */
    @Override
    public void resume() {
        // Without the service nothing happens.
        if (!serviceReady) {
            return;
        }

        // as play(): a paused song goes on where it was, a stopped one starts again
        PlayControlImpl2.getInstance().togglePlayPause();
    }

    /**
     * 当前的状态转换
     *
     * @return
     */
    @Override
    public PlayProxy.Status getStatus() {
        // INIT is returned both before the service is ready and when no proxy exists.
        if (!serviceReady) {
            return PlayProxy.Status.INIT;
        }

        if (DownloadService.getPlayProxy() != null) {
            return DownloadService.getPlayProxy().getStatus();
        }

        return PlayProxy.Status.INIT;
    }

    /**
     * 加载进度
     *
     * @return
     */
    public int getBufferProgress() {
        // Returns the engine's getDuration() value; getDuration() of this class in turn returns
        // the proxy's buffer progress.
        return PlayControlImpl2.getInstance().getDuration();
    }

    /**
     * 获得当前播放进度
     *
     * @return
     */
    @Override
    public int getProgress() {
        if (!serviceReady) {
            return 0;
        }

        // 0 before the service is ready, otherwise the engine's progress, the same value
        // getCurrentPos() returns.
        return PlayControlImpl2.getInstance().getProgress();
    }

    /**
     * 跳到指定位置
     *
     * @param pos
     */
    public void seek(int pos) {
        if (!serviceReady) {
            return;
        }
        // A seek is dropped before the service is ready.
        DownloadService.getPlayProxy().seekTo(pos);
    }

    /**
     * 获取当前结束的可播事件区间
     *
     * @return
     */
    public int getDuration() {
        if (!serviceReady) {
            return 0;
        }
        // The same proxy buffer figure that getBufferingPos() returns; 0 before the service is
        // ready.
        return DownloadService.getPlayProxy().getBufferProgress();
    }

    /**
     * The event handlers from here on forward to the engine first, when it is set, and then
     * refresh the notification with the current song.
     */
    public void onBufferingChanged(boolean buffering) {
        if (engine != null) {
            engine.onBufferingChanged(buffering);
        }
        // update notification
        NotificationHelper.getInstance().updateNotification(getCurrentMusic(), null, buffering ? "\u6b63\u5728\u7f13\u51b2" : "");
    }

    /**
     * 播放进度更新后的系列操作
     *
     * @param position
     */
    public void onProgressUpdate(long position) {
        if (engine != null) {
            engine.onProgressUpdate(position);
        }
        // update notification
        NotificationHelper.getInstance().updateNotification(getCurrentMusic(), null, "");
    }

    /**
     * 播放已开始
     */
    public void onPlayStart() {
        // Requires messageId to be OBSERVER_PLAYCONTROL; otherwise the event is reported and
        // dropped without touching active or the notification.
        if (messageId == null || !messageId.equals(MsgID.OBSERVER_PLAYCONTROL)) {
            ErrorReporter.report(false, "mCurMessageID 必须是OBSERVER_PLAYCONTROL或者OBSERVER_KSINGCONTROL类型");
            return;
        }

        // Playback runs again; a later pause that pause() did not ask for is one to resume from.
        active = true;

        // update notification
        NotificationHelper.getInstance().updateNotification(getCurrentMusic(), null, "");

        // Every PlaybackListener registered under messageId is told onPlayStart.
        MessageCenter.dispatch(this.messageId, new MessageCenter.MessageCallback<PlaybackListener>() {
            @Override
            public void call() {
                ob.onPlayStart();
            }
        });
    }

    /**
     * 当播放被停止的时候，反馈给客户端
     */
    public void onPlayStop() {
        // Same messageId guard as onPlayStart(); active is left unchanged here.
        if (messageId == null || !messageId.equals(MsgID.OBSERVER_PLAYCONTROL)) {
            ErrorReporter.report(false, "mCurMessageID 必须是OBSERVER_PLAYCONTROL或者OBSERVER_KSINGCONTROL类型");
            return;
        }

        // update notification
        NotificationHelper.getInstance().updateNotification(getCurrentMusic(), null, "");
        MessageCenter.dispatch(this.messageId, new MessageCenter.MessageCallback<PlaybackListener>() {
            @Override
            public void call() {
                // A stop from the service reaches observers as onPlayPause.
                ob.onPlayPause();
            }
        });
    }

    /**
     * 播放过程中出现的错误
     *
     * @param errCode
     */
    public void onError(ErrorCode errCode) {
        // Errors go to the engine only; no observer is notified here.
        if (engine != null) {
            engine.onError(errCode);
        }
        // update notification
        NotificationHelper.getInstance().updateNotification(getCurrentMusic(), null, "");
    }

    /**
     * 这首歌已经开始播放了
     *
     * @param music
     * @param nowplaying_position
     * @param playingPosition
     * @param isListenStart
     * @param playedSource
     * @param isp
     */
    public void onMusicStart(Music music, int nowplaying_position, int playingPosition, boolean isListenStart,
                             String playedSource, int isp) {
        if (engine != null) {
            // The service's position, duration and file arguments reach the engine unchanged.
            engine.onMusicStart(music, nowplaying_position, playingPosition, isListenStart, playedSource, isp);
        }
        // update notification
        NotificationHelper.getInstance().updateNotification(getCurrentMusic(), null, "");
    }

    public void onMusicLoaded(Music music) {

    }

    /**
     * 加载进度更新
     *
     * @param loadedBytes
     * @param totalBytes
     * @param position
     */
    public void onTimeUpdate(int loadedBytes, int totalBytes, int position) {
        // Load progress goes only to the engine and does not refresh the notification.
        if (engine != null) {
            engine.onTimeUpdate(loadedBytes, totalBytes, position);
        }
    }

    public void onPrepared() {
        if (this.engine != null) {
            this.engine.onPrepared();
        }
    }

    public void onCompletion() {
        if (this.engine != null) this.engine.onCompletion();
    }

    public void onSourceChanged(String url) {
        if (this.engine != null) engine.onSourceChanged(url);
    }

    /**
     * 当播放的索引改变后，应该发送的修改的意图
     *
     * @param index
     */
    public void onPlayIndexChanged(final int index) {
        // Same messageId guard as onPlayStart().
        if (messageId == null || !messageId.equals(MsgID.OBSERVER_PLAYCONTROL)) {
            ErrorReporter.report(false, "mCurMessageID 必须是OBSERVER_PLAYCONTROL或者OBSERVER_KSINGCONTROL类型");
            return;
        }

        MessageCenter.dispatch(this.messageId, new MessageCenter.MessageCallback<PlaybackListener>() {
            @Override
            public void call() {
                // The new play index is handed to observers through onBufferProgress.
                ob.onBufferProgress(index);
            }
        });
    }

    /**
     * 是否暂停
     *
     * @param muted
     */
    public void setMuted(final boolean muted) {
        // Same messageId guard as onPlayStart().
        if (messageId == null || !messageId.equals(MsgID.OBSERVER_PLAYCONTROL)) {
            ErrorReporter.report(false, "mCurMessageID 必须是OBSERVER_PLAYCONTROL或者OBSERVER_KSINGCONTROL类型");
            return;
        }
        MessageCenter.dispatch(this.messageId, new MessageCenter.MessageCallback<PlaybackListener>() {
            @Override
            public void call() {
                // The muted flag is handed to observers through onBufferingChanged.
                ob.onBufferingChanged(muted);
            }
        });
    }

    public void onLoading() {
        if (engine != null) {
            engine.onLoading();
        }
    }

    /**
     * 监听到声谱更新
     *
     * @param realTimePortions
     * @param portions
     */
    public void onEqualizerUpdate(final float[] realTimePortions, final float[] portions) {
        // Dispatched without the messageId guard the other observer handlers use, so it goes to
        // whatever messageId currently holds.
        MessageCenter.dispatch(messageId, new MessageCenter.MessageCallback<PlaybackListener>() {
            @Override
            public void call() {
                ob.onSpectrum(realTimePortions, portions);
            }
        });

    }

    /**
     * Pauses playback during a ringing or active call when the device is not on Wi-Fi or Ethernet,
     * saving the progress, and replays the same list entry from that progress once the call ends.
     */
    private class CallStateListener extends PhoneStateListener {
        /**
         * Progress saved when a call paused playback; 0 means there is nothing to resume.
         */
        private int resumePosition = 0;

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);
            switch (state) {
                case TelephonyManager.CALL_STATE_RINGING:
                // RINGING falls through to OFFHOOK, so both run the same block; a ring followed by
                // pick-up runs it twice, and the second run overwrites the saved progress.
                case TelephonyManager.CALL_STATE_OFFHOOK: {
                    // Pauses only when isNetworkAvailable() is false, that is when the active
                    // network is not Wi-Fi or Ethernet; on those networks a call does not
                    // interrupt playback.
                    if (!NetworkStateUtil.isNetworkAvailable()) {
                        final PlayController pc = ModuleManager.getPlayControl();
                        // Progress is read before pause() so the saved value is where playback
                        // stood.
                        resumePosition = pc.getProgress();
                        pc.pause();
                    }
                }
                break;
                case TelephonyManager.CALL_STATE_IDLE: {
                    // 通话结束，从记录的进度继续播放
                    if (resumePosition > 0) {
                        // Skipped when the call did not pause playback or the saved progress was
                        // 0.
                        PlayController pc = ModuleManager.getPlayControl();
                        MusicList musicList = pc.getPlayList();
                        int index = pc.getPosition();
                        // Example: a call that paused at progress 42000 leads to playListAt(list,
                        // index, 42000) on the current entry, then resumePosition returns to 0 so
                        // a later idle state does not replay again.
                        pc.playListAt(musicList, index, resumePosition);
                        resumePosition = 0;
                    }
                }
                break;
            }
        }
    }

    @Override
    public void onShake(int direction) {
        Log.d("PlayControlImpl", "shake ");
        // Shakes act only while the status is PLAYING, with BUFFERING and PAUSE excluded, and skip
        // to the next song whatever the direction.
        PlayProxy.Status status = getStatus();
        if (status == PlayProxy.Status.PLAYING) {
            playNext();
        }
    }

    /**
     * 设置播放的内容单元。
     *
     * @param content
     */
    void applyPlayContent(PlayContent content) {
        // Null or unchanged content leaves everything as it is, and the engine is not told.
        if (null == content || content == playContent) {
            return;
        }

        if (engine != null) {
            // The engine hears of the change before playContent is replaced.
            engine.onContentChanging();
        }
        this.playContent = content;
        // Every content change points messageId back to OBSERVER_PLAYCONTROL.
        messageId = MsgID.OBSERVER_PLAYCONTROL;
    }


    // ------------------------------------------------------------------ controls of the screens

    @Override
    public Music getCurMusic() {
        return PlayControlImpl2.getInstance().getCurMusic();
    }

    public Music getNowPlayingMusic() {
        return PlayControlImpl2.getInstance().getCurMusic();
    }

    /** Index of the current song in the play list, -1 when none. */
    public int getCurrentIndex() {
        return PlayControlImpl2.getInstance().getCurPos();
    }

    public int getNowPlayingIndex() {
        return PlayControlImpl2.getInstance().getCurPos();
    }

    public MusicList getCurrentList() {
        return PlayControlImpl2.getInstance().getPlayList();
    }

    public MusicList getNowPlayingList() {
        return PlayControlImpl2.getInstance().getPlayList();
    }

    public boolean hasNowPlayingList() {
        MusicList list = PlayControlImpl2.getInstance().getPlayList();
        // False for a null list as well as for an empty one.
        return list != null && !list.isEmpty();
    }

    /** 0 single loop, 1 in order, 2 list loop, 3 random. */
    public void setPlayMode(int mode) {
        PlayControlImpl2.getInstance().setPlayMode(mode);
    }

    /** Plays the current song: resumes it when paused, starts it again when stopped. */
    @Override
    public void play() {
        PlayControlImpl2.getInstance().togglePlayPause();
    }

    public void continuePlay() {
        play();
    }

    public void resumePlay() {
        play();
    }

    /** Plays the song at index of the list. */
    public boolean play(MusicList list, int index) {
        return PlayControlImpl2.getInstance().playFrom(list, index);
    }

    public boolean playList(MusicList list, int index) {
        return PlayControlImpl2.getInstance().playFrom(list, index);
    }

    /** Plays one song, put at the head of the temporary list. */
    public boolean play(Music music) {
        return PlayControlImpl2.getInstance().playMusic(music);
    }

    @Override
    public boolean playNext() {
        return PlayControlImpl2.getInstance().playNext();
    }

    @Override
    public boolean playPrevious() {
        return PlayControlImpl2.getInstance().playPrevious();
    }

    public boolean playPrev() {
        return playPrevious();
    }

    /** Stops playback; the list and the current song stay. */
    public void stop() {
        // Skipped before the service is ready or when there is no proxy.
        if (!serviceReady || DownloadService.getPlayProxy() == null) {
            return;
        }
        // active is cleared before the stop call, so needsResume() stays false afterwards.
        active = false;
        DownloadService.getPlayProxy().stop();
    }

    public void stopPlayback() {
        stop();
    }

    /** Play position of the current song, in ms. */
    public int getCurrentPos() {
        if (!serviceReady) {
            return 0;
        }
        // Same gate and source as getProgress().
        return PlayControlImpl2.getInstance().getProgress();
    }

    public int getCurrentPosition() {
        return getCurrentPos();
    }

    /** How much of the current song is loaded, as the play proxy reports it. */
    public int getBufferingPos() {
        // 0 before the service is ready or when there is no proxy.
        if (!serviceReady || DownloadService.getPlayProxy() == null) {
            return 0;
        }
        return DownloadService.getPlayProxy().getBufferProgress();
    }

    /** True when the song is the current one and it is playing. */
    public boolean isPlaying(Music music) {
        // A null music gives false; otherwise Music.equals decides whether it is the current song,
        // and BUFFERING also counts as playing.
        return music != null && music.equals(getCurrentMusic()) && isPlaying();
    }

    /**
     * True when playback is paused although pause() was not asked for (another player or the loss
     * of audio focus stopped it), so it should go on once that is over.
     */
    public boolean needsResume() {
        // Example: onPlayStart() set active, then something other than pause() or stop() paused
        // the proxy; status PAUSE with active true gives true.
        return active && getStatus() == PlayProxy.Status.PAUSE;
    }

    /** Plays the current song again from where it was, after the play service came back. */
    public void restorePlay() {
        MusicList list = PlayControlImpl2.getInstance().getPlayList();
        int index = PlayControlImpl2.getInstance().getCurPos();
        // No list, or an index outside it such as -1 or list.size(), leaves playback alone.
        if (list == null || index < 0 || index >= list.size()) {
            return;
        }
        // Replays the current entry from the engine's own progress.
        PlayControlImpl2.getInstance().playAt(list, index, PlayControlImpl2.getInstance().getProgress());
    }
}
