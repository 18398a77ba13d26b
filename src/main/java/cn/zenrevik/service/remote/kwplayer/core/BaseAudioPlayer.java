/*
 * Wraps one MediaPlayer per opened source. open releases the previous player and its effects,
 * builds a new MediaPlayer, connects each of its callbacks to the Listener and prepares it
 * asynchronously. Every callback first checks that its MediaPlayer is still the current one, so
 * events from a player that a later open replaced are dropped. The prepared flag gates start,
 * pause, seek and the getters, because MediaPlayer throws IllegalStateException for most of these
 * before preparation. Equalizer, BassBoost and Virtualizer are created lazily on the player's
 * audio session and released with it. The shared mEQItem is applied each time a song is prepared.
 */
package cn.zenrevik.service.remote.kwplayer.core;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.Virtualizer;
import android.util.Log;

import cn.zenrevik.player.bean.EqualizerItem;

/**
 * 基础音频播放器: one android.media.MediaPlayer playing a file path or an http url, with the
 * equalizer, bass boost and surround effects on its audio session. Create, use and release it on
 * one thread with a Looper; the listener is called on that thread.
 */
public class BaseAudioPlayer {
    private static final String TAG = "BaseAudioPlayer";

    /**
     * The equalizer setting every player applies when it opens a song (PlayManager.setEqulizer).
     */
    public static volatile EqualizerItem mEQItem;

    /**
     * Each method is reached only from the MediaPlayer listeners set in open, and only while that
     * MediaPlayer is still the current player.
     */
    public interface Listener {
        void onPrepared(BaseAudioPlayer player);

        void onCompletion(BaseAudioPlayer player);

        /** what/extra as MediaPlayer gives them. */
        void onError(BaseAudioPlayer player, int what, int extra);

        /** Loaded part of a streamed song, in percent. */
        void onBufferingUpdate(BaseAudioPlayer player, int percent);

        /** Playback stopped to buffer (true) or went on (false). */
        void onBuffering(BaseAudioPlayer player, boolean buffering);

        void onSeekComplete(BaseAudioPlayer player);
    }

    private final Listener listener;
    /**
     * Null before the first open, after release and after a failed open; every method checks it
     * first, so calls then do nothing or return a default.
     */
    private MediaPlayer player;
    /**
     * release does not clear this, so getDataSource still names the last source opened.
     */
    private String dataSource;
    /**
     * Set only by the current player's onPrepared and cleared by open, stop and release; start,
     * pause, seekTo and the getters refuse to touch MediaPlayer while it is false.
     */
    private boolean prepared;
    /**
     * The effects are created on first use on the current audio session and nulled by
     * releaseEffects, so a new open gets fresh ones on its new session.
     */
    private Equalizer equalizer;
    private BassBoost bassBoost;
    private Virtualizer virtualizer;

    public BaseAudioPlayer(Listener listener) {
        this.listener = listener;
    }

