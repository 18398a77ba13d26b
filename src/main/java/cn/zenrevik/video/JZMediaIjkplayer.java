/*
 * Connects an IjkMediaPlayer to the JiaoZi Jzvd view through JZMediaInterface. prepare starts a
 * dedicated HandlerThread and builds, configures and prepares the player on it. Player callbacks
 * are reposted through a Handler on the thread that called prepare, and from there to jzvd. The
 * first SurfaceTexture the texture view offers is kept in a static field and starts prepare, while
 * later offers are swapped for the saved one. release hands the old player and thread to the
 * worker to release and quit, and clears the saved texture.
 */
package cn.zenrevik.video;

import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.Surface;
import android.view.TextureView;

import cn.jzvd.JZMediaInterface;
import cn.jzvd.JZMediaManager;
import cn.jzvd.Jzvd;

import java.io.IOException;

import org.ijkplayer.IMediaPlayer;
import org.ijkplayer.IjkMediaPlayer;

public class JZMediaIjkplayer extends JZMediaInterface implements IMediaPlayer.OnPreparedListener, IMediaPlayer.OnCompletionListener, IMediaPlayer.OnBufferingUpdateListener,
        IMediaPlayer.OnSeekCompleteListener, IMediaPlayer.OnErrorListener, IMediaPlayer.OnInfoListener, IMediaPlayer.OnVideoSizeChangedListener,
        TextureView.SurfaceTextureListener {
    // JiaoZi 6.4.1's JZMediaInterface holds none of these (7.x does): kept here.
    private final Jzvd jzvd;
    private HandlerThread mMediaHandlerThread;
    private Handler mMediaHandler;
    /**
     * Created with the looper of the thread that calls prepare, so that thread must have one; jzvd
     * callbacks run there.
     */
    private Handler handler;
    /**
     * Static, so it is shared by every instance; it is non-null only between the first texture
     * callback and release.
     */
    private static SurfaceTexture SAVED_SURFACE;


    private IjkMediaPlayer ijkMediaPlayer;
    private boolean mPauseInBuffer = false;//准备完成前调用了暂停，准备完成后保持暂停

    public JZMediaIjkplayer(Jzvd jzvd) {
        this.jzvd = jzvd;
    }

    @Override
    public void start() {
        // An explicit start cancels a pause requested earlier, so onPrepared will report readiness
        // instead of holding the player paused.
        mPauseInBuffer = false;
        if (ijkMediaPlayer == null)
            return;
        try {
            ijkMediaPlayer.start();
        } catch (IllegalStateException e) {
            // A player in the wrong state is rebuilt through a full prepare, which starts a new
            // worker thread and a new player.
            prepare();
        }
    }

    @Override
    public void prepare() {
        // Each call creates a fresh worker thread and both handlers.
        mMediaHandlerThread = new HandlerThread("JZVD");
        mMediaHandlerThread.start();
        mMediaHandler = new Handler(mMediaHandlerThread.getLooper());
        handler = new Handler();

        mMediaHandler.post(new Runnable() {
            @Override
            public void run() {
                ijkMediaPlayer = new IjkMediaPlayer();
                // These options turn off hardware decoding and OpenSL ES output, use RV32 frames,
                // allow frame dropping, and keep playback from starting once prepared. They also
                // skip range detection, set a loop-filter skip level, cap the buffer at 1,048,576
                // bytes, and enable accurate seeking.
                ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec", 0);
                ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "opensles", 0);
                ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "overlay-format", IjkMediaPlayer.SDL_FCC_RV32);
                ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "framedrop", 1);
                ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "start-on-prepared", 0);//为0准备好不播放
                ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "http-detect-range-support", 0);
                ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_CODEC, "skip_loop_filter", 48);
                ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "max-buffer-size", 1 * 1024 * 1024);
                ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "enable-accurate-seek", 1);

                ijkMediaPlayer.setOnPreparedListener(JZMediaIjkplayer.this);
                ijkMediaPlayer.setOnVideoSizeChangedListener(JZMediaIjkplayer.this);
                ijkMediaPlayer.setOnCompletionListener(JZMediaIjkplayer.this);
                ijkMediaPlayer.setOnErrorListener(JZMediaIjkplayer.this);
                ijkMediaPlayer.setOnInfoListener(JZMediaIjkplayer.this);
                ijkMediaPlayer.setOnBufferingUpdateListener(JZMediaIjkplayer.this);
                ijkMediaPlayer.setOnSeekCompleteListener(JZMediaIjkplayer.this);
                mPauseInBuffer = false;
                try {
                    ijkMediaPlayer.setDataSource(jzvd.jzDataSource.getCurrentUrl().toString());
                    ijkMediaPlayer.setLooping(jzvd.jzDataSource.looping);
                    ijkMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    ijkMediaPlayer.setScreenOnWhilePlaying(true);
                    // Preparation is asynchronous, so the surface is attached while it runs. This
                    // expects JZMediaManager.textureView to already hold a SurfaceTexture, which
                    // is the case when prepare runs from onSurfaceTextureAvailable.
                    ijkMediaPlayer.prepareAsync();
                    ijkMediaPlayer.setSurface(new Surface(JZMediaManager.textureView.getSurfaceTexture()));
                } catch (IOException e) {
                    // The failure is only printed, so prepareAsync is never reached and no
                    // prepared or error callback comes from this path.
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void pause() {
        // Any pause while the player is missing or not playing is remembered instead, so
        // onPrepared keeps the player paused.
        if (ijkMediaPlayer != null && ijkMediaPlayer.isPlaying()) {
            ijkMediaPlayer.pause();
            mPauseInBuffer = false;
        } else {
            mPauseInBuffer = true;
        }
    }

    @Override
    public boolean isPlaying() {
        return ijkMediaPlayer == null ? false : ijkMediaPlayer.isPlaying();
    }

    @Override
    public void seekTo(long time) {
        if (ijkMediaPlayer != null)
            ijkMediaPlayer.seekTo(time);
    }

    @Override
    public void release() {
        // Runs only after prepare has created the worker; otherwise there is nothing to release.
        if (mMediaHandler != null &&
                mMediaHandlerThread != null) {
            // The current thread and player are copied into locals, so the posted task releases
            // exactly these even if the fields change later.
            HandlerThread tmpHandlerThread = mMediaHandlerThread;
            final IjkMediaPlayer tmpMediaPlayer = ijkMediaPlayer;
            // Clearing the saved texture makes the next onSurfaceTextureAvailable run prepare
            // again.
            SAVED_SURFACE = null;
            // Pending work, such as a prepare task that has not run yet, is dropped before the
            // release task is queued.
            mMediaHandler.removeCallbacksAndMessages(null);
            mMediaHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (tmpMediaPlayer != null) {
                        tmpMediaPlayer.setSurface(null);
                        tmpMediaPlayer.release();
                    }
                    // The thread quits only after the player is released, so the release runs on
                    // the worker.
                    tmpHandlerThread.quit();
                }
            });
            // Cleared at once, so calls made before the worker finishes see no player and fall
            // back to their null defaults.
            ijkMediaPlayer = null;
        }
    }

    @Override
    public long getCurrentPosition() {
        return ijkMediaPlayer == null ? 0 : ijkMediaPlayer.getCurrentPosition();
    }

    @Override
    public long getDuration() {
        return ijkMediaPlayer == null ? 0 : ijkMediaPlayer.getDuration();
    }

    @Override
    public void setSpeed(float speed) {

    }

    @Override
    public void setSurface(Surface surface) {
        if (ijkMediaPlayer != null)
            ijkMediaPlayer.setSurface(surface);
    }

    @Override
    public void setVolume(float leftVolume, float rightVolume) {
        if (ijkMediaPlayer != null)
            ijkMediaPlayer.setVolume(leftVolume, rightVolume);
    }


    @Override
    public void onPrepared(IMediaPlayer iMediaPlayer) {
        // A pause requested before preparation finished wins: the player is paused and jzvd is not
        // told it is prepared.
        if (mPauseInBuffer) {
            if (ijkMediaPlayer != null)
                ijkMediaPlayer.pause();
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (jzvd != null) {
                        jzvd.onPrepared();
                    }
                }
            });
        }
    }

    @Override
    public void onVideoSizeChanged(IMediaPlayer iMediaPlayer, final int width, final int height, int sar_num, int sar_den) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The size is read back from the player rather than from the width and height
                // arguments.
                JZMediaManager.instance().currentVideoWidth = iMediaPlayer.getVideoWidth();
                JZMediaManager.instance().currentVideoHeight = iMediaPlayer.getVideoHeight();
                jzvd.onVideoSizeChanged();
            }
        });
    }

    @Override
    public void onCompletion(IMediaPlayer iMediaPlayer) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (jzvd != null) {
                    jzvd.onAutoCompletion();
                }
            }
        });
    }

    @Override
    public boolean onError(IMediaPlayer iMediaPlayer, final int what, final int extra) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (jzvd != null) {
                    jzvd.onError(what, extra);
                }
            }
        });
        return true;
    }

    @Override
    public boolean onInfo(IMediaPlayer iMediaPlayer, final int what, final int extra) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (jzvd != null) {
                    jzvd.onInfo(what, extra);
                }
            }
        });
        return false;
    }

    @Override
    public void onBufferingUpdate(IMediaPlayer iMediaPlayer, final int percent) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (jzvd != null) {
                    jzvd.setBufferProgress(percent);
                }
            }
        });
    }

    @Override
    public void onSeekComplete(IMediaPlayer iMediaPlayer) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (jzvd != null) {
                    jzvd.onSeekComplete();
                }
            }
        });
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // The first texture is kept and starts playback. Later ones, for example from a re-created
        // view, are replaced by the saved texture, so the player keeps drawing to the surface it
        // already has.
        if (SAVED_SURFACE == null) {
            SAVED_SURFACE = surface;
            prepare();
        } else {
            JZMediaManager.textureView.setSurfaceTexture(SAVED_SURFACE);
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // Returning false tells TextureView not to release the SurfaceTexture, which keeps
        // SAVED_SURFACE usable for the swap above.
        return false;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }
}
