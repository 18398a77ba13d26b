/* Stand-in for the app's ijkplayer build (org.ijkplayer), not served by any registry and resting on
   native FFmpeg code that can't load here: only the members this app calls, written from its callers;
   playback is handed on to android.media.MediaPlayer. */
package org.ijkplayer;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Build;
import android.view.Surface;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * The player, on android.media.MediaPlayer. Of the options the callers set, the player-category
 * "start-on-prepared" (default 1: start by itself once prepared) and "enable-accurate-seek" take
 * effect; the others are FFmpeg tuning with no counterpart in MediaPlayer and are only kept.
 * With looping on, every loop is reported through onInfo with {@link #MEDIA_INFO_LOOP_END}.
 */
public class IjkMediaPlayer implements IMediaPlayer {

    public static final int OPT_CATEGORY_FORMAT = 1;
    public static final int OPT_CATEGORY_CODEC = 2;
    public static final int OPT_CATEGORY_PLAYER = 4;

    /** Overlay pixel format RV32 ('R','V','3','2'). */
    public static final int SDL_FCC_RV32 = 0x32335652;

    /** Info code sent each time a looping track starts over (the code this app counts loops by). */
    public static final int MEDIA_INFO_LOOP_END = 705;

    private enum State { IDLE, INITIALIZED, PREPARING, PREPARED, STARTED, PAUSED, STOPPED, COMPLETED, ERROR, RELEASED }

    private final MediaPlayer player = new MediaPlayer();
    private final Map<String, Object> options = new HashMap<>();
    private volatile State state = State.IDLE;
    private boolean looping;
    /** Set while the seek back to the start of a new loop runs, which is not reported. */
    private volatile boolean loopSeek;
    /** Calls made while preparing, carried out once prepared. */
    private boolean startPending;
    private boolean autoStartBlocked;
    private long pendingSeek = -1;
    private int videoWidth;
    private int videoHeight;

    private OnPreparedListener onPreparedListener;
    private OnCompletionListener onCompletionListener;
    private OnBufferingUpdateListener onBufferingUpdateListener;
    private OnSeekCompleteListener onSeekCompleteListener;
    private OnVideoSizeChangedListener onVideoSizeChangedListener;
    private OnErrorListener onErrorListener;
    private OnInfoListener onInfoListener;

    public IjkMediaPlayer() {
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                state = State.PREPARED;
                if (pendingSeek >= 0) {
                    seekTo(pendingSeek);
                    pendingSeek = -1;
                }
                boolean autoStart = optionLong(OPT_CATEGORY_PLAYER, "start-on-prepared", 1) != 0 && !autoStartBlocked;
                if (startPending || autoStart) {
                    startPending = false;
                    mp.start();
                    state = State.STARTED;
                }
                OnPreparedListener l = onPreparedListener;
                if (l != null) {
                    l.onPrepared(IjkMediaPlayer.this);
                }
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (looping && state != State.ERROR) {
                    // Loops by hand, so each new round can be reported.
                    loopSeek = true;
                    mp.seekTo(0);
                    mp.start();
                    state = State.STARTED;
                    OnInfoListener l = onInfoListener;
                    if (l != null) {
                        l.onInfo(IjkMediaPlayer.this, MEDIA_INFO_LOOP_END, 0);
                    }
                    return;
                }
                if (state != State.ERROR) {
                    state = State.COMPLETED;
                }
                OnCompletionListener l = onCompletionListener;
                if (l != null) {
                    l.onCompletion(IjkMediaPlayer.this);
                }
            }
        });
        player.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent) {
                OnBufferingUpdateListener l = onBufferingUpdateListener;
                if (l != null) {
                    l.onBufferingUpdate(IjkMediaPlayer.this, percent);
                }
            }
        });
        player.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(MediaPlayer mp) {
                if (loopSeek) {
                    loopSeek = false;
                    return;
                }
                OnSeekCompleteListener l = onSeekCompleteListener;
                if (l != null) {
                    l.onSeekComplete(IjkMediaPlayer.this);
                }
            }
        });
        player.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                videoWidth = width;
                videoHeight = height;
                OnVideoSizeChangedListener l = onVideoSizeChangedListener;
                if (l != null) {
                    // The sample aspect ratio is always reported as 1/1 here, since MediaPlayer
                    // gives none; ijkplayer passes the stream's own ratio.
                    l.onVideoSizeChanged(IjkMediaPlayer.this, width, height, 1, 1);
                }
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                state = State.ERROR;
                OnErrorListener l = onErrorListener;
                return l != null && l.onError(IjkMediaPlayer.this, what, extra);
            }
        });
        player.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                OnInfoListener l = onInfoListener;
                return l != null && l.onInfo(IjkMediaPlayer.this, what, extra);
            }
        });
    }

    // ---- options ----

    public void setOption(int category, String name, long value) {
        options.put(category + ":" + name, value);
    }

    public void setOption(int category, String name, String value) {
        options.put(category + ":" + name, value);
    }

    private long optionLong(int category, String name, long defaultValue) {
        Object value = options.get(category + ":" + name);
        if (value instanceof Long) {
            return (Long) value;
        }
        if (value instanceof String) {
            try {
                return Long.parseLong((String) value);
            } catch (NumberFormatException ignored) {
                return defaultValue;
            }
        }
        return defaultValue;
    }

    // ---- source and state ----

    @Override
    public void setDataSource(String path) throws IOException {
        player.setDataSource(path);
        state = State.INITIALIZED;
    }

    @Override
    public void setDataSource(String path, Map<String, String> headers) throws IOException {
        if (headers == null || headers.isEmpty()) {
            player.setDataSource(path);
        } else {
            player.setDataSource(path, headers);
        }
        state = State.INITIALIZED;
    }

    @Override
    public void prepareAsync() throws IllegalStateException {
        startPending = false;
        autoStartBlocked = false;
        pendingSeek = -1;
        state = State.PREPARING;
        player.prepareAsync();
    }

    /** While preparing, playback starts once prepared. */
    @Override
    public void start() throws IllegalStateException {
        if (state == State.PREPARING) {
            startPending = true;
            return;
        }
        if (!hasMedia() || state == State.STOPPED) {
            throw new IllegalStateException("start() in state " + state);
        }
        player.start();
        state = State.STARTED;
    }

    /** While preparing, keeps the player from starting once prepared. */
    @Override
    public void pause() throws IllegalStateException {
        switch (state) {
            case PREPARING:
                startPending = false;
                autoStartBlocked = true;
                break;
            case STARTED:
            case PAUSED:
            case COMPLETED:
                player.pause();
                state = State.PAUSED;
                break;
            default:
                break;
        }
    }

    @Override
    public void stop() throws IllegalStateException {
        // While preparing, stop here only cancels the start that would follow: preparation goes
        // on, onPrepared still arrives and the player is left PREPARED, not STOPPED. Ijkplayer's
        // stop halts the player at once.
        if (state == State.PREPARING) {
            startPending = false;
            autoStartBlocked = true;
            return;
        }
        if (hasMedia()) {
            player.stop();
            state = State.STOPPED;
        }
    }

    @Override
    public void release() {
        if (state == State.RELEASED) {
            return;
        }
        state = State.RELEASED;
        player.release();
    }

    /** While preparing, the seek is made once prepared. */
    @Override
    public void seekTo(long msec) throws IllegalStateException {
        if (state == State.PREPARING) {
            pendingSeek = msec;
            return;
        }
        if (!hasMedia() || state == State.STOPPED) {
            throw new IllegalStateException("seekTo() in state " + state);
        }
        if (Build.VERSION.SDK_INT >= 26 && optionLong(OPT_CATEGORY_PLAYER, "enable-accurate-seek", 0) != 0) {
            player.seekTo(msec, MediaPlayer.SEEK_CLOSEST);
        } else {
            player.seekTo((int) msec);
        }
    }

    private boolean hasMedia() {
        switch (state) {
            case PREPARED:
            case STARTED:
            case PAUSED:
            case STOPPED:
            case COMPLETED:
                return true;
            default:
                return false;
        }
    }

    /** Milliseconds; 0 before preparation. */
    @Override
    public long getCurrentPosition() {
        if (!hasMedia()) {
            return 0;
        }
        try {
            return player.getCurrentPosition();
        } catch (IllegalStateException e) {
            return 0;
        }
    }

    /** Milliseconds; 0 before preparation or when not known. */
    @Override
    public long getDuration() {
        if (!hasMedia()) {
            return 0;
        }
        try {
            return Math.max(0, player.getDuration());
        } catch (IllegalStateException e) {
            return 0;
        }
    }

    @Override
    public boolean isPlaying() {
        if (state == State.RELEASED || state == State.ERROR) {
            return false;
        }
        try {
            return player.isPlaying();
        } catch (IllegalStateException e) {
            return false;
        }
    }

    @Override
    public int getVideoWidth() {
        return videoWidth;
    }

    @Override
    public int getVideoHeight() {
        return videoHeight;
    }

    // ---- output ----

    @Override
    public void setSurface(Surface surface) {
        if (state != State.RELEASED) {
            player.setSurface(surface);
        }
    }

    @Override
    public void setLooping(boolean looping) {
        this.looping = looping;
    }

    @Override
    public void setVolume(float leftVolume, float rightVolume) {
        player.setVolume(leftVolume, rightVolume);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void setAudioStreamType(int streamType) {
        player.setAudioStreamType(streamType);
    }

    @Override
    public void setScreenOnWhilePlaying(boolean screenOn) {
        player.setScreenOnWhilePlaying(screenOn);
    }

    @Override
    public void setWakeMode(Context context, int mode) {
        player.setWakeMode(context, mode);
    }

    // ---- listeners ----

    @Override
    public void setOnPreparedListener(OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    @Override
    public void setOnCompletionListener(OnCompletionListener listener) {
        onCompletionListener = listener;
    }

    @Override
    public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
        onBufferingUpdateListener = listener;
    }

    @Override
    public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
        onSeekCompleteListener = listener;
    }

    @Override
    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
        onVideoSizeChangedListener = listener;
    }

    @Override
    public void setOnErrorListener(OnErrorListener listener) {
        onErrorListener = listener;
    }

    @Override
    public void setOnInfoListener(OnInfoListener listener) {
        onInfoListener = listener;
    }
}
