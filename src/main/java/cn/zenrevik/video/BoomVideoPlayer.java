/*
 * Extends JzvdStd by overriding its state and progress hooks; each calls super and then forwards
 * an event to the single PlayerEventListener when one is set. Play time is summed in
 * playedSinceReport from the gaps between progress ticks. Ticks during a seek and forward jumps of
 * SEEK_JUMP_MS or more add nothing, and the rest of a pass is added when a looping source jumps
 * back or playback completes. The sum is sent through onPlayReport and zeroed at a pass's end, at
 * each startVideo and when the view stops being the playing one. Muting sets the shared media
 * interface's volume to 0 on prepare, on play and on setMMute.
 */
package cn.zenrevik.video;

import android.content.Context;
import android.media.AudioManager;
import android.util.AttributeSet;

import cn.jzvd.JZMediaManager;
import cn.jzvd.JzvdStd;

/**
 * The clips and music-page video view: a JiaoZi (6.4.1) JzvdStd that can play muted, as a silent
 * background to the music, and hands its events to one PlayerEventListener
 * (setMOnVideoProgressChange): preparing and buffering, pause and resume, progress ticks, a pass
 * played to its end (also each pass of a looping source), errors, and the play time to report.
 */
public class BoomVideoPlayer extends JzvdStd {

    /** A jump back larger than this, with no seek made, is a looping source starting a new pass. */
    private static final long LOOP_WRAP_MS = 1000;
    /** A jump forward larger than this between two ticks is a seek, not play time. */
    private static final long SEEK_JUMP_MS = 2000;

    private PlayerEventListener mOnVideoProgressChange;
    private boolean mMute = false;

    /**
     * Position of the previous progress tick in ms. It is reset to 0 at each start and each pass,
     * so the first tick's position counts as played; for example, a first tick at 300 adds 300.
     */
    private long lastPosition = 0;
    /**
     * The milliseconds played but not yet reported; onPlayReport receives this cast to int.
     */
    private long playedSinceReport = 0;
    /**
     * True from the release of a seek-bar drag until onSeekComplete; ticks in between only move
     * lastPosition.
     */
    private boolean seeking = false;
    /**
     * Saved in onError because onStateError receives no codes.
     */
    private int errorWhat;
    private int errorExtra;

    public BoomVideoPlayer(Context context) {
        super(context);
    }

    public BoomVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMOnVideoProgressChange(PlayerEventListener listener) {
        this.mOnVideoProgressChange = listener;
    }

    /**
     * A muted player plays at volume 0 and gives the audio focus straight back, so the app's
     * music keeps playing.
     */
    public void setMMute(boolean mute) {
        this.mMute = mute;
        applyVolume();
    }

    public boolean isMMute() {
        return mMute;
    }

    /** Starts the source given to setUp. */
    public void start() {
        startPlayback();
    }

    public void startPlayback() {
        startVideo();
    }

    @Override
    public void startVideo() {
        // The previous source's unreported time goes out before the new source starts, and
        // counting restarts from position 0.
        lastPosition = 0;
        reportPlayTime();
        super.startVideo();
        if (mMute) {
            AudioManager audioManager = (AudioManager) getContext().getApplicationContext()
                    .getSystemService(Context.AUDIO_SERVICE);
            if (audioManager != null) {
                // Focus is handed back through Jzvd's onAudioFocusChangeListener right after
                // super.startVideo has run.
                audioManager.abandonAudioFocus(onAudioFocusChangeListener);
            }
        }
    }

    /** Sets the playing media's volume from mMute, when this view is the one playing. */
    private void applyVolume() {
        // JZMediaManager is shared by every video view, so the volume changes only when its
        // current url belongs to this view's data source; a muted view never silences another
        // view's video.
        if (JZMediaManager.instance().jzMediaInterface == null || jzDataSource == null
                || !jzDataSource.containsTheUrl(JZMediaManager.getCurrentUrl())) {
            return;
        }
        float volume = mMute ? 0f : 1f;
        JZMediaManager.instance().jzMediaInterface.setVolume(volume, volume);
    }

    @Override
    public void onStatePreparing() {
        super.onStatePreparing();
        if (mOnVideoProgressChange != null) {
            mOnVideoProgressChange.onPreparing();
            mOnVideoProgressChange.onBufferStart();
        }
    }

