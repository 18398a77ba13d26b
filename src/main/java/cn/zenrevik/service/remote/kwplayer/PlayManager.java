/*
 * Singleton that takes playback requests, hands them to one lazily created ijk play control, and
 * reports results to an AIDLPlayDelegate through tasks posted with MessageCenter. play checks the
 * SD card and the local service's permission, then plays a local file if there is one and
 * otherwise streams from the network. prefetch downloads a song into the cache, and play deletes
 * that file once a different song starts. Audio focus and call state pause playback and set
 * pauseByFocusChange, so that regaining focus can resume it. Effect settings are kept in
 * effectParam so that a control created later gets them, and a queue with repeat and shuffle sits
 * on top of play. init must run before the volume methods, because audioMgr and maxVolume are only
 * set on the handler thread it posts to.
 */
package cn.zenrevik.service.remote.kwplayer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import cn.zenrevik.player.PlayerApp;
import cn.zenrevik.player.bean.EqualizerItem;
import cn.zenrevik.player.bean.Music;
import cn.zenrevik.player.messagemgr.MessageCenter;
import cn.zenrevik.player.messagemgr.ThreadMessageHandler;
import cn.zenrevik.player.util.CountdownTimer;
import cn.zenrevik.player.util.ErrorReporter;
import cn.zenrevik.player.util.FileUtils2;
import cn.zenrevik.service.DownloadDelegate;
import cn.zenrevik.service.DownloadProxy.DownGroup;
import cn.zenrevik.service.DownloadProxy.DownType;
import cn.zenrevik.service.PlayDelegate.ErrorCode;
import cn.zenrevik.service.PlayDelegate.PlayContent;
import cn.zenrevik.service.PlayProxy.Status;
import cn.zenrevik.service.Quality;
import cn.zenrevik.service.connection.LocalServiceConnection;
import cn.zenrevik.service.remote.downloader.DownloadCache;
import cn.zenrevik.service.remote.downloader.DownloadManager;
import cn.zenrevik.service.remote.kwplayer.core.BaseAudioPlayer;

import com.blankj.utilcode.util.SDCardUtils;

/**
 * 播放管理器
 */
public final class PlayManager {
    private static final String TAG = "PlayManager";
    /**
     * Created when the class loads, so getInstance never returns null.
     */
    private static PlayManager instance = new PlayManager();
    /**
     * One flag per channel, filled only by set3DSoundParam.
     */
    private boolean[] sound3DParam = new boolean[CHANNEL_COUNT];
    /**
     * Holds effect settings even while no control exists; useIjkPlayCtrl copies them into the
     * control it creates.
     */
    private AudioEffectParam effectParam = new AudioEffectParam();
    private IjkPlayerPlayCtrl ijkPlayCtrl;//Ijk播放控制封装
    /**
     * Null until the first useIjkPlayCtrl call, so every public method reads it through playCtrl()
     * and checks for null.
     */
    private IPlayCtrl curentPlayCtrl;//当前使用的播放控制
    private boolean isPlayChildTeachList = false;//当前是否是儿童频道列表
    /**
     * Holds an ordinal of PlayContent rather than the enum; play always resets it to MUSIC.
     */
    private int curPlayContent = PlayContent.MUSIC.ordinal();//当前播放类容
    /**
     * Level that unmuting restores; setVolume writes it as well as setMute.
     */
    private int volumeBeforeMute;
    /**
     * Stays 0 until attachEvent runs, so until then setVolume rejects any level above 0.
     */
    private int maxVolume;
    private AudioManager audioMgr;
    @SuppressWarnings("deprecation")
    private KwOnAudioFocusChangeListener onAudioFocusChangeListener;
    private ThreadMessageHandler threadHandler;
    public static final int CHANNEL_COUNT = 7;
    /**
     * Only lowerVolume sets this and only resumeVolume clears it, so a gain event undoes a duck
     * only when this class made one.
     */
    private boolean lowerVolumeByFocusChange = false;//因为失去音频焦点而降低音量;用来控制焦点的还原

    private PlayManager() {
    }

    public static PlayManager getInstance() {
        return instance;
    }

    /**
     * The focus request and listener registration run later on the handler's thread, not inside
     * this call.
     */
    public void init(ThreadMessageHandler messageHandler) {
        this.threadHandler = messageHandler;
        MessageCenter.postTo(threadHandler.getHandler(), new MessageCenter.MessageTask() {
            public void call() {
                requestAudioFocus();
                attachEvent();
            }
        });
    }

    /**
     * A failing listen call is reported and swallowed, so the volume fields stay set even if
     * call-state events never arrive.
     */
    private void attachEvent() {
        audioMgr = (AudioManager) PlayerApp.getApplication().getSystemService(Context.AUDIO_SERVICE);
        maxVolume = audioMgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // 电话状态处理
        TelephonyManager mgr = null;
        mgr = (TelephonyManager) PlayerApp.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
        try {
            mgr.listen(new KwPhoneStateListener(), PhoneStateListener.LISTEN_CALL_STATE);
        } catch (Exception e) {
            ErrorReporter.report(false, e);
        }
    }

