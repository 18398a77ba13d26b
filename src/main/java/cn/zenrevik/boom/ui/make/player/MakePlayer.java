/*
 * Wraps one IjkMediaPlayer for a single media path at a time and forwards its lifecycle to one
 * VideoPlayListener. startPlayback releases any previous player, then builds a new one with its
 * callbacks wired and prepares it asynchronously. The prepared callback starts playback and seeks
 * to the stored start position, unless a pause arrived while preparing. Fields such as prepared,
 * pausedByUser, pausedPosition and playCount are shared between the public methods and the player
 * callbacks. Because of this, position and duration read as zero until preparation completes.
 * setListener must be called before playback, or no event is reported.
 */
package cn.zenrevik.boom.ui.make.player;

import android.util.Log;

import cn.zenrevik.player.PlayerApp;
import cn.zenrevik.video.VideoPlayListener;

import io.reactivex.Observable;

import org.ijkplayer.IMediaPlayer;
import org.ijkplayer.IjkMediaPlayer;

public class MakePlayer {

    private VideoPlayListener listener;

    private IjkMediaPlayer mediaPlayer;
    private String currentPath;
    private String dataSource;
    private int startPosition;
    /**
     * Set only by the prepared callback and reset by createPlayer; getDuration and
     * getCurrentPosition return 0 while it is false.
     */
    private boolean prepared = false;
    /**
     * Reset to 0 for each new source and pre-incremented before each onUserStop and onLoopEnd
     * report, so the first report carries 1.
     */
    private int playCount;
    /**
     * Set when pause arrives before the player is playing, so the next prepared callback skips
     * start; cleared by that callback and by startPlayback.
     */
    private boolean startSuppressed;
    /**
     * Recorded by pause so that release still reports onUserStop with the pause position after the
     * player has stopped playing.
     */
    private boolean pausedByUser;
    private int pausedPosition;
    /**
     * Position the prepared callback seeks to after starting; saveAndStop overwrites it with the
     * position at exit.
     */
    private long seekPosition = 0;

    /**
     * Always passes noSeek as true, which createPlayer hands to setLooping.
     */
    public synchronized void play(String path, int offset) {
        startPlayback(path, offset, true);
    }

    /**
     * Synchronized with release, so a new source never overlaps teardown of the old one. A null
     * path returns silently, and failures while creating, setting the source or preparing go to
     * onFailed instead of being thrown.
     */
    public synchronized void startPlayback(String path, int startPosition, boolean noSeek) {
        if (path == null) {
            return;
        }
        startSuppressed = false;
        pausedByUser = false;
        pausedPosition = 0;
        currentPath = path;
        // pausedByUser was cleared just above, so the old player reports onUserStop here only if
        // it is still playing.
        release();

        try {
            // Blocks the calling thread for 50 ms while holding this object's lock; an
            // interruption is swallowed.
            Thread.sleep(50L);
        } catch (Exception e) { /* ignore */
        }
        dataSource = path;
        this.startPosition = startPosition;

        // Example: play(path, 3000) stores 3000 here; once prepared, the player starts and seeks
        // to 3000 ms if the duration reads 0 or exceeds 3000.
        seekPosition = startPosition;
        try {

            mediaPlayer = createPlayer(noSeek);
            if (mediaPlayer == null) {
                reportError(new Exception("创建播放器失败"));
                return;
            }
            mediaPlayer.setDataSource(dataSource);
            Log.d("MakePlayer", "set path:" + path);
            playCount = 0;
            // Returns at once; playback continues in preparedListener.
            mediaPlayer.prepareAsync();
            if (listener != null) {
                listener.onPreparing();
            }
        } catch (IllegalArgumentException ex) {
            reportError(ex);
        } catch (Exception ex) {
            reportError(ex);
        }
    }

