/*
 * Abstract video view that drives the shared KwMediaManager singleton and mirrors its callbacks
 * into a numeric playState, which subclasses render through setPlayStateToUI. preparePlayback
 * hands the url and a fresh TextureView to the manager and sets state 1. The manager later calls
 * onPrepared, onInfo, onError, onSeekComplete, onVideoSizeChanged and handleCompletion on
 * whichever player VideoPlayerManager reports as active. Audio focus and the keep-screen-on window
 * flag are taken and dropped together, and notable transitions are also sent as integer events to
 * an optional ScreenChangeListener. The playback position is kept in lastPlayPosition so callers
 * can still read it after the player stops.
 */
package cn.zenrevik.video;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.zenrevik.player.bean.BaseBean;

import com.blankj.utilcode.util.ActivityUtils;

public abstract class KwBaseVideoPlayer extends FrameLayout {

    private static boolean sEnabled = true;

    /**
     * Holds the codes from the last onError call that was not ignored, and getErrWhat and
     * getErrExtra read them back.
     */
    private int errorWhat;

    private int errorExtra;


    protected int playState;
    /**
     * Position to seek to once prepared. onPrepared seeks only when this is above 0 and then sets
     * it to 0, so both -1 and 0 mean no seek.
     */
    protected long pendingSeekTime = -1;
    protected Context playerContext;
    protected String url;
    protected boolean loop;
    protected int bufferPercent;
    protected boolean isAttached;
    protected boolean isStarted;
    protected String cachedText = "";
    public static int errorStateCode = 4;
    /**
     * Offset that getLastPlayPosition subtracts from the saved position; preparePlayback resets it
     * to 0 for every new preparation.
     */
    protected int startPlaySeekValue;
    protected int lastPlayPosition;
    protected BaseBean currentItem;
    protected int fullPlayingIndex = -1;
    protected long clickStartPlayTime = 0;
    protected ScreenChangeListener eventListener;

    protected AudioManager audioManager;
    protected boolean canPlayNext = false;
    protected boolean canPlayLast;
    protected String nextPlayTitle;

    protected long preloadDuration = 0;
    protected long totalLoadDuration = 0;