    /**
     * May be null; each notification checks it before calling, and throwables from the delegate
     * are swallowed.
     */
    private AIDLPlayDelegate delegate;

    /**
     * The current control gets the delegate now; a control created later gets it in
     * useIjkPlayCtrl.
     */
    public void setDelegate(AIDLPlayDelegate delegate) {
        this.delegate = delegate;
        if (ijkPlayCtrl != null)
            ijkPlayCtrl.setDelegate(delegate);
    }

    /**
     * playStart is set before any check, so a play that fails still leaves isPlayStart true until
     * stop, cancel or pause.
     */
    public void play(Music music, boolean autoStart, int startPos, boolean isChildTeachList) {
        curPlayContent = PlayContent.MUSIC.ordinal();
        isPlayChildTeachList = isChildTeachList;//设置是否是儿童频道列表
        setPlayStart(true);
        // The previous song is stopped before focus is requested and before any error return, so a
        // failed play leaves nothing playing.
        if (playCtrl() != null) {
            playCtrl().stop();
        }
        requestAudioFocus();
        if (!SDCardUtils.isSDCardEnableByEnvironment()) {
            notifyError(ErrorCode.NO_SDCARD);
            return;
        }
        // The rights check runs only when the local service is bound, and any exception in it lets
        // playback go on.
        try {
            if (LocalServiceConnection.getInstance() != null&&LocalServiceConnection.getInstance().getLocalService() != null) {
                if (!LocalServiceConnection.getInstance().getLocalService().canPlay(music.getMid(),
                        music.encryptType)) {
                    notifyError(ErrorCode.NOT_VIP_USER);
                    return;
                }
            }
        } catch (Exception e) {
        }
        // A local file wins even for an online song; playLocal itself falls back to the network
        // when the file fails to play.
        if (FileUtils2.isFileExist(music.filePath)) {//切歌时直接播放本地文件
            playLocal(music, autoStart, startPos);
        } else {
            // A song with no positive mid and no sign has nothing to fetch online, so it is
            // reported as a missing file.
            if (music.getMid() <= 0 && TextUtils.isEmpty(music.getSign())) {
                notifyError(ErrorCode.FILENOTEXIST);//文件不存在
            } else {
                playNet(music, autoStart, startPos);
            }
        }
        //播放的不是预下载的歌曲时删除预下载文件
        if (prefetchRid != -1 && (music.getMid() != prefetchRid)) {
            deletePrefetchFile();
        }
    }

    /**
     * Plays while downloading through beginDownloadMusicFile; notifyPreStart(false) tells the
     * delegate this is a network start, and play_type is passed on unchanged.
     */
    public void addToDownloadTask(long rid, String path, int play_type) {
        requestAudioFocus();//请求焦点
        notifyPreStart(false);//通知播放器开始
        useIjkPlayCtrl(false);//使用ijk播放器
        if (playCtrl() != null) {
            playCtrl().beginDownloadMusicFile(rid, path, play_type);
        }

    }

    private String prefetchFile;
    private int prefetchID = -1;
    private long prefetchRid = -1;//预下载的歌曲rid
    /**
     * Records the path only when it is a cache file, so deletePrefetchFile only ever deletes cache
     * files; Finish clears prefetchID on every result, so cancelPrefetch won't remove a task that
     * has ended.
     */
    private DownloadDelegate prefetchDelegate = new DownloadDelegate() {

        @Override
        public void DownloadDelegate_Start(int nTaskId, String bookName, String path, int maxidx, int idx, int bitrate, DataSrc src) {
            if (DownloadCache.isCacheFile(path))
                prefetchFile = path;
        }

        @Override
        public void DownloadDelegate_Progress(int nTaskId, int sofarTotal, int total, float speed) {
        }

        @Override
        public void DownloadDelegate_Finish(int nTaskId, ErrorCode errCode, String path) {
            if (errCode == ErrorCode.SUCCESS && DownloadCache.isCacheFile(path))
                prefetchFile = path;
            prefetchID = -1;
        }
    };

    /**
     * 预下载歌曲
     */
    public void prefetch(Music music) {
        // Prefetch applies only to online songs: no local file and a positive mid.
        if (music == null) {
            return;
        }
        if (FileUtils2.isFileExist(music.filePath)) {//本地已有文件的歌曲不需要预下载
            return;
        }
        if (music.getMid() <= 0) {
            return;
        }
        Log.i(TAG, "prefetch:" + music.getName());
        prefetchRid = music.getMid();
        // Always asks for high quality, and callbacks arrive on the init handler, so init must
        // have run first.
        prefetchID = DownloadManager.getInstance(DownGroup.MUSIC).addTask(music, false, DownType.PREFETCH,
                Quality.Q_HIGH, prefetchDelegate,
                threadHandler.getHandler());
    }

