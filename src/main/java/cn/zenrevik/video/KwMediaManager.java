/*
 * Process-wide holder of one IjkMediaPlayer and one resizable TextureView that every player view
 * shares. Prepare and release requests are queued as messages to a background HandlerThread.
 * Player callbacks are posted to mainHandler and forwarded to whichever KwBaseVideoPlayer
 * VideoPlayerManager reports as active. Preparation is driven by the TextureView: attaching a new
 * view makes its surface available, which stores the SurfaceTexture and calls prepare with
 * currentUrl and looping, so setCurrentUrl and setLooping must come before attachTo. An optional
 * RxJava poller also reports the playback position every 500 ms to registered listeners.
 */
package cn.zenrevik.video;

import android.content.Context;
import android.graphics.Point;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.zenrevik.cache.AudioCacheManager;

import com.blankj.utilcode.util.ObjectUtils;

import io.reactivex.Flowable;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.ijkplayer.IMediaPlayer;
import org.ijkplayer.IjkMediaPlayer;

/**
 * Singleton that owns the single IjkMediaPlayer and the shared TextureView;
 * preparing a new video releases the previous one.
 */

public class KwMediaManager implements TextureView.SurfaceTextureListener,
        IMediaPlayer.OnPreparedListener,
        IMediaPlayer.OnCompletionListener,
        IMediaPlayer.OnBufferingUpdateListener,
        IMediaPlayer.OnSeekCompleteListener,
        IMediaPlayer.OnErrorListener,
        IMediaPlayer.OnInfoListener,
        IMediaPlayer.OnVideoSizeChangedListener {
    public static String logTag = "KwVideoPlayer";
    private static KwMediaManager instance;

    private IjkMediaPlayer mediaPlayer = null;

    private KwResizeTextureView textureView = null;

    protected SurfaceTexture surfaceTexture = null;

    private String currentUrl = "";

    private int bufferingPercent = 0;

    private int videoWidth = 0;

    private int videoHeight = 0;

    private boolean looping = false;

    /**
     * Set when a prepare runs on the handler thread. onPrepared starts the view only if this is
     * still set, so a pause or an error in the meantime leaves the prepared player paused.
     */
    private boolean pendingStart = false;

    /**
     * Holds the progress pollers. clear() in stopProgressUpdates cancels all of them but leaves
     * the container usable for later additions.
     */
    private io.reactivex.disposables.CompositeDisposable disposables = new io.reactivex.disposables.CompositeDisposable();

    private List<PositionListener> progressListeners = new ArrayList<>();

    /**
     * Message codes handled by MediaHandler on handlerThread, where messages run one at a time in
     * the order they were sent.
     */
    private static final int MEDIA_PREPARE = 0;
    private static final int MEDIA_SET_SURFACE = 1;
    private static final int MEDIA_RELEASE = 2;

    private HandlerThread handlerThread;
    private MediaHandler playerHandler;
    private Handler mainHandler;

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        if (this.surfaceTexture == null) {
            this.surfaceTexture = surfaceTexture;
            prepare(textureView.getContext(), currentUrl, null, looping);
        } else {
            textureView.setSurfaceTexture(this.surfaceTexture);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
        if (textureView != null) {
            textureView.setVideoSize(new Point(videoWidth, videoHeight));
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        return this.surfaceTexture == null;
    }

    /**
     * 设置显示的view，主要为了兼容surfaceView和textureView
     */
    public void initTextureView(Context context) {
        // Any previous view is removed first, so each call leads to a new surface and therefore a
        // new prepare once the view is attached.
        releaseTextureView();
        this.textureView = new KwResizeTextureView(context);
        this.textureView.setSurfaceTextureListener(this);
    }

    public void attachTo(ViewGroup attachTo) {
        if (attachTo == null) {
            return;
        }
        if (textureView == null) {
            initTextureView(attachTo.getContext());
        }
        // A view can have only one parent, so it is removed from its current one before being
        // added. Its surface texture survives because onSurfaceTextureDestroyed returns false.
        detachTextureView();
        FrameLayout.LayoutParams layoutParams =
                new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        attachTo.addView(textureView, layoutParams);
    }

    public void releaseTextureView() {
        if (textureView != null && textureView.getParent() != null) {
            // The field is cleared before removeView so that the destroyed callback returns true
            // and the texture is released. The next view's surface then starts a fresh prepare.
            surfaceTexture = null;
            ((ViewGroup) textureView.getParent()).removeView(textureView);
            textureView = null;
        }
    }

    public void detachTextureView() {
        if (textureView != null && textureView.getParent() != null) {
            ((ViewGroup) textureView.getParent()).removeView(textureView);
        }
    }

    @Override
    public void onBufferingUpdate(IMediaPlayer mp, final int percent) {
        this.bufferingPercent = percent;
        // The percentage is stored here at once but handed to the active player on the main
        // thread.
        mainHandler.post(() -> {
            KwBaseVideoPlayer currentVideoPlayer = VideoPlayerManager.getActivePlayer();
            if (currentVideoPlayer != null) {
                currentVideoPlayer.setBufferPercent(percent);
            }
        });
    }

    @Override
    public void onCompletion(IMediaPlayer mp) {
        Log.i(logTag, "onCompletion");
        // Completion reaches the active player only after a 500 ms delay.
        mainHandler.postDelayed(() -> {
            KwBaseVideoPlayer currentVideoPlayer = VideoPlayerManager.getActivePlayer();
            if (currentVideoPlayer != null) {
                currentVideoPlayer.handleCompletion();
            }
        }, 500);
    }

    @Override
    public boolean onError(IMediaPlayer mp, final int what, final int extra) {
        Log.d(logTag, "onError,what:" + what + ",extra:" + extra);
        // Clearing pendingStart means a later onPrepared pauses the player instead of starting the
        // view.
        pendingStart = false;
        mainHandler.post(() -> {
            KwBaseVideoPlayer currentVideoPlayer = VideoPlayerManager.getActivePlayer();
            if (currentVideoPlayer != null) {
                currentVideoPlayer.onError(what, extra);
            }
        });
        return false;
    }

    @Override
    public boolean onInfo(IMediaPlayer mp, final int what, final int extra) {
        Log.d(logTag, "onInfo,what:" + what + ",extra:" + extra);
        mainHandler.post(() -> {
            KwBaseVideoPlayer currentVideoPlayer = VideoPlayerManager.getActivePlayer();
            if (currentVideoPlayer != null) {
                currentVideoPlayer.onInfo(what, extra);
            }
        });
        return false;
    }

    @Override
    public void onPrepared(final IMediaPlayer mp) {
        Log.d("KwVideoPlayer", "---------onPrepared----" + currentUrl);
        // Only the first prepared callback after prepareInternal starts playback through the
        // active view. If pause or an error cleared pendingStart, the player is paused and the
        // view is not told.
        if (pendingStart) {
            pendingStart = false;
            mainHandler.post(() -> {
                KwBaseVideoPlayer currentVideoPlayer = VideoPlayerManager.getActivePlayer();
                if (currentVideoPlayer != null) {
                    currentVideoPlayer.onPrepared();
                }
            });
        } else {
            mediaPlayer.pause();
        }
    }

    @Override
    public void onSeekComplete(IMediaPlayer mp) {
        Log.i(logTag, "onSeekComplete");
        mainHandler.post(() -> {
            KwBaseVideoPlayer currentVideoPlayer = VideoPlayerManager.getActivePlayer();
            if (currentVideoPlayer != null) {
                currentVideoPlayer.onSeekComplete();
            }
        });
    }

    @Override
    public void onVideoSizeChanged(IMediaPlayer imp, int width, int height, int sar_num, int sar_den) {
        Log.i(logTag, "onVideoSizeChangedwidth" + width + "height" + height);
        // The size is read back from the player rather than from the callback arguments. It is
        // applied to the texture view before the active view is allowed to change orientation.
        this.videoWidth = imp.getVideoWidth();
        this.videoHeight = imp.getVideoHeight();
        mainHandler.post(() -> {
            if (textureView != null) {
                textureView.setVideoSize(new Point(videoWidth, videoHeight));
            }
            KwBaseVideoPlayer currentVideoPlayer = VideoPlayerManager.getActivePlayer();
            if (currentVideoPlayer != null) {
                currentVideoPlayer.onVideoSizeChanged(videoWidth, videoHeight);
            }
        });
    }

    /**
     * Empty urls are ignored, and the url is rewritten through AudioCacheManager's proxy.
     * stopPlayback queues a release ahead of the prepare message, and the handler thread runs
     * messages in order, so the old player is released before the new one is built.
     */
    public void prepare(Context context, final String url, final Map<String, String> mapHeadData, boolean loop) {
        if (TextUtils.isEmpty(url)) {
            return;
        }

        String proxyUrl = AudioCacheManager.getInstance(context).getProxyUrl(url);
        Log.d("KwVideoPlayer", "---------prepare----" + url + "----proxy:" + proxyUrl);
        stopPlayback();
        Message message = new Message();
        message.what = MEDIA_PREPARE;
        message.obj = new MediaBean(context, proxyUrl, mapHeadData, loop);
        playerHandler.sendMessage(message);
        // Progress polling starts right away; until the player exists, getCurrentPosition reports
        // 0.
        startProgressUpdates();
    }

    public void stopPlayback() {
        // stop runs on the calling thread while the release is queued to the handler thread, so
        // mediaPlayer can still be non-null right after this returns.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }
        Message message = new Message();
        message.what = MEDIA_RELEASE;
        playerHandler.sendMessage(message);
        stopProgressUpdates();
    }

    public void start() {
        if (mediaPlayer != null) {
            mediaPlayer.start();
        }
    }

    public void seekTo(long time) {
        if (mediaPlayer != null) {
            mediaPlayer.seekTo(time);
        }
    }

    /**
     * An IllegalStateException from the player is logged and reported as 0, the same value
     * returned when there is no player.
     */
    public int getCurrentPosition() {
        if (mediaPlayer != null) {
            try {
                return (int) mediaPlayer.getCurrentPosition();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }

        return 0;
    }

    public int getDuration() {
        if (mediaPlayer != null) {
            try {
                return (int) mediaPlayer.getDuration();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }

        return 0;
    }

    /**
     * When nothing is playing, for example while still preparing, pendingStart is cleared so
     * onPrepared pauses instead of starting. The active view is then set to state 5 directly.
     */
    public void pause() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        } else {
            pendingStart = false;
            if (VideoPlayerManager.getActivePlayer() != null) {
                VideoPlayerManager.getActivePlayer().setPlayStateToUI(5);
            }
        }
        stopProgressUpdates();
    }

    /**
     * Returns false when there is no player or url, or when start throws. On success, progress
     * polling resumes.
     */
    public boolean resume() {
        if (mediaPlayer != null && currentUrl != null) {
            try {
                mediaPlayer.start();
                startProgressUpdates();
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    public void setCurrentUrl(String url) {
        this.currentUrl = url;
    }

    /**
     * 创建全局唯一的单例
     */
    public static KwMediaManager getInstance() {
        if (instance == null) {
            instance = new KwMediaManager();
        }

        return instance;
    }

    private KwMediaManager() {
        // The handler thread lives as long as the instance, and every prepare, surface change and
        // release runs on it.
        handlerThread = new HandlerThread(logTag);
        handlerThread.start();
        playerHandler = new MediaHandler(handlerThread.getLooper());
        mainHandler = new Handler();
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
    }

    public void startProgressUpdates() {
        // With no listeners nothing is scheduled. Each call adds another poller, so calls are
        // paired with stopProgressUpdates. interval ticks on RxJava's computation scheduler, so
        // getCurrentPosition runs off the main thread, and onBackpressureDrop discards ticks the
        // main thread cannot keep up with.
        if (ObjectUtils.isEmpty(progressListeners)) {
            return;
        }
        // poll the playback position every 500 ms and deliver it on the main thread
        disposables.add(Flowable.interval(0, 500, TimeUnit.MILLISECONDS)
                .onBackpressureDrop()
                .map((tick) -> getCurrentPosition())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe((pos) -> {
                    for (PositionListener l : progressListeners) {
                        l.onPositionChanged(pos);
                    }
                }));
    }

    public void stopProgressUpdates() {
        disposables.clear();
    }

    private void releasePlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    private void handleSetSurface(Message msg) {
        // A null object clears the surface. A valid surface is attached only when a player exists,
        // and is followed by a relayout on the main thread.
        if (msg.obj == null) {
            mediaPlayer.setSurface(null);
        } else {
            Surface surface = (Surface) msg.obj;
            if (surface.isValid() && mediaPlayer != null) {
                mediaPlayer.setSurface((Surface) msg.obj);
                mainHandler.post(() -> {
                    if (textureView != null) {
                        textureView.requestLayout();
                    }
                });
            }
        }
    }

    /**
     * Runs on handlerThread. The size is reset so the texture view does not keep the previous
     * video's size, and any old player is replaced. Listeners and buffering options are set, and
     * the surface is built from the stored surfaceTexture, so this relies on
     * onSurfaceTextureAvailable having stored one. Any exception clears pendingStart, so no later
     * onPrepared starts the view.
     */
    private void prepareInternal(Message msg) {
        try {
            videoWidth = 0;
            videoHeight = 0;

            if (mediaPlayer != null) {
                mediaPlayer.release();
                mediaPlayer = null;
            }
            pendingStart = true;
            mediaPlayer = new IjkMediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

            final MediaBean mediaBean = (MediaBean) msg.obj;
            if (mediaBean == null) {
                pendingStart = false;
                return;
            }
            String source = mediaBean.url;
            mediaPlayer.setLooping(mediaBean.looping);
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setOnBufferingUpdateListener(this);
            mediaPlayer.setScreenOnWhilePlaying(true);
            mediaPlayer.setOnSeekCompleteListener(this);
            mediaPlayer.setOnErrorListener(this);
            mediaPlayer.setOnInfoListener(this);
            mediaPlayer.setOnVideoSizeChangedListener(this);
            mediaPlayer.setOption(4, "probesize", 4096);
            mediaPlayer.setOption(4, "first-high-water-mark-ms", 200);
            mediaPlayer.setOption(4, "next-high-water-mark-ms", 100);
            mediaPlayer.setOption(4, "last-high-water-mark-ms", 500);
            mediaPlayer.setSurface(new Surface(surfaceTexture));
            mediaPlayer.setDataSource(source, mediaBean.headers);
            Log.d("KwVideoPlayer", "---------innerPrepare----" + currentUrl);
            // prepareAsync returns at once, and onPrepared arrives later through the listener set
            // above.
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
            pendingStart = false;
        }
    }

    /**
     * Carries the arguments of one prepare request to the handler thread. Only url and looping are
     * written to a Parcel, so a bean rebuilt through CREATOR has no context or headers.
     */
    public static class MediaBean implements Parcelable {
        Context context;
        String url;
        Map<String, String> headers;
        boolean looping;

        MediaBean(Context context, String url, Map<String, String> headers, boolean looping) {
            this.context = context;
            this.url = url;
            this.headers = headers;
            this.looping = looping;
        }

        protected MediaBean(Parcel in) {
            url = in.readString();
            looping = in.readByte() != 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(url);
            dest.writeByte((byte) (looping ? 1 : 0));
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Parcelable.Creator<MediaBean> CREATOR = new Creator<MediaBean>() {
            @Override
            public MediaBean createFromParcel(Parcel source) {
                return new MediaBean(source);
            }

            @Override
            public MediaBean[] newArray(int size) {
                return new MediaBean[size];
            }
        };
    }

    private class MediaHandler extends Handler {
        public MediaHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MEDIA_PREPARE:
                    prepareInternal(msg);
                    break;
                case MEDIA_SET_SURFACE:
                    handleSetSurface(msg);
                    break;
                case MEDIA_RELEASE:
                    releasePlayer();
                    break;
            }
        }
    }
}
