/*
 * Adapts the JiaoZi standard player for card-style video: it uses its own layout and start icons,
 * hides the top bar outside fullscreen, and forwards preparing, playing, pause, progress, error,
 * completion, release and 705 info events to the optional mOnVideoProgressChange listener. When
 * mMute is false, playback start requests transient audio focus using the listener that init
 * installs. That listener resumes, pauses or taps the current player's start button as focus
 * changes. stopAndRelease reports the position, drops focus and then releases all videos.
 */
package cn.zenrevik.video

import android.content.Context
import android.media.AudioManager
import android.util.AttributeSet
import android.util.Log
import android.view.View
import cn.jzvd.Jzvd
import cn.jzvd.JzvdMgr
import cn.jzvd.JzvdStd
import cn.zenrevik.cache.CacheManager
import cn.zenrevik.common.executor.AppExecutors.TaskExecutor
import cn.zenrevik.player.modulemgr.ModuleManager
import com.blankj.utilcode.util.NetworkUtils
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.Utils

class CardVideoPlayer : JzvdStd {

    /**
     *
     * 视频进度监听
     *
     * @property mOnVideoProgressChange VideoProgressListener?
     */
    var mOnVideoProgressChange: VideoProgressListener? = null

    /**
     * 是否静音
     *
     * @property mMute Boolean
     */
    var mMute = false

