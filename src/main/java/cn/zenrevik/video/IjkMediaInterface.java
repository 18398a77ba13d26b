/*
 * Adapts an IjkMediaPlayer to the cn.jzvd JZMediaInterface contract and passes each player
 * callback on to the current Jzvd. prepare builds a new player, registers this object for every
 * callback and starts asynchronous preparation from jzDataSource. The control and query methods
 * forward to that player, and they do nothing, or return 0 or false, while no player exists.
 * pendingPause holds a pause that was asked for before the player was playing: onPrepared then
 * pauses instead of reporting, and onInfo holds back its prepared report. Each callback is posted
 * to JZMediaManager's mainThreadHandler and checks for a current Jzvd only when it runs.
 */
package cn.zenrevik.video;

import android.media.AudioManager;
import android.view.Surface;

import cn.jzvd.JZMediaInterface;
import cn.jzvd.JZMediaManager;
import cn.jzvd.JzvdMgr;

import java.io.IOException;

import org.ijkplayer.IMediaPlayer;
import org.ijkplayer.IjkMediaPlayer;

/**
 * Ijk媒体接口实现类，实现了JZMediaInterface接口及IMediaPlayer提供的各种回调接口
 */
public class IjkMediaInterface extends JZMediaInterface implements IMediaPlayer.OnBufferingUpdateListener,
        IMediaPlayer.OnCompletionListener, IMediaPlayer.OnErrorListener,
        IMediaPlayer.OnInfoListener, IMediaPlayer.OnPreparedListener,
        IMediaPlayer.OnSeekCompleteListener, IMediaPlayer.OnVideoSizeChangedListener {

    /**
     * Null until prepare first runs, which is why every forwarding method checks it before use.
     */
    private IjkMediaPlayer ijkPlayer;
    /**
     * Set when pause arrives while no player is playing, and read later by onPrepared and onInfo.
     * start, prepare and a pause that takes effect all clear it.
     */
    private boolean pendingPause = false;
    @Override
    public void start() {
        // An explicit start cancels any earlier pause request, so readiness is reported normally
        // again.
        pendingPause = false;
        if (ijkPlayer != null) {
            try {
                ijkPlayer.start();
            } catch (IllegalStateException e1) {
                // When start throws IllegalStateException, the player is rebuilt and started once
                // more. A second exception from that start is not caught and reaches the caller.
                prepare();
                ijkPlayer.start();
            }
        }
    }

    /**
     * 准备播放器。
     * 主要是初始化ijk播放器，并设置各种播放相关参数，如播放地址、是否循环播放、音频流类型等。
     */
    @Override
    public void prepare() {
        // Each prepare makes a fresh player. All seven listeners are registered before
        // prepareAsync, so the readiness callbacks reach this object.
        ijkPlayer = new IjkMediaPlayer();
        ijkPlayer.setOnPreparedListener(this);
        ijkPlayer.setOnVideoSizeChangedListener(this);
        ijkPlayer.setOnCompletionListener(this);
        ijkPlayer.setOnErrorListener(this);
        ijkPlayer.setOnInfoListener(this);
        ijkPlayer.setOnBufferingUpdateListener(this);
        ijkPlayer.setOnSeekCompleteListener(this);
        pendingPause = false;
        try {
            // The URL and the looping flag are read from the inherited jzDataSource at the moment
            // prepare runs.
            ijkPlayer.setDataSource(jzDataSource.getCurrentUrl().toString());
            ijkPlayer.setLooping(jzDataSource.looping);
            ijkPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            ijkPlayer.setScreenOnWhilePlaying(true);
            // prepareAsync returns at once, and readiness arrives later through onPrepared or
            // onInfo. An IOException from setDataSource is only printed here, and no onError is
            // posted from this method.
            ijkPlayer.prepareAsync();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void pause() {
        // A pause only takes effect on a player that is playing. For example, a pause during
        // preparation sets pendingPause, and onPrepared then pauses once the player is ready.
        if (ijkPlayer != null && ijkPlayer.isPlaying()) {
            ijkPlayer.pause();
            pendingPause = false;
        } else {
            pendingPause = true;
        }
    }

    @Override
    public boolean isPlaying() {
        if (ijkPlayer !=null) {
            return ijkPlayer.isPlaying();
        } else {
            return false;
        }
    }

    @Override
    public void seekTo(long time) {
        if (ijkPlayer != null) {
            ijkPlayer.seekTo(time);
        }
    }

    @Override
    public void release() {
        if (ijkPlayer != null) {
            ijkPlayer.release();
        }
    }

    @Override
    public long getCurrentPosition() {
        // Before the first prepare this reports position 0, and getDuration likewise reports 0.
        if (ijkPlayer != null) {
            return ijkPlayer.getCurrentPosition();
        } else {
            return 0;
        }
    }

    @Override
    public long getDuration() {
        if (ijkPlayer != null) {
            return ijkPlayer.getDuration();
        } else {
            return 0;
        }
    }

    @Override
    public void setSurface(Surface surface) {
        if (ijkPlayer != null) {
            ijkPlayer.setSurface(surface);
        }
    }

    @Override
    public void setVolume(float leftVolume, float rightVolume) {
        if (ijkPlayer != null) {
            ijkPlayer.setVolume(leftVolume, rightVolume);
        }
    }

    // Abstract in JiaoZi 6.4.1; the app's ijkplayer (IMediaPlayer) has no speed control, so
    // playback stays at 1x.
    @Override
    public void setSpeed(float speed) {
    }

    @Override
    public void onPrepared(IMediaPlayer iMediaPlayer) {
        // With a pause pending, the ready player is paused and nothing is reported. Otherwise only
        // URLs containing "mp3" in any letter case report readiness here; other media report it
        // through onInfo code 10002.
        if (pendingPause) {
            if (ijkPlayer != null) {
                ijkPlayer.pause();
            }
        } else if (jzDataSource.getCurrentUrl().toString().toLowerCase().contains("mp3")) {
            JZMediaManager.instance().mainThreadHandler.post(() -> {
                if (JzvdMgr.getCurrentJzvd() != null) {
                    JzvdMgr.getCurrentJzvd().onPrepared();
                }
            });
        }

    }

    @Override
    public void onVideoSizeChanged(IMediaPlayer iMediaPlayer, int width, int height, int sar_num, int sar_den) {
        // The size is read from the player argument, not from the width and height parameters, and
        // is stored on JZMediaManager before the view is told.
        JZMediaManager.instance().currentVideoWidth = iMediaPlayer.getVideoWidth();
        JZMediaManager.instance().currentVideoHeight = iMediaPlayer.getVideoHeight();
        JZMediaManager.instance().mainThreadHandler.post(() -> {
            if (JzvdMgr.getCurrentJzvd() != null) {
                JzvdMgr.getCurrentJzvd().onVideoSizeChanged();
            }
        });
    }

    @Override
    public void onCompletion(IMediaPlayer iMediaPlayer) {
        JZMediaManager.instance().mainThreadHandler.post(() -> {
            if (JzvdMgr.getCurrentJzvd() != null) {
                JzvdMgr.getCurrentJzvd().onAutoCompletion();
            }
        });
    }

    @Override
    public boolean onError(IMediaPlayer iMediaPlayer, final int what, final int extra) {
        JZMediaManager.instance().mainThreadHandler.post(() -> {
            if (JzvdMgr.getCurrentJzvd() != null) {
                JzvdMgr.getCurrentJzvd().onError(what, extra);
            }
        });
        return true;
    }

    @Override
    public boolean onInfo(IMediaPlayer iMediaPlayer, final int what, final int extra) {
        JZMediaManager.instance().mainThreadHandler.post(() -> {
            if (JzvdMgr.getCurrentJzvd() != null) {
                // pendingPause is read when the posted task runs, not when the callback arrives.
                // Code 10002 with no pause pending becomes onPrepared; every other code, and 10002
                // while a pause is pending, goes to onInfo.
                if (what == 10002 &&  !pendingPause) {
                    JzvdMgr.getCurrentJzvd().onPrepared();
                } else {
                    JzvdMgr.getCurrentJzvd().onInfo(what, extra);
                }
            }
        });

        // Returns false whatever the code is.
        return false;
    }

    @Override
    public void onBufferingUpdate(IMediaPlayer iMediaPlayer, final int percent) {
        JZMediaManager.instance().mainThreadHandler.post(() -> {
            if (JzvdMgr.getCurrentJzvd() != null) {
                JzvdMgr.getCurrentJzvd().setBufferProgress(percent);
            }
        });
    }

    @Override
    public void onSeekComplete(IMediaPlayer iMediaPlayer) {
        JZMediaManager.instance().mainThreadHandler.post(() -> {
            if (JzvdMgr.getCurrentJzvd() != null) {
                JzvdMgr.getCurrentJzvd().onSeekComplete();
            }
        });
    }
}