    /**
     * Reports onUserStop before stopping, but only when playing or paused by the user. The report
     * carries the position, the incremented play count and the duration, using pausedPosition when
     * it is above zero. An IllegalStateException from stop is ignored so that the release still
     * runs.
     */
    public synchronized void release() {
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying() || pausedByUser) {
                int currentPosition = getCurrentPosition();
                if (pausedByUser && pausedPosition > 0) {
                    currentPosition = pausedPosition;
                }
                if (listener != null) {
                    listener.onUserStop(currentPosition, ++playCount,
                            getDuration());
                }
                try {
                    mediaPlayer.stop();
                } catch (IllegalStateException e) { /* ignore */
                }
            }
            mediaPlayer.release();
            // Nulled so that the getters and controls see no player until the next startPlayback.
            mediaPlayer = null;
        }
    }

    public boolean isPlaying() {
        if (mediaPlayer != null) {
            return mediaPlayer.isPlaying();
        }
        return false;
    }

    /**
     * Not synchronized; failures are only printed.
     */
    public void seekTo(int pos) {
        try {
            if (mediaPlayer != null)
                mediaPlayer.seekTo(pos);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public String getCurrentPath() {
        return currentPath;
    }

    /**
     * Appending an empty string keeps a null message printable; the exception, even null, is still
     * passed to onFailed.
     */
    private void reportError(Exception ex) {
        if (ex != null) {
            Log.d("MakePlayer", ex.getMessage() + "");
        }
        if (listener != null)
            listener.onFailed(ex);
    }

    private boolean dispatchError(int what, int extra) {
        if (listener != null) {
            return listener.onError(what, extra);
        }
        return false;
    }

    /**
     * Returning true marks an error as handled. Some what/extra combinations are swallowed without
     * reaching the listener. The rest go to dispatchError, which returns the listener's answer, or
     * false when there is none.
     */
    private IMediaPlayer.OnErrorListener errorListener = new IMediaPlayer.OnErrorListener() {

        @Override
        public boolean onError(IMediaPlayer mp, int what, int extra) {
            Log.d("MakePlayer", "onInfo, what:" + what + " extra:" + extra);
            // These errors are treated as handled without notifying the listener
            if (what == -38 && extra == 0) {
                return true;
            }
            if (what == 100) {
                return true;
            }
            if (what == Integer.MIN_VALUE) {
                return true;
            }
            if (what == 44) {
                return true;
            }

            // Connection failure: reported as unhandled, listener is not notified
            if (what == 1 && extra == -1004) {
                return false;
            }

            return dispatchError(what, extra);
        }
    };

    private IMediaPlayer.OnSeekCompleteListener seekCompleteListener = new IMediaPlayer.OnSeekCompleteListener() {

        @Override
        public void onSeekComplete(IMediaPlayer mp) {
            Log.d("MakePlayer", "--onSeekComplete--");
            if (listener != null)
                listener.onSeekComplete();
        }
    };

    private IMediaPlayer.OnCompletionListener completionListener = new IMediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(IMediaPlayer p1) {
            Log.d("MakePlayer", "onCompletion");
            // Subscribing on the main thread makes onCompletion, and the duration read for it, run
            // there.
            Observable.create(emitter -> {
                if (listener != null) {
                    listener.onCompletion(getDuration());
                }
            }).subscribeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe();
        }
    };

    /**
     * The listener's onPrepared fires before prepared is set, so a duration read directly inside
     * it is still 0.
     */
    private IMediaPlayer.OnPreparedListener preparedListener = new IMediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(IMediaPlayer mp) {
            if (listener != null) {
                listener.onPrepared();
            }

            prepared = true;
            // A pause requested during preparation consumes the flag and leaves the player
            // prepared but not started.
            if (startSuppressed) {
                startSuppressed = false;
                return;
            } else {
                try {
                    mediaPlayer.start();
                    long duration = getDuration();
                    // Seeks only to a positive position inside a known duration, or when the
                    // duration reads 0. Example: seekPosition 5000 with duration 4000 skips the
                    // seek, while with duration 0 it seeks.
                    if ((seekPosition > 0) && ((duration == 0) || seekPosition < duration)) {
                        Log.d("MakePlayer", "before seek");
                        mediaPlayer.seekTo(seekPosition);
                    }
                    if (listener != null) {
                        listener.onPlayStarted();
                    }
                } catch (Exception ex) {
                    // Errors from start or seek are reported on the main thread.
                    Observable.create(e -> reportError(ex))
                            .subscribeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                            .subscribe();
                }
            }
        }
    };

    /**
     * Returns true only for 801, the not-seekable notice; 705 triggers notifyPlayStarted, and the
     * other codes are logged or ignored.
     */
    private IMediaPlayer.OnInfoListener infoListener = new IMediaPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(IMediaPlayer iMediaPlayer, int what, int extra) {
            switch (what) {
                case 1:
                    Log.d("MakePlayer", "MEDIA_INFO_UNKNOWN extar is :" + extra);
                    break;
                case 700:
                    Log.d("MakePlayer", "MEDIA_INFO_VIDEO_TRACK_LAGGING extar is :" + extra);
                    break;
                case 705:
                    notifyPlayStarted();
                    break;
                case 800:
                    Log.d("MakePlayer", "MEDIA_INFO_BAD_INTERLEAVING extar is :" + extra);
                    break;
                case 801:
                    Log.d("MakePlayer", "MEDIA_INFO_NOT_SEEKABLE extar is :" + extra);
                    return true;
                case 802:
                    Log.d("MakePlayer", "MEDIA_INFO_METADATA_UPDATE extar is :" + extra);
                    break;
                default:
                    break;
            }
            return false;
        }
    };

    /**
     * Resets prepared before building, so the getters report 0 until the new player prepares.
     * Returns null after reporting onFailed if any setup step throws.
     */
    private IjkMediaPlayer createPlayer(boolean noSeek) {
        IjkMediaPlayer player = null;
        try {
            prepared = false;
            player = new IjkMediaPlayer();
            // Disables start-on-prepared, so playback begins only at the explicit start in
            // preparedListener.
            player.setOption(4, "start-on-prepared", 0L);
            player.setScreenOnWhilePlaying(true);
            player.setWakeMode(PlayerApp.getApplication(), 10);

            player.setOnCompletionListener(completionListener);
            player.setOnPreparedListener(preparedListener);
            player.setLooping(noSeek);
            player.setOnSeekCompleteListener(seekCompleteListener);
            player.setOnErrorListener(errorListener);
            player.setOnInfoListener(infoListener);
        } catch (Exception ex) {
            reportError(ex);
            return null;
        }
        return player;
    }

    /**
     * Returns 0 when there is no player, before preparation, or on an exception; the long duration
     * is narrowed to int.
     */
    public int getDuration() {
        try {
            if (mediaPlayer != null && prepared) {
                return (int) mediaPlayer.getDuration();
            }
        } catch (Exception ex) {
            Log.d("MakePlayer", ex.toString());
        }
        return 0;
    }

    public int getCurrentPosition() {
        try {
            if (mediaPlayer != null && prepared) {
                return (int) mediaPlayer.getCurrentPosition();
            }
        } catch (Exception ex) {
            Log.d("MakePlayer", ex.toString());
        }
        return 0;
    }

    public void stop() {
        release();
    }

    /**
     * Notifies onPause first in every case. When playing, it records the position, pauses,
     * detaches the seek-complete listener and returns true. When not yet playing, it sets
     * startSuppressed so a pending preparation does not start, and returns false.
     */
    public boolean pause() {
        if (mediaPlayer == null)
            return false;
        try {
            if (listener != null)
                listener.onPause();
            if (mediaPlayer.isPlaying()) {
                pausedByUser = true;
                pausedPosition = getCurrentPosition();
                mediaPlayer.pause();
                mediaPlayer.setOnSeekCompleteListener(null);
                return true;
            } else {
                startSuppressed = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println(e.toString());
        }

        return false;
    }

    /**
     * Reattaches the seek-complete listener that pause removed; returns true even if the player
     * was already playing.
     */
    public boolean resume() {
        if (mediaPlayer == null)
            return false;
        if (listener != null)
            listener.onResume();
        try {
            if (!mediaPlayer.isPlaying()) {
                mediaPlayer.setOnSeekCompleteListener(seekCompleteListener);
                mediaPlayer.start();
            }
            return true;
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * Does nothing before preparation. Otherwise it reports the current position through
     * onStopped, then calls release, which may also report onUserStop.
     */
    public void saveAndStop() {
        if (mediaPlayer == null || !prepared) {
            return;
        }

        seekPosition = mediaPlayer.getCurrentPosition();
        // 退出时保存当前播放位置
        if (listener != null) {
            listener.onStopped((int) seekPosition);
        }

        release();
    }

    /**
     * Reports onLoopEnd on the main thread with the duration and the next play count; called from
     * the info listener on code 705.
     */
    private void notifyPlayStarted() {
        Observable.create((emitter) -> {
            if (listener != null) {
                listener.onLoopEnd(getDuration(), ++playCount);
            }
        }).subscribeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe();
    }

    /**
     * Only one listener is held, so a second call replaces the first.
     */
    void setListener(VideoPlayListener listener) {
        this.listener = listener;
    }
}