    /**
     * 收到 705 信息的次数
     */
    private var renderCount = 0

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context) : this(context, null)

    override fun init(context: Context) {
        super.init(context)
        onAudioFocusChangeListener = object : AudioManager.OnAudioFocusChangeListener {
            override fun onAudioFocusChange(focusChange: Int) {
                // When muted, every focus change is ignored, so a muted card never pauses or
                // resumes because another app takes or returns audio.
                if (mMute) {
                    return
                }
                when (focusChange) {
                    AudioManager.AUDIOFOCUS_GAIN -> {
                        // Regaining focus resumes only if getPlayControl().needsResume() says so,
                        // so playback that was paused for another reason stays paused.
                        if (ModuleManager.getPlayControl().needsResume()) {
                            ModuleManager.getPlayControl().resumePlay()
                        }
                        Log.d("JZVD", "AUDIOFOCUS_GAIN [" + hashCode() + "]")
                    }
                    AudioManager.AUDIOFOCUS_LOSS -> {
                        Jzvd.goOnPlayOnPause()
                        Log.d("JZVD", "AUDIOFOCUS_LOSS [" + hashCode() + "]")
                    }
                    AudioManager.AUDIOFOCUS_LOSS_TRANSIENT -> {
                        try {
                            // A transient loss acts on whichever player JzvdMgr reports as
                            // current, not only this instance. It simulates a start-button tap,
                            // the same path a user pause takes, and does nothing if that player is
                            // not playing.
                            val jzvd = JzvdMgr.getCurrentJzvd()
                            // 4: 正在播放
                            if (jzvd != null && jzvd.currentState == CURRENT_STATE_PLAYING) {
                                jzvd.startButton.performClick()
                            }
                        } catch (e: IllegalStateException) {
                            e.printStackTrace()
                        }

                        Log.d("JZVD", "AUDIOFOCUS_LOSS_TRANSIENT [" + hashCode() + "]")
                    }
                }
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.card_video_layout
    }

    override fun setAllControlsVisiblity(topCon: Int, bottomCon: Int, startBtn: Int, loadingPro: Int, thumbImg: Int,
                                         bottomPro: Int, retryLayout: Int) {
        // 1: 全屏
        if (currentScreen == SCREEN_WINDOW_FULLSCREEN) {
            topContainer.visibility = topCon
        } else {
            topContainer.visibility = View.INVISIBLE
        }
        bottomContainer.visibility = bottomCon

        startButton.visibility = startBtn
        loadingProgressBar.visibility = loadingPro
        thumbImageView.visibility = thumbImg
        bottomProgressBar.visibility = bottomPro
        mRetryLayout.visibility = retryLayout

    }

    // JiaoZi 6.4.1 sets the screen mode in setUp (7.x: setScreenNormal/setScreenFullscreen).
    override fun setUp(jzDataSource: cn.jzvd.JZDataSource, screen: Int) {
        super.setUp(jzDataSource, screen)
        // Re-applies the top-bar rule after the base setUp, so a freshly set-up normal player
        // starts with its top bar hidden.
        topContainer.visibility = if (screen == SCREEN_WINDOW_FULLSCREEN) VISIBLE else View.INVISIBLE
    }

    /**
     * Left empty so the base class never resizes the start button, which keeps the size from
     * card_video_layout.
     */
    override fun changeStartButtonSize(size: Int) {}

    override fun onProgress(progress: Int, position: Long, duration: Long) {
        super.onProgress(progress, position, duration)
        mOnVideoProgressChange?.onProgressChanged(position)
    }

    override fun updateStartImage() {
        // 4: 播放中, 7: 出错, 6: 播放完成
        if (currentState == CURRENT_STATE_PLAYING) {
            startButton.visibility = VISIBLE
            startButton.setImageResource(R.drawable.card_video_pause_icon)
            replayTextView.visibility = View.GONE
        } else if (currentState == 7) {
            startButton.visibility = View.INVISIBLE
            replayTextView.visibility = View.GONE
        } else if (currentState == 6) {
            startButton.visibility = VISIBLE
            startButton.setImageResource(R.drawable.jz_click_replay_selector)
            replayTextView.visibility = VISIBLE
        } else {
            startButton.setImageResource(R.drawable.card_video_start_icon)
            replayTextView.visibility = View.GONE
        }
    }

    override fun onStatePreparing() {
        super.onStatePreparing()
        mOnVideoProgressChange?.onPreparing()
    }

    fun isCached(): Boolean {
        // The cache lookup is keyed on the data source's current URL as a string, so setUp must
        // have supplied a source before this is called.
        return CacheManager.getInstance(Utils.getApp()).isCached(this.jzDataSource.currentUrl.toString())
    }

    override fun showWifiDialog() {
        if (!NetworkUtils.isConnected()) {
            ToastUtils.showShort("当前网络不可用")
            return
        }
        // Instead of a Wi-Fi prompt, playback starts straight away through TaskExecutor and the
        // shared WIFI_TIP_DIALOG_SHOWED flag is set. With no connection, only a toast is shown and
        // nothing starts.
        TaskExecutor.execute(Runnable {
            startVideo()
            WIFI_TIP_DIALOG_SHOWED = true
        })
    }

    override fun onStatePause() {
        Log.i("JZVD", "onStatePause  [" + this.hashCode() + "] ")
        // changeUiToPauseShow runs before the state becomes 5, so its thumbnail choice still sees
        // the previous state. updateStartImage runs after, so state 5 falls into its default
        // branch and shows the start icon.
        changeUiToPauseShow()
        cancelDismissControlViewTimer()
        cancelProgressTimer()
        // 5: 暂停
        currentState = 5
        updateStartImage()
        mOnVideoProgressChange?.onPause()
    }

    override fun onStatePlaying() {
        super.onStatePlaying()
        mOnVideoProgressChange?.onPlaying()
        if (!mMute && onAudioFocusChangeListener != null) {
            //请求焦点
            Log.d("AudioFocus", "视频请求焦点")
            // Focus is requested on every transition into playing, with a transient gain on the
            // music stream.
            mAudioManager.requestAudioFocus(onAudioFocusChangeListener,
                AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT)
        }
    }

    override fun onStateError() {
        super.onStateError()
        // The listener gets a bare Exception with no message; details of the failure are not
        // passed on.
        mOnVideoProgressChange?.onError(Exception())
    }

    fun stopAndRelease() {
        // The position is read and reported before releaseAllVideos runs, and focus is dropped
        // before the release.
        mOnVideoProgressChange?.onRelease(currentPositionWhenPlaying.toInt())
        abandonAudioFocus()
        releaseAllVideos()
    }

    /**
     *
     * 释放当前视频播放的焦点
     *
     */
    fun abandonAudioFocus() {
        Log.d("AudioFocus", "视频释放焦点")
        if (this.mAudioManager != null) {
            this.mAudioManager.abandonAudioFocus(onAudioFocusChangeListener)
        }
    }

    override fun changeUiToPauseShow() {
        // 1: 准备中
        val bottomPro = if (currentState == 1) {
            VISIBLE
        } else {
            View.INVISIBLE
        }
        // 0: 普通, 1: 全屏
        when (currentScreen) {
            // Normal, list and fullscreen get identical visibilities. Any other screen value
            // leaves the controls untouched.
            SCREEN_WINDOW_NORMAL, SCREEN_WINDOW_LIST -> {
                setAllControlsVisiblity(VISIBLE, VISIBLE, VISIBLE, View.INVISIBLE, bottomPro, View.INVISIBLE,
                    View.INVISIBLE)
                updateStartImage()
            }
            SCREEN_WINDOW_FULLSCREEN -> {
                setAllControlsVisiblity(VISIBLE, VISIBLE, VISIBLE, View.INVISIBLE, bottomPro, View.INVISIBLE,
                    View.INVISIBLE)
                updateStartImage()
            }
        }
    }

    override fun onInfo(what: Int, extra: Int) {
        super.onInfo(what, extra)
        if (what == 705) {
            // The pre-increment makes the first 705 event report 1 and the second report 2, each
            // paired with the current duration.
            mOnVideoProgressChange?.onMediaInfo(duration.toInt(), ++renderCount)
        }
    }

    override fun onAutoCompletion() {
        super.onAutoCompletion()
        mOnVideoProgressChange?.onComplete(currentPositionWhenPlaying.toInt())
    }
}