    /**
     * Drops the task and the rid but keeps prefetchFile; only deletePrefetchFile removes the
     * cached file.
     */
    public void cancelPrefetch() {
        if (prefetchID > -1) {
            DownloadManager.removeTask(prefetchID, false);
            prefetchID = -1;
        }
        prefetchRid = -1;
    }

    /**
     * Clears playStart even when no control exists.
     */
    public void stop() {
        setPlayStart(false);
        if (playCtrl() != null) {
            playCtrl().stop();
        }
    }

    public void cancel() {
        setPlayStart(false);
        if (playCtrl() != null) {
            playCtrl().stop();
        }
    }

    /**
     * Only a paused control is resumed, and focus is requested first; from any other state this
     * only sets playStart.
     */
    public void resume() {
        setPlayStart(true);
        if (playCtrl() != null) {
            if (playCtrl().getStatus() == Status.PAUSE) {
                requestAudioFocus();
                playCtrl().resume();
            }
        }
    }

    /**
     * Reports INIT before any song has created a control.
     */
    public Status getStatus() {
        if (playCtrl() == null) {
            return Status.INIT;
        }
        return playCtrl().getStatus();
    }

    /**
     * With no control, playStart is left as it is; otherwise it is cleared even when the control
     * is not in a pausable state.
     */
    public void pause() {
        if (playCtrl() == null) {
            return;
        }
        setPlayStart(false);
        if (playCtrl().getStatus() == Status.PLAYING || playCtrl().getStatus() == Status.BUFFERING) {
            playCtrl().pause();
        }
    }

    /**
     * 获取当前播放歌曲的总时长
     *
     * @return ms
     */
    public int getDuration() {
        // Returns 0 while no control exists.
        if (playCtrl() == null) {
            return 0;
        }
        return playCtrl().getDuration();
    }

    /**
     * 获取当前的播放进度
     *
     * @return ms
     */
    public int getCurrentPos() {
        if (playCtrl() == null) {
            return 0;
        }
        return playCtrl().getCurrentPos();
    }

    /**
     * 获取当前缓存的进度
     *
     * @return ms
     */
    public int getBufferPos() {
        if (playCtrl() == null) {
            return 0;
        }
        return playCtrl().getBufferPos();
    }

    /**
     * 准备歌曲的进度
     */
    public int getPreparingPercent() {
        if (playCtrl() == null) {
            return 0;
        }
        return playCtrl().getPreparingPercent();
    }

    public void seek(int time) {
        if (playCtrl() != null) {
            playCtrl().seek(time);
        }
    }

    public int getMaxVolume() {
        return maxVolume;
    }