    @Override
    public void onPrepared() {
        // The volume is set before super.onPrepared runs, and again in onStatePlaying.
        applyVolume();
        super.onPrepared();
        if (mOnVideoProgressChange != null) {
            mOnVideoProgressChange.onPrepared();
        }
    }

    @Override
    public void onStatePlaying() {
        // currentState is read before super switches it to playing, which tells a resume from a
        // first start.
        boolean wasPaused = currentState == CURRENT_STATE_PAUSE;
        super.onStatePlaying();
        applyVolume();
        if (mOnVideoProgressChange != null) {
            if (wasPaused) {
                mOnVideoProgressChange.onResumed();
            } else {
                mOnVideoProgressChange.onPlayStarted();
            }
        }
    }

    @Override
    public void onStatePause() {
        super.onStatePause();
        if (mOnVideoProgressChange != null) {
            mOnVideoProgressChange.onPaused();
        }
    }

    @Override
    public void onInfo(int what, int extra) {
        super.onInfo(what, extra);
        if (mOnVideoProgressChange == null) {
            return;
        }
        // 701: buffering start, 702: buffering end, 3: first video frame rendered
        if (what == 701) {
            mOnVideoProgressChange.onBufferStart();
        } else if (what == 702 || what == 3) {
            mOnVideoProgressChange.onBufferEnd();
        }
    }

    @Override
    public void onProgress(int progress, long position, long duration) {
        super.onProgress(progress, position, duration);
        // Example in a 10000 ms looping clip: ticks at 9500 and then 200 meet 200 + 1000 < 9500,
        // so the 500 ms left of the pass are added and the pass is reported. Ticks at 3000 and
        // then 8000 jump by 5000, which is at least SEEK_JUMP_MS, so they add nothing. Ticks at
        // 3000 and then 3250 add 250.
        if (seeking) {
            lastPosition = position;
        } else if (position + LOOP_WRAP_MS < lastPosition) {
            // A looping source went back to its start: the pass that ended counts as played out.
            playedSinceReport += Math.max(0, duration - lastPosition);
            onPassEnd(duration, lastPosition);
        } else if (position - lastPosition < SEEK_JUMP_MS) {
            playedSinceReport += position - lastPosition;
        }
        lastPosition = position;
        if (mOnVideoProgressChange != null) {
            mOnVideoProgressChange.onProgress(position);
        }
    }

    @Override
    public void onSeekComplete() {
        super.onSeekComplete();
        seeking = false;
        if (mOnVideoProgressChange != null) {
            mOnVideoProgressChange.onSeekComplete();
        }
    }

    @Override
    public void onStopTrackingTouch(android.widget.SeekBar seekBar) {
        // The flag is set before super starts the seek, so the ticks that follow do not count the
        // jump as play time.
        seeking = true;
        super.onStopTrackingTouch(seekBar);
    }

    @Override
    public void onAutoCompletion() {
        // The duration is read before super handles completion. Example: a last tick at 9800 in
        // 10000 adds 200, and the pass is then reported as (10000, 10000).
        long duration = getDuration();
        playedSinceReport += Math.max(0, duration - lastPosition);
        super.onAutoCompletion();
        onPassEnd(duration, duration);
    }

    /** Sent when this view stops being the playing one (release, another video, releaseAllVideos). */
    @Override
    public void onCompletion() {
        // Time is reported before super tears the playback down, so the last partial pass is not
        // lost.
        reportPlayTime();
        super.onCompletion();
    }

    @Override
    public void onError(int what, int extra) {
        errorWhat = what;
        errorExtra = extra;
        super.onError(what, extra);
    }

    @Override
    public void onStateError() {
        super.onStateError();
        if (mOnVideoProgressChange != null) {
            mOnVideoProgressChange.onError(new Exception("video play error, what " + errorWhat + ", extra " + errorExtra));
        }
    }

    private void onPassEnd(long duration, long position) {
        // Counting starts again at 0, so the next pass's first tick adds its own position.
        lastPosition = 0;
        if (mOnVideoProgressChange != null) {
            mOnVideoProgressChange.onProgressChanged((int) duration, (int) position);
        }
        reportPlayTime();
    }

    private void reportPlayTime() {
        if (playedSinceReport > 0 && mOnVideoProgressChange != null) {
            mOnVideoProgressChange.onPlayReport((int) playedSinceReport);
        }
        // The sum is zeroed even when no listener is set, so time played without a listener is
        // dropped rather than carried over.
        playedSinceReport = 0;
    }
}