    /**
     * Holds the state saved when buffering begins (info 701) and restored at 702. It is set to -1
     * after a restore so a second 702 changes nothing.
     */
    private int bufferingPreviousState;
    protected int tinyTopMargin;
    protected int normalTopMargin;
    /**
     * One listener shared by every player instance. A focus gain is ignored, a transient or full
     * loss pauses the shared media player, and any other change returns without acting.
     */
    public static AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int i) {
            if (i == AudioManager.AUDIOFOCUS_GAIN) {
                return;
            }
            switch (i) {
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    break;
                case AudioManager.AUDIOFOCUS_LOSS:
                    Log.d("KwBaseVideoPlayer", "AUDIOFOCUS_LOSS [" + this.hashCode() + "]");
                    break;
                default:
                    return;
            }
            // pause unless the active player is the tiny (type 3) window
            if (VideoPlayerManager.getActivePlayer() != null && VideoPlayerManager.getActivePlayer().getScreenType() != 3) {
                KwMediaManager.getInstance().pause();
                VideoPlayerManager.getActivePlayer().setPlayStateToUI(5);
            }
            Log.d("KwBaseVideoPlayer", "AUDIOFOCUS_LOSS_TRANSIENT [" + this.hashCode() + "]");
        }
    };

    public static int landscapeOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
    public static int portraitOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

    public static long lastUpdateTime = 0;

    /**
     * Asks the media manager for its position only in states 2, 5, 3, 9 and 6. In any other state,
     * such as before preparation, it returns 0 without touching the player.
     */
    protected int getCurrentPositionWhenPlaying() {
        int position = 0;
        if (playState == 2
                || playState == 5
                || playState == 3
                || playState == 9
                || playState == 6) {
            position = KwMediaManager.getInstance().getCurrentPosition();
        }
        return position;
    }

    public KwBaseVideoPlayer(@NonNull Context context) {
        super(context);

        initView(context);
    }

    public KwBaseVideoPlayer(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        initView(context);
    }

    public KwBaseVideoPlayer(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initView(context);
    }

    /**
     * 获取textureView，返回非空才能播放
     */
    protected abstract ViewGroup getTextureViewParent();

    public abstract void setPlayItem(BaseBean item);

    public abstract BaseBean getPlayItem();

    public abstract void setUp(BaseBean item, int type);

    protected abstract int getLayoutId();

    protected void preparePlayback() {
        // Without a url or a parent for the TextureView nothing happens, and the state stays as it
        // was.
        if (TextUtils.isEmpty(url) || getTextureViewParent() == null) {
            return;
        }

        // When this view is not marked attached, other players are completed first, so only this
        // one drives the shared media player.
        if (!isAttached){
            VideoPlayerManager.completeOthers(this);
        }
        KwMediaManager.getInstance().setLooping(loop);

        KwMediaManager.getInstance().setCurrentUrl(url);
        // A new TextureView replaces the old one. The real prepare starts in KwMediaManager only
        // once that view's surface becomes available, so the player does not exist yet when this
        // method returns.
        KwMediaManager.getInstance().initTextureView(getContext());
        KwMediaManager.getInstance().attachTo(getTextureViewParent());
        // State 1 is the gate that onPrepared checks before it starts playback.
        setPlayStateToUI(1);
        startPlaySeekValue = 0;
    }

    /**
     * 设置是否循环
     * Set Whether to loop
     */
    public void setLoop(boolean loop) {
        this.loop = loop;
    }

    public int getLastPlayPosition() {
        // With lastPlayPosition 30000 and startPlaySeekValue 10000 this returns 20000. With 5000
        // and 10000 the difference is negative, so the raw 5000 is returned.
        int lastPosition = lastPlayPosition - startPlaySeekValue;

        return lastPosition < 1 ? lastPlayPosition : lastPosition;
    }

    public int getDuration() {
        return KwMediaManager.getInstance().getDuration();
    }

    public void recordPlayPosition() {
        int currentPosition = getCurrentPositionWhenPlaying();

        // A zero position while a seek is still pending would overwrite the saved position with 0,
        // so the old value is kept.
        if (currentPosition < 1 && pendingSeekTime > 0) {
            return;
        }

        lastPlayPosition = currentPosition;
    }

    public int getPlayState() {
        return playState;
    }

    public void setCurrentPlayState(int state) {
        this.playState = state;
    }

    public void setFullPlayingIndex(int index) {
        fullPlayingIndex = index;
    }

    public int getFullPlayingIndex() {
        return fullPlayingIndex;
    }

    public void setCanPlayLast(boolean canPlayLast) {
        this.canPlayLast = canPlayLast;
    }

    public void setCanPlayNext(boolean canPlayNext) {
        this.canPlayNext = canPlayNext;
    }

    public void setNextPlayTitle(String title) {
        this.nextPlayTitle = title;
    }

    protected Context getActivityContext() {
        return ActivityUtils.getActivityByContext(getContext());
    }

    /**
     * 初始化控件
     */
    protected void initView(Context context) {
        if (this.getActivityContext() != null) {
            this.playerContext = this.getActivityContext();
        } else {
            this.playerContext = context;
        }

        View.inflate(context, getLayoutId(), this);

        // In the layout editor preview the method stops here, so audioManager stays null there.
        if (isInEditMode())
            return;

        audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
    }

    public void setBufferPercent(int pos) {
        bufferPercent = pos;
    }

    public abstract void setPlayStateToUI(int state);

    /**
     * 停止播放
     * Stop playing
     */
    public void stopPlayback() {
        // Focus and the keep-screen-on flag are dropped first, whatever the state.
        releaseAudioFocus();

        // State 6 skips the intermediate step and state 8 is turned into 6. Any other state saves
        // the position and passes through 9, and every path ends in state 0.
        if (getPlayState() != 6) {
            if (getPlayState() == 8) {
                setPlayStateToUI(6);
            } else {
                //非播放完成才重新记录播放位置
                recordPlayPosition();
                setPlayStateToUI(9);
            }
        }

        setPlayStateToUI(0);
    }

    public void handleCompletion() {
        isStarted = false;
        releaseAudioFocus();

        // Screen types 3 and 1 never move to state 8. Other types go to 8 only when canPlayNext is
        // set, and to 6 otherwise. In both branches an existing state 7 is reported again rather
        // than replaced, and no position is recorded for it.
        if (getScreenType() == 3
                || getScreenType() == 1) {
            if (playState == 7) {
                setPlayStateToUI(7);
            } else {
                recordPlayPosition();
                setPlayStateToUI(6);
            }
        } else {
            if (playState == 7) {
                setPlayStateToUI(7);
            } else {
                recordPlayPosition();

                if (canPlayNext) {
                    setPlayStateToUI(8);
                } else {
                    setPlayStateToUI(6);
                }
            }
        }
    }

    public void onError(int what, int extra) {
        // Codes 38 and -38 are dropped entirely: nothing is stored and the state does not change.
        if (what == 38 || what == -38) {
            return;
        }

        errorWhat = what;
        errorExtra = extra;
        // Event 31 goes out before the switch to state 7, so a listener that reads getPlayState
        // still sees the previous state.
        notifyEventListener(31);
        setPlayStateToUI(7);
    }

    public void onInfo(int what, int extra) {
        // 701: buffering start, 702: buffering end
        if (what == 701) {
            bufferingPreviousState = playState;
            // The buffering state is shown only after playback has started and while the state is
            // above 0 and not 1, so buffering during preparation leaves the state as it is.
            if (isStarted && playState != 1 && playState > 0){
                setPlayStateToUI(3);
            }
        } else if (what == 702) {
            if (bufferingPreviousState != -1) {
                if (isStarted && playState != 1 && playState > 0) {
                    setPlayStateToUI(bufferingPreviousState);
                }
                bufferingPreviousState = -1;
            }
        } else if (what == 705) {
            lastPlayPosition = getDuration();
            notifyEventListener(38);
        }
    }

    public void onPrepared() {
        // A callback that arrives after the player has left state 1, for example after
        // stopPlayback, is dropped, so a stopped view does not start playing.
        if (playState != 1) return;

        KwMediaManager.getInstance().start();
        setPlayStateToUI(2);

        // The pending seek is issued right after start and then cleared, so it runs once per
        // preparation.
        if (pendingSeekTime > 0) {
            KwMediaManager.getInstance().seekTo(pendingSeekTime);
            pendingSeekTime = 0;
        }
        isStarted = true;
    }

    public void onSeekComplete() {
        notifyEventListener(36);
    }

    public void onVideoSizeChanged(int width, int height) {
        // Only screen type 2 changes the activity orientation. A 1920x1080 video requests
        // landscapeOrientation and a 720x1280 video requests portraitOrientation; a square video
        // counts as landscape.
        if (getScreenType() == 2) {
            Activity activity = ActivityUtils.getTopActivity();
            if (activity == null) {
                return;
            }
            if (width >= height) {
                activity.setRequestedOrientation(landscapeOrientation);
            } else {
                activity.setRequestedOrientation(portraitOrientation);
            }
        }
    }

    public abstract String getCurrentUrl();

    public abstract void setThumbImageRes(int id);

    public abstract ImageView getThumbImageView();

    /**
     * @return 当前的播放器类型
     */
    public abstract int getScreenType();


    /**
     * Requests transient focus on the music stream with the shared static listener and keeps the
     * hosting activity's screen on. releaseAudioFocus undoes both, so the two calls are meant to
     * be paired.
     */
    protected void acquireAudioFocus() {
        audioManager.requestAudioFocus(audioFocusListener,
            AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        ActivityUtils.getActivityByContext(this.getContext()).getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    protected void releaseAudioFocus() {
        audioManager.abandonAudioFocus(audioFocusListener);
        ActivityUtils.getActivityByContext(this.getContext()).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    public ScreenChangeListener getEventListener() {
        return this.eventListener;
    }

    public void setEventListener(ScreenChangeListener eventListener) {
        this.eventListener = eventListener;
    }

    /**
     * Does nothing when no listener is set. Each event is a plain integer passed together with
     * this player.
     */
    public void notifyEventListener(int event) {
        if (eventListener != null) {
            eventListener.onScreenChanged(event, this);
        }
    }

    public int getErrWhat(){
        return errorWhat;
    }

    public int getErrExtra() {
        return errorExtra;
    }

    public int getStartPlaySeekValue(){
        return startPlaySeekValue;
    }

    public void setStartPlaySeekValue(int startSeekValue) {
        this.startPlaySeekValue = startSeekValue;
    }

    public long getClickStartPlayTime() {
        return clickStartPlayTime;
    }

    public long getPreloadDuration() {
        return preloadDuration;
    }

    public long getTotalLoadDuration() {
        return totalLoadDuration;
    }

    public void setPreloadDuration(long time) {
        preloadDuration = time;
    }

    public void setTotalLoadDuration(long duration) {
        totalLoadDuration = duration;
    }

    protected String mvCurQuality;

    public String getMvCurQuality() {
        return mvCurQuality;
    }

    public void setCurrentItem(BaseBean item) {
        currentItem = item;
    }

    /**
     * True for states 2, 1 and 3. Unlike getCurrentPositionWhenPlaying, this includes state 1 and
     * leaves out 5, 9 and 6.
     */
    public boolean isPlayingOrPrepared() {
        return playState == 2
                || playState == 1
                || playState == 3;
    }

    public int getTinyTopMargin() {
        return tinyTopMargin;
    }

    public void setTinyTopMargin(int tinyTopMargin) {
        this.tinyTopMargin = tinyTopMargin;
    }
}