    /**
     * Reads the system stream each time, so changes made outside this class are seen.
     */
    public int getVolume() {
        return audioMgr.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    //范围为0到getMaxVolume
    public void setVolume(final int vol) {
        // Example with maxVolume 15: 16 or -1 is reported and ignored, and a level equal to the
        // current one posts nothing.
        if (vol < 0 || vol > maxVolume) {
            ErrorReporter.report(false, "音量范围应该在0到getMaxVolume");
            return;
        }
        if (vol == getVolume()) {
            return;
        }

        // Mute follows the level. Muted (stream at 0) and vol 5: setMute(false) restores
        // volumeBeforeMute, just set to 5. Unmuted at 8 and vol 0: setMute(true) overwrites
        // volumeBeforeMute with 8, so a later unmute returns to 8.
        boolean mute = isMute();
        volumeBeforeMute = vol;
        if ((vol > 0) == mute) {
            setMute(!mute);
        }

        audioMgr.setStreamVolume(AudioManager.STREAM_MUSIC, vol, 0);

        // The delegate hears the new level on the MessageCenter thread, after the stream has
        // changed.
        MessageCenter.post(new MessageCenter.MessageTask() {
            public void call() {
                if (delegate != null) {
                    try {
                        delegate.PlayDelegate_SetVolume(vol);
                    } catch (Throwable e) {
                    }
                }
            }
        });
    }

    /**
     * Muted means a stream level of 0, not the system mute flag.
     */
    public boolean isMute() {
        return audioMgr.getStreamVolume(AudioManager.STREAM_MUSIC) == 0;

    }

    /**
     * Returning early keeps volumeBeforeMute from being overwritten with 0 when already muted.
     * Unmuting also clears the system mute flag before restoring the saved level.
     */
    public void setMute(final boolean isMute) {
        final boolean isNowMute = isMute();
        if (isMute == isNowMute) {
            return;
        }
        if (isMute) {
            volumeBeforeMute = audioMgr.getStreamVolume(AudioManager.STREAM_MUSIC);
            audioMgr.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
        } else {
            audioMgr.setStreamMute(AudioManager.STREAM_MUSIC, false);
            audioMgr.setStreamVolume(AudioManager.STREAM_MUSIC, volumeBeforeMute, 0);
        }
        MessageCenter.post(new MessageCenter.MessageTask() {
            public void call() {
                if (delegate != null) {
                    try {
                        delegate.PlayDelegate_SetMute(isMute);
                    } catch (Throwable e) {
                    }
                }

            }
        });
    }

    /**
     * Mute and volume are read when the posted task runs, not when this is called.
     */
    public void updateVolume() {
        MessageCenter.post(new MessageCenter.MessageTask() {
            public void call() {
                if (delegate != null) {
                    try {
                        delegate.PlayDelegate_SetMute(isMute());
                        delegate.PlayDelegate_SetVolume(getVolume());
                    } catch (Throwable e) {
                    }
                }
            }
        });

    }

    public int getPlayContentType() {
        return curPlayContent;
    }

    /**
     * ! 是否是儿童频道列表
     */
    public boolean isPlayChildTeachList() {
        return isPlayChildTeachList;
    }

    public PlayLogInfo getPlayLogInfo() {
        PlayLogInfo info = new PlayLogInfo();
        playCtrl().getPlayLogInfo(info);
        return info;
    }

    /**
     * The listener is created once and reused, so all focus events reach the same object. Focus is
     * asked for the music stream and then the alarm stream, each retried once when not granted,
     * and any throwable is swallowed.
     */
    @SuppressWarnings("deprecation")
    private void requestAudioFocus() {
        try {
            if (onAudioFocusChangeListener == null) {
                onAudioFocusChangeListener = new KwOnAudioFocusChangeListener();
            }
        } catch (Throwable t) {
            return;
        }

        try {
            if (audioMgr.requestAudioFocus(onAudioFocusChangeListener, AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN) != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                // 申请失败时重试一次
                audioMgr.requestAudioFocus(onAudioFocusChangeListener, AudioManager.STREAM_MUSIC,
                        AudioManager.AUDIOFOCUS_GAIN);
            }
        } catch (Throwable e) {
        }

        try {
            if (audioMgr.requestAudioFocus(onAudioFocusChangeListener, AudioManager.STREAM_ALARM,
                    AudioManager.AUDIOFOCUS_GAIN) != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                // 申请失败时重试一次
                audioMgr.requestAudioFocus(onAudioFocusChangeListener, AudioManager.STREAM_ALARM,
                        AudioManager.AUDIOFOCUS_GAIN);
            }
        } catch (Throwable e) {
        }
    }

    /**
     * Clearing the listener makes the next requestAudioFocus create a new one.
     */
    private void abandonAudioFocus() {
        if (onAudioFocusChangeListener != null) {
            audioMgr.abandonAudioFocus(onAudioFocusChangeListener);
            onAudioFocusChangeListener = null;
        }
    }

    @SuppressWarnings("deprecation")
    @SuppressLint("NewApi")
    private class KwOnAudioFocusChangeListener implements AudioManager.OnAudioFocusChangeListener {
        @Override
        public void onAudioFocusChange(int focusChange) {
            // Permanent or transient loss pauses and remembers level 100; a duckable loss only
            // lowers the control volume; any gain restores the volume and may resume.
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_LOSS:
                case AudioManager.AUDIOFOCUS_REQUEST_FAILED: {
                    onLostAudioFocus(true);
                    break;
                }
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT: {
                    onLostAudioFocus(true);
                    break;
                }
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK: {
                    lowerVolume();
                    break;
                }
                case AudioManager.AUDIOFOCUS_GAIN:
                case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT:
                case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK:
                case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_EXCLUSIVE: {
                    resumeVolume();
                    onGainAudioFocus();
                    break;
                }
            }
        }
    }