    /**
     * Opens path (a file or a url) and prepares it asynchronously; onPrepared follows, or onError.
     *
     * @return false when the source cannot be opened at all
     */
    public boolean open(String path) {
        // The old MediaPlayer and its effects must go first, because the effects are bound to the
        // old player's audio session.
        release();
        dataSource = path;
        prepared = false;
        MediaPlayer mp = new MediaPlayer();
        // player is assigned before any listener is attached, so the identity checks below accept
        // only this instance; a later open replaces player and this instance's late events are
        // ignored.
        player = mp;
        mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // A prepare finishing for a player that was already replaced must neither mark
                // this wrapper prepared nor reach the listener.
                if (mp != player) {
                    return;
                }
                prepared = true;
                // mEQItem is read at this moment, so each newly prepared song picks up the latest
                // shared setting; a null item disables the equalizer.
                applyEqualizer(mEQItem);
                listener.onPrepared(BaseAudioPlayer.this);
            }
        });
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (mp == player) {
                    listener.onCompletion(BaseAudioPlayer.this);
                }
            }
        });
        mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                if (mp == player) {
                    listener.onError(BaseAudioPlayer.this, what, extra);
                }
                // Returning true marks the error as handled, so MediaPlayer does not follow it
                // with an onCompletion call.
                return true;
            }
        });
        mp.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent) {
                if (mp == player) {
                    listener.onBufferingUpdate(BaseAudioPlayer.this, percent);
                }
            }
        });
        mp.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                if (mp != player) {
                    return false;
                }
                // Only the buffering start and end infos are passed on, as onBuffering(true) and
                // onBuffering(false); every other info is dropped.
                if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                    listener.onBuffering(BaseAudioPlayer.this, true);
                } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                    listener.onBuffering(BaseAudioPlayer.this, false);
                }
                return false;
            }
        });
        mp.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(MediaPlayer mp) {
                if (mp == player) {
                    listener.onSeekComplete(BaseAudioPlayer.this);
                }
            }
        });
        try {
            mp.setDataSource(path);
            // prepareAsync returns at once, so true only means the source was accepted; a later
            // failure arrives through onError instead.
            mp.prepareAsync();
            return true;
        } catch (Throwable e) {
            Log.w(TAG, "open " + path + ": " + e);
            // The half-built player is released, leaving player null so every other call does
            // nothing until the next open.
            release();
            return false;
        }
    }

    public String getDataSource() {
        return dataSource;
    }

    public boolean isPrepared() {
        return prepared;
    }

    public void start() {
        if (player != null && prepared) {
            player.start();
        }
    }

    public void pause() {
        // pause is called only while playing, which keeps it within the states MediaPlayer accepts
        // it in.
        if (player != null && prepared && player.isPlaying()) {
            player.pause();
        }
    }

    public boolean isPlaying() {
        try {
            // An IllegalStateException from a player in its error state reads as not playing.
            return player != null && prepared && player.isPlaying();
        } catch (IllegalStateException e) {
            return false;
        }
    }

    public void seekTo(int ms) {
        if (player != null && prepared) {
            player.seekTo(ms);
        }
    }

    /** Song length in ms, 0 before it is prepared. */
    public int getDuration() {
        try {
            // MediaPlayer can report -1 when the length is unknown; Math.max turns that into 0.
            return player != null && prepared ? Math.max(0, player.getDuration()) : 0;
        } catch (IllegalStateException e) {
            return 0;
        }
    }

    /** Position in ms. */
    public int getCurrentPosition() {
        try {
            return player != null && prepared ? Math.max(0, player.getCurrentPosition()) : 0;
        } catch (IllegalStateException e) {
            return 0;
        }
    }

    /** Left and right volume, 0 to 1. */
    public void setVolume(float left, float right) {
        if (player != null) {
            player.setVolume(left, right);
        }
    }

    public int getAudioSessionId() {
        return player == null ? 0 : player.getAudioSessionId();
    }

    /**
     * Sets every band of the equalizer the item gives (the player's bands, lowest first); null
     * turns the equalizer off.
     */
    public void applyEqualizer(EqualizerItem item) {
        if (player == null) {
            return;
        }
        try {
            if (item == null) {
                if (equalizer != null) {
                    equalizer.setEnabled(false);
                }
                return;
            }
            if (equalizer == null) {
                // Priority 0 on this player's own session, so the effect changes only this
                // player's output.
                equalizer = new Equalizer(0, player.getAudioSessionId());
            }
            short bands = equalizer.getNumberOfBands();
            short[] range = equalizer.getBandLevelRange();
            // Bands past either count are left unchanged. Each level is clamped to the device's
            // range; for example, with a range of -1500 to 1500, a level of 2000 is set as 1500.
            for (short band = 0; band < bands && band < item.getBandCount(); band++) {
                short level = item.getBandLevel(band);
                if (range != null && range.length == 2) {
                    level = (short) Math.max(range[0], Math.min(range[1], level));
                }
                equalizer.setBandLevel(band, level);
            }
            // The equalizer is enabled only after every band is set, so partial levels are never
            // heard.
            equalizer.setEnabled(true);
        } catch (Throwable e) {
            Log.w(TAG, "equalizer: " + e);
        }
    }

    /**
     * Uses one of the player's built-in equalizer presets.
     */
    public void usePreset(short preset) {
        if (player == null) {
            return;
        }
        try {
            if (equalizer == null) {
                equalizer = new Equalizer(0, player.getAudioSessionId());
            }
            // A preset number out of range is ignored, and the equalizer keeps its previous state.
            if (preset >= 0 && preset < equalizer.getNumberOfPresets()) {
                equalizer.usePreset(preset);
                equalizer.setEnabled(true);
            }
        } catch (Throwable e) {
            Log.w(TAG, "preset: " + e);
        }
    }

    /**
     * The equalizer band whose range holds frequencyHz, -1 when there is no equalizer.
     */
    public int bandOf(int frequencyHz) {
        if (player == null) {
            return -1;
        }
        try {
            if (equalizer == null) {
                equalizer = new Equalizer(0, player.getAudioSessionId());
            }
            // Equalizer.getBand takes millihertz, so 1000 Hz is passed as 1000000. An equalizer
            // created here starts disabled, until applyEqualizer or usePreset enables it.
            return equalizer.getBand(frequencyHz * 1000);
        } catch (Throwable e) {
            return -1;
        }
    }

    /** Playback speed, 1 for normal. */
    public float getSpeed() {
        try {
            // Any failure, including a player that is not prepared, reads as the normal speed 1.
            return player != null && prepared ? player.getPlaybackParams().getSpeed() : 1f;
        } catch (Throwable e) {
            return 1f;
        }
    }

    /** Playback pitch, 1 for normal. */
    public float getPitch() {
        try {
            return player != null && prepared ? player.getPlaybackParams().getPitch() : 1f;
        } catch (Throwable e) {
            return 1f;
        }
    }

    /** Bass boost strength 0 to 1000; 0 turns it off. */
    public void applyBassBoost(short strength) {
        if (player == null) {
            return;
        }
        try {
            if (bassBoost == null) {
                // With no effect yet, a strength of 0 returns without creating one, so turning
                // bass boost off never allocates it.
                if (strength <= 0) {
                    return;
                }
                bassBoost = new BassBoost(0, player.getAudioSessionId());
            }
            if (strength > 0) {
                bassBoost.setStrength(strength);
            }
            // A strength of 0 or less only disables the effect and keeps its last strength.
            bassBoost.setEnabled(strength > 0);
        } catch (Throwable e) {
            Log.w(TAG, "bass boost: " + e);
        }
    }

    /** Surround strength 0 to 1000; 0 turns it off. */
    public void applyVirtualizer(short strength) {
        if (player == null) {
            return;
        }
        try {
            // This has the same lifecycle as bass boost: it is created only for a positive
            // strength and otherwise only switched off.
            if (virtualizer == null) {
                if (strength <= 0) {
                    return;
                }
                virtualizer = new Virtualizer(0, player.getAudioSessionId());
            }
            if (strength > 0) {
                virtualizer.setStrength(strength);
            }
            virtualizer.setEnabled(strength > 0);
        } catch (Throwable e) {
            Log.w(TAG, "virtualizer: " + e);
        }
    }

    public void stop() {
        // stop is called only on a prepared player; an IllegalStateException is swallowed.
        if (player != null && prepared) {
            try {
                player.stop();
            } catch (IllegalStateException e) {
            }
        }
        // prepared is cleared even if stop failed, so start and seekTo are refused until a new
        // open has prepared again.
        prepared = false;
    }

    public void release() {
        // The effects go first, since they are bound to this player's audio session.
        releaseEffects();
        if (player != null) {
            MediaPlayer mp = player;
            // player is nulled before reset, so any callback the old player still delivers fails
            // the identity check.
            player = null;
            prepared = false;
            try {
                mp.reset();
                mp.release();
            } catch (Throwable e) {
            }
        }
    }

    private void releaseEffects() {
        try {
            if (equalizer != null) {
                equalizer.release();
            }
            if (bassBoost != null) {
                bassBoost.release();
            }
            if (virtualizer != null) {
                virtualizer.release();
            }
        } catch (Throwable e) {
        }
        // The fields are nulled even when a release threw, so the next use creates new effects.
        equalizer = null;
        bassBoost = null;
        virtualizer = null;
    }
}