    /**
     * Ringing or off-hook pauses with canDuck false, which keeps the last remembered level; idle
     * goes through the same resume path as a focus gain.
     */
    private class KwPhoneStateListener extends PhoneStateListener {
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);
            // The broadcast goes out first, so receivers see every call state even when nothing is
            // playing.
            sendAudioFocusChangedBroadCast(CALL_STATE_CHANGED, state);
            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE: {
                    onGainAudioFocus();
                    break;
                }
                case TelephonyManager.CALL_STATE_OFFHOOK:
                case TelephonyManager.CALL_STATE_RINGING: {
                    onLostAudioFocus(false);
                    break;
                }
            }
        }
    }

    /**
     * Values of the "action" extra in the focus broadcast.
     */
    public static final int AUDIO_FOCUS_CHANGED = 1;
    public static final int CALL_STATE_CHANGED = 2;
    public static final String AUDIO_FOCUS_RECEIVER = "cn.zenrevik.service.audio.focus";

    /**
     * One control is reused for every song. Effect settings are copied only when it is created,
     * because later changes reach it through the setters, while handler and delegate are applied
     * again on every call.
     */
    private void useIjkPlayCtrl(boolean isLocal) {
        if (ijkPlayCtrl == null) {
            ijkPlayCtrl = new IjkPlayerPlayCtrl();
            // Settings made before the first song are carried over to the new control.
            ijkPlayCtrl.setEqParam(effectParam.eqItem);
            ijkPlayCtrl.setEffectType(effectParam.effectType);
            ijkPlayCtrl.setBassStrength(effectParam.bassStrength);
            ijkPlayCtrl.setVirtualizerStrength(effectParam.virtualStrength);
            ijkPlayCtrl.setVoiceBalance(effectParam.leftVol, effectParam.rightVol);
        }
        // 低于Android 4.4时关闭FFT数据接收
        if (Build.VERSION.SDK_INT < 19) {
            ijkPlayCtrl.setFFTDataEnableReceive(false);
        } else {
            ijkPlayCtrl.setFFTDataEnableReceive(true);
        }
        ijkPlayCtrl.setMessageHandler(threadHandler);
        ijkPlayCtrl.setDelegate(delegate);
        curentPlayCtrl = ijkPlayCtrl;
    }

    private IPlayCtrl playCtrl() {
        return curentPlayCtrl;
    }

    /**
     * Clears the end time before every play. If the local file fails and the song has a positive
     * mid, it streams instead; otherwise the error goes to the delegate.
     */
    private void playLocal(Music music, boolean autoStart, int startPos) {
        useIjkPlayCtrl(false);//使用ijk播放器
        notifyPreStart(true);// 准备开始
        playCtrl().setEndTime(-1);
        ErrorCode error = playCtrl().playLocal(music, autoStart, PlayContent.MUSIC, startPos);
        if (error != ErrorCode.SUCCESS) {
            if (music.getMid() > 0) {
                playNet(music, autoStart, startPos);
            } else {
                notifyError(error);
            }
        }
    }

    private void playNet(Music music, boolean autoStart, int startPos) {
        useIjkPlayCtrl(false);//使用ijk播放器
        notifyPreStart(false);// 准备开始
        playCtrl().setEndTime(-1);
        ErrorCode error = playCtrl().playNet(music, autoStart, startPos);
        if (error != ErrorCode.SUCCESS) {
            notifyError(error);
        }
    }

    /**
     * The delegate receives !isLocal, so true means a network start; the delegate is checked on
     * the calling thread here, but on the posted task in notifyError.
     */
    private void notifyPreStart(final boolean isLocal) {
        if (delegate != null) {
            MessageCenter.post(new MessageCenter.MessageTask() {
                public void call() {
                    try {
                        delegate.PlayDelegate_PreStart(!isLocal);
                    } catch (Throwable e) {
                    }
                }
            });
        }
    }

    /**
     * Sends the ordinal, not the enum, and reports failures of the delegate call.
     */
    protected void notifyError(final ErrorCode error) {
        MessageCenter.post(new MessageCenter.MessageTask() {
            @Override
            public void call() {
                if (delegate != null) {
                    try {
                        delegate.PlayDelegate_Failed(error.ordinal());
                    } catch (Throwable e) {
                        ErrorReporter.report(false, e);
                    }
                }
            }
        });
    }

    /**
     * The type goes in "action" and the focus or call event in "state".
     */
    private void sendAudioFocusChangedBroadCast(int type, int event) {
        Intent receiver = new Intent(AUDIO_FOCUS_RECEIVER);
        receiver.putExtra("action", type);
        receiver.putExtra("state", event);
        PlayerApp.getApplication().sendBroadcast(receiver);
    }

    /**
     * A value above 0 means a focus gain should resume playback; onGainAudioFocus uses it as the
     * fade target and then resets it to 0.
     */
    private volatile int lastVolumeWhenLostFocus;
    private CountdownTimer fadeTimer;
    private int fadingVolumeTarget;
    /**
     * Static and volatile because focus and call callbacks may come on other threads; true only
     * while this class has paused playback for a focus or call loss.
     */
    private static volatile boolean pauseByFocusChange;

    /**
     * With no fade running, a duckable loss remembers 100, and a call leaves the old value. If a
     * fade is running, it is stopped on the handler thread and its target is kept as the level to
     * return to.
     */
    private void onLostAudioFocus(boolean canDuck) {
        if (playCtrl() != null) {
            if (fadeTimer == null) {
                if (canDuck) {
                    lastVolumeWhenLostFocus = 100;
                }
            } else {
                MessageCenter.postTo(threadHandler.getHandler(), new MessageCenter.MessageTask() {
                    public void call() {
                        if (fadeTimer != null) {
                            fadeTimer.stop();
                            fadeTimer = null;
                        }
                    }
                });
                lastVolumeWhenLostFocus = fadingVolumeTarget;
            }
            // Only a playing or buffering song is paused and flagged, so a song the user paused is
            // never resumed by a focus gain.
            boolean isPlayerPlaying = (playCtrl().getStatus() == Status.PLAYING || playCtrl().getStatus() == Status.BUFFERING);
            if (isPlayerPlaying) {
                pause();
                setFocusChange(true);
            }
        }
    }

    /**
     * Writes go through one lock.
     */
    private synchronized void setFocusChange(boolean f) {
        pauseByFocusChange = f;
    }

    /**
     * Acts only after this class paused for focus. It clears the flag, moves the remembered level
     * into fadingVolumeTarget, and posts the resume to the handler thread.
     */
    private void onGainAudioFocus() {
        if (playCtrl() != null && pauseByFocusChange) {
            setFocusChange(false);
            if (lastVolumeWhenLostFocus > 0) {
                fadingVolumeTarget = lastVolumeWhenLostFocus;
                lastVolumeWhenLostFocus = 0;
                MessageCenter.postTo(threadHandler.getHandler(), new MessageCenter.MessageTask() {
                    public void call() {
                        if (fadeTimer != null) {
                            return;
                        }
                        // If focus was lost again before this task ran, the flag is set once more
                        // and the resume is skipped.
                        if (pauseByFocusChange) {
                            return;
                        }
                        resume();
                        fadeTimer = new CountdownTimer(new CountdownTimer.TimerListener() {
                            @Override
                            public void onTimer(CountdownTimer timer) {
                                // Example: a target of 100 at tick 3 gives 30. On the last tick
                                // the target is taken in full and fadeTimer is cleared, so a later
                                // loss or gain sees no fade.
                                int vol = fadingVolumeTarget * timer.getTickCount() / 10;

                                if (timer.getRemainingTicks() == 0) {
                                    vol = fadingVolumeTarget;
                                    fadeTimer = null;
                                }
                            }
                        });
                        fadeTimer.start(200, 10);
                    }
                });
            }
        }
    }

    /**
     * Clears the flag so the next focus gain does not resume playback.
     */
    public void setNoRecoverPause() {
        setFocusChange(false);
    }

    /**
     * Deletes the file asynchronously only if it exists; the prefetch fields are reset either way.
     */
    private void deletePrefetchFile() {
        if (FileUtils2.isFileExist(prefetchFile)) {
            DownloadCache.deleteCacheFileAsync(prefetchFile);
        }
        prefetchID = -1;
        prefetchRid = -1;
        prefetchFile = null;
    }

    /**
     * 设置均衡器
     */
    public void setEqulizer(EqualizerItem eqItem) {
        // Also stored in the static BaseAudioPlayer.mEQItem, where player code outside this class
        // can read it.
        effectParam.eqItem = eqItem;
        BaseAudioPlayer.mEQItem = eqItem;
        if (ijkPlayCtrl != null)
            ijkPlayCtrl.setEqParam(eqItem);
    }

    /**
     * 设置音效类型
     */
    public void setEffectType(int effectType) {
        effectParam.effectType = effectType;
        if (ijkPlayCtrl != null)
            ijkPlayCtrl.setEffectType(effectType);
    }

    /**
     * 设置频谱开关
     */
    public void setSpectrumEnable(boolean isEnable) {
        if (ijkPlayCtrl != null)
            ijkPlayCtrl.setSpectrumEnable(isEnable);
    }

    /**
     * 设置3d音效
     */
    public void set3DSoundEnable(boolean isEnable) {
        if (ijkPlayCtrl != null)
            ijkPlayCtrl.set3DSoundEnable(isEnable);
    }

    /**
     * 设置3D音效播放通道
     */
    public void set3DSoundChannel(int channel, boolean isOpen) {
        if (ijkPlayCtrl != null)
            ijkPlayCtrl.set3DSoundChannel(channel, isOpen);

    }

    /**
     * 设置3D音效播放通道
     */
    public void set3DSoundParam(String type) {
        // Expects exactly CHANNEL_COUNT characters, '1' meaning on. Example: "1010000" turns on
        // channels 0 and 2; an empty string or a wrong length turns all of them off.
        if (TextUtils.isEmpty(type) || type.length() != CHANNEL_COUNT) {
            for (int i = 0; i < CHANNEL_COUNT; i++) {
                sound3DParam[i] = false;
            }
            return;
        }
        for (int i = 0; i < CHANNEL_COUNT; i++) {
            sound3DParam[i] = '1' == type.charAt(i);
        }
    }

    /**
     * 得到当前播放的歌曲的采样率
     */
    public float getSampleRate() {
        // Returns 0 while no control exists.
        if (ijkPlayCtrl != null)
            return ijkPlayCtrl.getSampleRate();
        return 0;
    }

    /**
     * 得到当前播放的歌曲的bitrate
     */
    public float getBitRate() {
        if (ijkPlayCtrl != null)
            return ijkPlayCtrl.getBitRate();
        return 0;
    }

    public void setBassStrength(short strength) {
        effectParam.bassStrength = strength;
        if (ijkPlayCtrl != null)
            ijkPlayCtrl.setBassStrength(strength);
    }

    public void setVirtualizerStrength(short strength) {
        effectParam.virtualStrength = strength;
        if (ijkPlayCtrl != null)
            ijkPlayCtrl.setVirtualizerStrength(strength);
    }

    public void setVoiceBalance(int vleft, int vright) {
        effectParam.leftVol = vleft;
        effectParam.rightVol = vright;
        if (ijkPlayCtrl != null)
            ijkPlayCtrl.setVoiceBalance(vleft, vright);
    }

    public void setStrength(short strength) {
        if (ijkPlayCtrl != null)
            ijkPlayCtrl.setStrength(strength);
    }

    /**
     * Ducks only while playing or buffering, so a gain after a duck on a paused song changes
     * nothing.
     */
    private void lowerVolume() {
        if (isPlayOrBuffering()) {
            lowerVolumeByFocusChange = true;
            try {
                curentPlayCtrl.setVolume(30, 30);
            } catch (Exception e) {
            }
        }

    }

    private void resumeVolume() {
        if (lowerVolumeByFocusChange) {
            lowerVolumeByFocusChange = false;
            try {
                curentPlayCtrl.setVolume(100, 100);
            } catch (Exception e) {
            }
        }
    }

    private boolean isPlayOrBuffering() {
        IPlayCtrl temp = playCtrl();
        if (temp == null) {
            return false;
        }
        return (playCtrl().getStatus() == Status.PLAYING || playCtrl().getStatus() == Status.BUFFERING);
    }

    /**
     * Records what was asked (true after play or resume, false after stop, cancel or pause), not
     * the control's status.
     */
    private boolean playStart;

    private void setPlayStart(boolean start) {
        playStart = start;
    }

    public boolean isPlayStart() {
        return playStart;
    }

    // ---- the play queue and settings of the second service interface (AIDLRemoteInterfaceImpl)

    private final java.util.List<Music> queue = new java.util.ArrayList<Music>();
    /**
     * -1 means no queue song is current; next and previous then play index 0 or the last song.
     */
    private int queueIndex = -1;
    private boolean repeat;
    private boolean shuffle;
    private final java.util.Random random = new java.util.Random();
    /**
     * Full copy of the band levels, so that setEqualizerBand can rebuild a whole item after
     * changing one band.
     */
    private short[] eqBands = new short[0];
    /**
     * Band chosen by setEqualizerBandFrequency, 0 while no control exists.
     */
    private int selectedBand;

    public void setPlayDelegate(AIDLPlayDelegate delegate) {
        setDelegate(delegate);
    }

    /**
     * Plays music, adding it to the queue first if it is not there.
     */
    public void playMusic(Music music) {
        // indexOf uses Music.equals, so a song already queued is not added again; playback always
        // starts at 0.
        if (music == null) {
            return;
        }
        int index = queue.indexOf(music);
        if (index < 0) {
            queue.add(music);
            index = queue.size() - 1;
        }
        queueIndex = index;
        play(music, true, 0, false);
    }

    /**
     * Downloads and plays the stream at url for the song id (length is the size the caller
     * expects; the download learns it from the server).
     */
    public void playStream(long id, String url, int length) {
        addToDownloadTask(id, url, DownType.PLAY.ordinal());
    }

    /**
     * Plays a file path, or downloads and plays a url.
     */
    public void setSource(String source) {
        // An existing path is wrapped in a Music holding only filePath, so play takes the local
        // branch; anything else is downloaded as a url with rid 0.
        if (TextUtils.isEmpty(source)) {
            return;
        }
        if (FileUtils2.isFileExist(source)) {
            Music music = new Music();
            music.filePath = source;
            play(music, true, 0, false);
        } else {
            addToDownloadTask(0, source, DownType.PLAY.ordinal());
        }
    }

    /**
     * The next song of the queue: a random one when shuffling, the same one when repeating, and
     * after the last one the first again.
     */
    public void next() {
        // Shuffle takes precedence over repeat and redraws until the index differs from the
        // current one; with one song it falls through to the other modes. Example in order with 3
        // songs: index 2 wraps to 0; with repeat on the index stays.
        if (queue.isEmpty()) {
            return;
        }
        if (shuffle && queue.size() > 1) {
            int next;
            do {
                next = random.nextInt(queue.size());
            } while (next == queueIndex);
            queueIndex = next;
        } else if (!repeat) {
            queueIndex = (queueIndex + 1) % queue.size();
        }
        play(queue.get(Math.max(0, queueIndex)), true, 0, false);
    }

    /**
     * Shuffle is ignored here. From index 0 or -1 it goes to the last song; with repeat on, the
     * same song restarts.
     */
    public void previous() {
        if (queue.isEmpty()) {
            return;
        }
        if (!repeat) {
            queueIndex = queueIndex <= 0 ? queue.size() - 1 : queueIndex - 1;
        }
        play(queue.get(Math.max(0, queueIndex)), true, 0, false);
    }

    public void clearQueue() {
        queue.clear();
        queueIndex = -1;
    }

    public int getCurrentIndex() {
        return queueIndex;
    }

    /**
     * 0 in order, 1 repeating the current song, 2 shuffled.
     */
    public int getPlayMode() {
        // Shuffle wins when both flags are set.
        return shuffle ? 2 : repeat ? 1 : 0;
    }

    public int getRepeatMode() {
        return repeat ? 1 : 0;
    }

    public void setRepeat(boolean repeat) {
        this.repeat = repeat;
    }

    public void setShuffle(boolean shuffle) {
        this.shuffle = shuffle;
    }

    public void seekTo(int ms) {
        seek(ms);
    }

    public Status getPlayState() {
        return getStatus();
    }

    public boolean isPlaying() {
        Status status = getStatus();
        return status == Status.PLAYING || status == Status.BUFFERING;
    }

    public boolean isPaused() {
        return getStatus() == Status.PAUSE;
    }

    public void setMuted(boolean muted) {
        setMute(muted);
    }

    /**
     * Sends the volume, mute state and position to the delegate again.
     */
    public void refresh() {
        updateVolume();
        // Position values are read now, while the volume values are read on the posted task.
        // Example: buffer 30000 and duration 120000 give 25; the long product keeps buffer*100
        // from overflowing, and a duration of 0 gives 0.
        final int pos = getCurrentPos();
        final int duration = getDuration();
        final int buffer = getBufferPos();
        MessageCenter.post(new MessageCenter.MessageTask() {
            public void call() {
                if (delegate != null) {
                    try {
                        delegate.updateProgress(pos, duration, duration > 0 ? (int) ((long) buffer * 100 / duration) : 0);
                    } catch (Throwable e) {
                    }
                }
            }
        });
    }

    public int getSoundEffect() {
        return effectParam.effectType;
    }

    /**
     * Turns effect type id on, or off when it is the one in use.
     */
    public void setEffect(int id, boolean enabled) {
        // Turning off only acts when id is the active type. Example: with 3 active, setEffect(5,
        // false) leaves 3.
        if (enabled) {
            setEffectType(id);
        } else if (effectParam.effectType == id) {
            setEffectType(0);
        }
    }

    /**
     * The volume level of the second interface is the effect type (2 is louder).
     */
    public void setVolumeLevel(int level) {
        setEffectType(level);
    }

    public void setEqualizer(EqualizerItem item) {
        if (item != null) {
            // Copies the item's band levels so single-band edits keep the others; a null item
            // skips the copy but still clears the equalizer.
            eqBands = new short[item.getBandCount()];
            for (int i = 0; i < eqBands.length; i++) {
                eqBands[i] = item.getBandLevel(i);
            }
        }
        setEqulizer(item);
    }

    /**
     * The stored custom items are cleared so that a control created later does not get the old
     * equalizer instead of the preset.
     */
    public void setEqualizerPreset(short preset) {
        effectParam.eqItem = null;
        BaseAudioPlayer.mEQItem = null;
        if (ijkPlayCtrl != null)
            ijkPlayCtrl.setEqPreset(preset);
    }

    /**
     * Sets one band of the equalizer (level in millibels).
     */
    public void setEqualizerBand(int band, int level) {
        // Grows the copy on demand. Example: 5 bands and band 7 give length 8, with bands 5 and 6
        // at 0; the level is cast to short.
        if (band < 0) {
            return;
        }
        if (band >= eqBands.length) {
            eqBands = java.util.Arrays.copyOf(eqBands, band + 1);
        }
        eqBands[band] = (short) level;
        setEqulizer(new EqualizerItem("custom", eqBands));
    }

    /**
     * Chooses the band setEqualizerBandLevel sets: the one holding frequency (Hz).
     */
    public void setEqualizerBandFrequency(short frequency) {
        // Falls back to band 0 when no control exists.
        selectedBand = ijkPlayCtrl != null ? ijkPlayCtrl.getBandOf(frequency) : 0;
    }

    public void setEqualizerBandLevel(short level) {
        setEqualizerBand(selectedBand, level);
    }

    public float getSpeed() {
        // Reports normal speed 1 while no control exists; getPitch does the same.
        return ijkPlayCtrl != null ? ijkPlayCtrl.getSpeed() : 1f;
    }

    public float getPitch() {
        return ijkPlayCtrl != null ? ijkPlayCtrl.getPitch() : 1f;
    }
}
