/*
 * Plays one song at a time through a single BaseAudioPlayer and an optional Visualizer. begin
 * resets the per-song fields, and the player and download callbacks then update them. playLocal
 * opens the file at once, while playNet and beginDownloadMusicFile start a download whose
 * PlayDownload opens a url or the finished file. onPrepared applies the stored volume, equalizer
 * and effects, seeks to startPos and starts if autoStart is set. progressTask then reports every
 * 500 ms until the status leaves PLAYING or BUFFERING; finishSong, fail and stop end the song.
 */
package cn.zenrevik.service.remote.kwplayer;

import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.audiofx.Visualizer;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import cn.zenrevik.player.bean.EqualizerItem;
import cn.zenrevik.player.bean.Music;
import cn.zenrevik.player.messagemgr.ThreadMessageHandler;
import cn.zenrevik.service.DownloadDelegate;
import cn.zenrevik.service.DownloadProxy.DownGroup;
import cn.zenrevik.service.DownloadProxy.DownType;
import cn.zenrevik.service.PlayDelegate;
import cn.zenrevik.service.PlayDelegate.ErrorCode;
import cn.zenrevik.service.PlayDelegate.PlayContent;
import cn.zenrevik.service.PlayProxy.Status;
import cn.zenrevik.service.Quality;
import cn.zenrevik.service.remote.downloader.DownloadManager;
import cn.zenrevik.service.remote.kwplayer.core.BaseAudioPlayer;

import java.io.File;

/**
 * The play control PlayManager uses: plays through BaseAudioPlayer (android.media.MediaPlayer).
 * A local song plays from its file. A network song is fetched by the service's downloader as a
 * PLAY task: once the download starts the player streams the resolved url (the download keeps
 * filling the cache), and a song already in the cache plays from its file when the task
 * finishes. Events go to the AIDLPlayDelegate: play (loading), startPlaying and startPlayback
 * (started), playNext (played to its end), setPaused, seek, updateProgress (every half second), setLooping
 * (buffering), setPlayPath, onError, and setEqualizer with the spectrum while that is on.
 * <p>
 * Everything runs on PlayManager's thread (setMessageHandler); player and download callbacks
 * arrive there too.
 */
public final class IjkPlayerPlayCtrl implements IPlayCtrl, BaseAudioPlayer.Listener {
    private static final String TAG = "IjkPlayerPlayCtrl";
    private static final int PROGRESS_INTERVAL_MS = 500;
    private static final int SPECTRUM_BANDS = 32;

    private AIDLPlayDelegate delegate;
    private Handler handler;
    private final BaseAudioPlayer player = new BaseAudioPlayer(this);

    /**
     * Only setStatus writes it: begin sets BUFFERING, onPrepared sets PLAYING or PAUSE, and stop,
     * finishSong, fail or a failed open set STOP.
     */
    private volatile Status status = Status.INIT;
    private Music music;
    /**
     * Stays null until open runs; PlayDownload reads null as "nothing opened yet", so it never
     * opens a song twice.
     */
    private String source;
    private boolean local;
    private boolean autoStart;
    /**
     * Position in ms that onPrepared seeks to; a seek before preparing lands here, and
     * getCurrentPos reports it until then.
     */
    private int startPos;
    /**
     * A value of zero or below means no end; progressTask checks it on each tick, so the song ends
     * up to 500 ms past it.
     */
    private int endTime = -1;
    /**
     * Buffered share in percent, from onBufferingUpdate; a local song starts at 100.
     */
    private int bufferPercent;
    private int preparingPercent;
    /**
     * A value of -1 means no download; it is reset once the task finishes or is cancelled.
     */
    private int downloadTaskId = -1;
    /**
     * Kbps reported by the download's start; 0 makes getBitRate probe the source instead.
     */
    private int bitrate;
    /**
     * Ensures the end of a song is reported once, whether it comes from onCompletion or from
     * endTime.
     */
    private boolean completedSent;

    private int leftVolume = 100;
    private int rightVolume = 100;
    private EqualizerItem eqItem;
    private int effectType;
    private short bassStrength;
    private short virtualizerStrength;
    private boolean sound3D;
    /**
     * Together with sound3D, any open channel turns the virtualizer on in applyEffects.
     */
    private final boolean[] sound3DChannels = new boolean[PlayManager.CHANNEL_COUNT];

    private boolean spectrumEnabled;
    /**
     * A second switch next to spectrumEnabled; the Visualizer runs only while both are true.
     */
    private boolean fftReceive = true;
    private Visualizer visualizer;
    /**
     * Kept across frames and across songs so that peaks can decay; begin does not clear it.
     */
    private final float[] spectrumPeaks = new float[SPECTRUM_BANDS];

    /**
     * Zero while no playing stretch is being counted; accountPlayTime adds the stretch to playTime
     * and clears it.
     */
    private long playStartedAt;
    private long playTime;
    private int bufferCount;
    private ErrorCode lastError = ErrorCode.SUCCESS;

    public void setDelegate(AIDLPlayDelegate delegate) {
        this.delegate = delegate;
    }

    public void setMessageHandler(ThreadMessageHandler messageHandler) {
        // A null handler makes handler() bind lazily to the calling thread's looper.
        this.handler = messageHandler == null ? null : messageHandler.getHandler();
    }

    // ---- IPlayCtrl

    @Override
    public ErrorCode playLocal(Music music, boolean autoStart, PlayContent content, int startPos) {
        // Returns before begin, so an unplayable file leaves the current song's state untouched.
        if (music == null || TextUtils.isEmpty(music.filePath) || !new File(music.filePath).exists()) {
            return ErrorCode.FILENOTEXIST;
        }
        begin(music, autoStart, startPos, true);
        // On failure open has already set STOP; the result is only returned, and no onError is
        // sent.
        return open(music.filePath) ? ErrorCode.SUCCESS : ErrorCode.DECODE_FAILE;
    }

    @Override
    public ErrorCode playNet(Music music, boolean autoStart, int startPos) {
        // A song needs either a mid above 0 or a non-empty sign to be requested.
        if (music == null || (music.getMid() <= 0 && TextUtils.isEmpty(music.getSign()))) {
            return ErrorCode.FILENOTEXIST;
        }
        begin(music, autoStart, startPos, false);
        // begin must run first: the new PlayDownload captures the music that begin just stored and
        // uses it to ignore callbacks from older songs.
        downloadTaskId = DownloadManager.getDownloader(DownGroup.MUSIC).startDownload(music, false, DownType.PLAY,
                Quality.Q_AUTO, new PlayDownload(), handler());
        // SUCCESS only means the download was requested; later errors arrive through PlayDownload
        // and fail.
        return ErrorCode.SUCCESS;
    }

    @Override
    public void beginDownloadMusicFile(long rid, String url, int playType) {
        Music m = new Music();
        m.setMid(rid);
        begin(m, true, 0, false);
        DownType[] types = DownType.values();
        // playType indexes the DownType values; 0 or an out-of-range value falls back to PLAY.
        DownType type = playType > 0 && playType < types.length ? types[playType] : DownType.PLAY;
        downloadTaskId = DownloadManager.getDownloader(DownGroup.MUSIC).downloadByUrl(String.valueOf(rid), url, type,
                new PlayDownload(), handler());
    }

    @Override
    public void pause() {
        // Clearing autoStart keeps a song that is still buffering from starting on its own in
        // onPrepared.
        if (status == Status.PLAYING || status == Status.BUFFERING) {
            player.pause();
            autoStart = false;
            // Must run before setStatus, because it counts time only while the status is still
            // PLAYING.
            accountPlayTime();
            setStatus(Status.PAUSE);
            send(new Event() {
                public void to(AIDLPlayDelegate d) throws Exception {
                    d.setPaused(true);
                }
            });
        }
    }

    @Override
    public void resume() {
        if (status != Status.PAUSE) {
            return;
        }
        autoStart = true;
        // If the song is not yet prepared, the autoStart set above makes onPrepared start it.
        if (player.isPrepared()) {
            player.start();
            playStartedAt = System.currentTimeMillis();
            setStatus(Status.PLAYING);
            startProgress();
            if (spectrumEnabled) {
                startSpectrum();
            }
            send(new Event() {
                public void to(AIDLPlayDelegate d) throws Exception {
                    d.setPaused(false);
                }
            });
        } else {
            // Still loading: it starts when prepared.
            setStatus(Status.BUFFERING);
        }
    }

    @Override
    public void stop() {
        cancelDownload();
        stopSpectrum();
        accountPlayTime();
        player.release();
        // With the status set to STOP, the progress chain would also end on its next tick;
        // removing it ends the chain now.
        handler().removeCallbacks(progressTask);
        // Read before setStatus, so repeated calls, or a stop before any song, tell the delegate
        // nothing.
        boolean wasActive = status != Status.INIT && status != Status.STOP;
        setStatus(Status.STOP);
        if (wasActive) {
            send(new Event() {
                public void to(AIDLPlayDelegate d) throws Exception {
                    d.stop();
                }
            });
        }
    }

    @Override
    public void seek(final int ms) {
        // A seek before preparing is kept in startPos and applied by onPrepared; negative values
        // become 0.
        if (player.isPrepared()) {
            player.seekTo(Math.max(0, ms));
        } else {
            startPos = Math.max(0, ms);
        }
    }

    @Override
    public Status getStatus() {
        return status;
    }

    @Override
    public int getDuration() {
        int d = player.getDuration();
        // When the player gives no positive length, the song's stored duration is used instead.
        if (d <= 0 && music != null) {
            d = music.getDuration();
        }
        return d;
    }

    @Override
    public int getCurrentPos() {
        return player.isPrepared() ? player.getCurrentPosition() : startPos;
    }

    @Override
    public int getBufferPos() {
        if (local) {
            return getDuration();
        }
        // The long keeps duration times percent from overflowing an int; 240000 ms at 50 percent
        // gives 120000 ms.
        return (int) ((long) getDuration() * bufferPercent / 100);
    }

    @Override
    public int getPreparingPercent() {
        return preparingPercent;
    }

    @Override
    public void setEndTime(int ms) {
        endTime = ms;
    }

    @Override
    public void setVolume(int left, int right) {
        leftVolume = left;
        rightVolume = right;
        // Percent becomes a 0..1 gain, so 50 gives 0.5f; the stored values are reapplied by
        // onPrepared to the next song.
        player.setVolume(left / 100f, right / 100f);
    }

    @Override
    public void getPlayLogInfo(PlayLogInfo info) {
        info.rid = music == null ? 0 : music.getMid();
        info.source = source;
        info.local = local;
        info.duration = getDuration();
        // Adds the running stretch while playing, without ending it.
        info.playTime = playTime + (status == Status.PLAYING ? System.currentTimeMillis() - playStartedAt : 0);
        info.bufferCount = bufferCount;
        info.bitrate = getBitRate();
        info.error = lastError.name();
    }

    // ---- sound settings

    public void setEqParam(EqualizerItem item) {
        eqItem = item;
        // Kept so that onPrepared reapplies it to the next prepared song.
        player.applyEqualizer(item);
    }

    public void setEqPreset(short preset) {
        // Clearing eqItem makes the next onPrepared apply BaseAudioPlayer.mEQItem rather than this
        // preset.
        eqItem = null;
        player.usePreset(preset);
    }

    /** The equalizer band holding frequencyHz, 0 when unknown. */
    public int getBandOf(int frequencyHz) {
        return Math.max(0, player.bandOf(frequencyHz));
    }

    public float getSpeed() {
        return player.getSpeed();
    }

    public float getPitch() {
        return player.getPitch();
    }

    /** 0 none, 1 bass boost, 2 louder (the service raises the volume), 3 surround. */
    public void setEffectType(int type) {
        effectType = type;
        applyEffects();
    }

    /** Strength (0 to 1000) of the effect type in use. */
    public void setStrength(short strength) {
        // Type 3 routes the strength to the virtualizer; every other type routes it to bass boost.
        if (effectType == 3) {
            virtualizerStrength = strength;
        } else {
            bassStrength = strength;
        }
        applyEffects();
    }

    public void setBassStrength(short strength) {
        bassStrength = strength;
        applyEffects();
    }

    public void setVirtualizerStrength(short strength) {
        virtualizerStrength = strength;
        applyEffects();
    }

    public void setVoiceBalance(int left, int right) {
        setVolume(left, right);
    }

    public void set3DSoundEnable(boolean enable) {
        sound3D = enable;
        applyEffects();
    }

    public void set3DSoundChannel(int channel, boolean open) {
        // An out-of-range channel is ignored, but the effects are still reapplied.
        if (channel >= 0 && channel < sound3DChannels.length) {
            sound3DChannels[channel] = open;
        }
        applyEffects();
    }

    public void setSpectrumEnable(boolean enable) {
        spectrumEnabled = enable;
        if (enable) {
            startSpectrum();
        } else {
            stopSpectrum();
        }
    }

    public void setFFTDataEnableReceive(boolean enable) {
        fftReceive = enable;
        if (!enable) {
            stopSpectrum();
        } else if (spectrumEnabled) {
            startSpectrum();
        }
    }

    /** Sample rate of the song in Hz, 0 when unknown. */
    public int getSampleRate() {
        // trackFormat opens a new MediaExtractor on the source on every call.
        MediaFormat format = trackFormat();
        return format != null && format.containsKey(MediaFormat.KEY_SAMPLE_RATE)
                ? format.getInteger(MediaFormat.KEY_SAMPLE_RATE) : 0;
    }

    /** Bitrate of the song in kbps, 0 when unknown. */
    public int getBitRate() {
        if (bitrate > 0) {
            return bitrate;
        }
        MediaFormat format = trackFormat();
        if (format != null && format.containsKey(MediaFormat.KEY_BIT_RATE)) {
            // The format gives bits per second; dividing by 1000 turns 320000 into 320 kbps.
            return format.getInteger(MediaFormat.KEY_BIT_RATE) / 1000;
        }
        if (local && source != null && getDuration() > 0) {
            // Bytes times 8 divided by ms gives kbps: 9600000 bytes over 240000 ms gives 320.
            return (int) (new File(source).length() * 8 / getDuration());
        }
        return 0;
    }

    // ---- BaseAudioPlayer.Listener

    @Override
    public void onPrepared(BaseAudioPlayer p) {
        preparingPercent = 100;
        player.setVolume(leftVolume / 100f, rightVolume / 100f);
        // Without an item of its own set through setEqParam, the player gets
        // BaseAudioPlayer.mEQItem.
        player.applyEqualizer(eqItem != null ? eqItem : BaseAudioPlayer.mEQItem);
        applyEffects();
        if (startPos > 0) {
            player.seekTo(startPos);
        }
        final Music m = music;
        final int pos = startPos;
        final int duration = getDuration();
        final String path = source;
        final int size = local ? (int) new File(source).length() : 0;
        send(new Event() {
            public void to(AIDLPlayDelegate d) throws Exception {
                d.onPrepared();
                d.startPlayback(m, pos, duration, false, path, size);
            }
        });
        // Without autoStart the prepared song waits in PAUSE, and resume then starts it at once.
        if (autoStart) {
            player.start();
            playStartedAt = System.currentTimeMillis();
            setStatus(Status.PLAYING);
            send(new Event() {
                public void to(AIDLPlayDelegate d) throws Exception {
                    d.setPaused(false);
                }
            });
            startProgress();
            if (spectrumEnabled) {
                startSpectrum();
            }
        } else {
            setStatus(Status.PAUSE);
        }
    }

    @Override
    public void onCompletion(BaseAudioPlayer p) {
        finishSong();
    }

    @Override
    public void onError(BaseAudioPlayer p, int what, int extra) {
        Log.w(TAG, "player error " + what + "/" + extra + " on " + source);
        // A local file that fails counts as a decode failure; a stream that fails counts as an I/O
        // error.
        fail(local ? ErrorCode.DECODE_FAILE : ErrorCode.IO_ERROR);
    }

    @Override
    public void onBufferingUpdate(BaseAudioPlayer p, int percent) {
        bufferPercent = percent;
    }

    @Override
    public void onBuffering(BaseAudioPlayer p, final boolean buffering) {
        if (buffering) {
            // Each start of buffering counts once toward the play log's bufferCount.
            bufferCount++;
        }
        // Only switches between PLAYING and BUFFERING; a paused or stopped song keeps its status.
        if (status == Status.PLAYING || status == Status.BUFFERING) {
            setStatus(buffering ? Status.BUFFERING : Status.PLAYING);
        }
        send(new Event() {
            public void to(AIDLPlayDelegate d) throws Exception {
                d.onBufferingChanged(buffering);
            }
        });
    }

    @Override
    public void onSeekComplete(BaseAudioPlayer p) {
        // Reports the position the player actually reached, which may differ from the requested
        // one.
        final int pos = player.getCurrentPosition();
        send(new Event() {
            public void to(AIDLPlayDelegate d) throws Exception {
                d.seek(pos);
            }
        });
    }

    // ---- internals

    private void begin(Music music, boolean autoStart, int startPos, boolean local) {
        // Tears down the previous song first, so its download, Visualizer and player are gone
        // before the new fields are set.
        cancelDownload();
        stopSpectrum();
        player.release();
        this.music = music;
        this.autoStart = autoStart;
        this.startPos = Math.max(0, startPos);
        this.local = local;
        this.source = null;
        this.bufferPercent = local ? 100 : 0;
        this.preparingPercent = 0;
        this.bitrate = 0;
        this.completedSent = false;
        this.playTime = 0;
        this.bufferCount = 0;
        this.lastError = ErrorCode.SUCCESS;
        // Stays BUFFERING until onPrepared, or until fail or a failed open sets STOP.
        setStatus(Status.BUFFERING);
        final Music m = music;
        send(new Event() {
            public void to(AIDLPlayDelegate d) throws Exception {
                d.play(m);
            }
        });
    }

    private boolean open(final String path) {
        // Set before opening, so even a failed open marks a source and keeps PlayDownload from
        // opening again.
        source = path;
        send(new Event() {
            public void to(AIDLPlayDelegate d) throws Exception {
                d.setPlayPath(path);
            }
        });
        if (!player.open(path)) {
            setStatus(Status.STOP);
            return false;
        }
        return true;
    }

    private void finishSong() {
        // onCompletion and the endTime check in progressTask can both reach this; only the first
        // call reports.
        if (completedSent) {
            return;
        }
        completedSent = true;
        accountPlayTime();
        handler().removeCallbacks(progressTask);
        stopSpectrum();
        final int duration = getDuration();
        // STOP ends progressTask and makes a later stop send nothing to the delegate.
        setStatus(Status.STOP);
        send(new Event() {
            public void to(AIDLPlayDelegate d) throws Exception {
                // The final progress shows the full length at 100 percent before completion is
                // reported.
                d.updateProgress(duration, duration, 100);
                d.onCompletion();
            }
        });
    }

    private void fail(final ErrorCode error) {
        // Kept for getPlayLogInfo until the next begin resets it to SUCCESS.
        lastError = error;
        cancelDownload();
        stopSpectrum();
        player.release();
        handler().removeCallbacks(progressTask);
        setStatus(Status.STOP);
        send(new Event() {
            public void to(AIDLPlayDelegate d) throws Exception {
                // The delegate receives the error as its ordinal number.
                d.onError(error.ordinal());
            }
        });
    }

    private void cancelDownload() {
        // Any id of 0 or below counts as no task.
        if (downloadTaskId > 0) {
            DownloadManager.removeTask(downloadTaskId, false);
            downloadTaskId = -1;
        }
    }

    private void accountPlayTime() {
        // Clearing playStartedAt keeps the same stretch from being added twice.
        if (status == Status.PLAYING && playStartedAt > 0) {
            playTime += System.currentTimeMillis() - playStartedAt;
            playStartedAt = 0;
        }
    }

    private void setStatus(Status s) {
        status = s;
    }

    private void applyEffects() {
        // Bass boost is on for type 1, or for types 2 and 3 when bassStrength is above 0. For
        // example, type 2 with 300 gives 300, while type 0 always gives 0.
        player.applyBassBoost(effectType == 1 || bassStrength > 0 && effectType != 0 ? bassStrength : 0);
        boolean surround = effectType == 3 || sound3D && anyChannelOpen();
        // Surround comes from type 3, or from 3D sound with a channel open; a strength of 0 then
        // means the full 1000.
        player.applyVirtualizer(surround ? (virtualizerStrength > 0 ? virtualizerStrength : 1000) : 0);
    }

    private boolean anyChannelOpen() {
        for (boolean open : sound3DChannels) {
            if (open) {
                return true;
            }
        }
        return false;
    }

    private MediaFormat trackFormat() {
        if (TextUtils.isEmpty(source)) {
            return null;
        }
        MediaExtractor extractor = new MediaExtractor();
        try {
            extractor.setDataSource(source);
            // Only the first track is read, and any failure to read the source gives null.
            return extractor.getTrackCount() > 0 ? extractor.getTrackFormat(0) : null;
        } catch (Throwable e) {
            return null;
        } finally {
            extractor.release();
        }
    }

    private Handler handler() {
        if (handler == null) {
            // Binds to the calling thread's looper, or to the main looper when that thread has
            // none.
            handler = new Handler(Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper());
        }
        return handler;
    }

    private void startProgress() {
        // Removing before posting keeps a single progress chain running even when startProgress is
        // called twice.
        handler().removeCallbacks(progressTask);
        handler().post(progressTask);
    }

    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            // The chain ends here; only startProgress starts a new one.
            if (status != Status.PLAYING && status != Status.BUFFERING) {
                return;
            }
            final int pos = player.getCurrentPosition();
            final int duration = getDuration();
            final int buffer = local ? 100 : bufferPercent;
            // With endTime 30000, a tick at 30200 pauses the player and finishes the song.
            if (endTime > 0 && pos >= endTime) {
                player.pause();
                finishSong();
                return;
            }
            send(new Event() {
                public void to(AIDLPlayDelegate d) throws Exception {
                    d.updateProgress(pos, duration, buffer);
                }
            });
            handler().postDelayed(this, PROGRESS_INTERVAL_MS);
        }
    };

    // ---- spectrum: FFT of what is playing, in SPECTRUM_BANDS bands of 0..1

    private void startSpectrum() {
        // Does nothing if a Visualizer is already running, if the spectrum is switched off, or if
        // the player has no audio session.
        if (visualizer != null || !spectrumEnabled || !fftReceive || player.getAudioSessionId() == 0) {
            return;
        }
        try {
            Visualizer v = new Visualizer(player.getAudioSessionId());
            int[] range = Visualizer.getCaptureSizeRange();
            // 256 is clamped into the supported range, so a range of 128 to 1024 keeps 256.
            v.setCaptureSize(Math.min(range[1], Math.max(range[0], 256)));
            v.setDataCaptureListener(new Visualizer.OnDataCaptureListener() {
                @Override
                public void onWaveFormDataCapture(Visualizer visualizer, byte[] waveform, int samplingRate) {
                }

                @Override
                public void onFftDataCapture(Visualizer visualizer, byte[] fft, int samplingRate) {
                    onFft(fft);
                }
            }, Math.min(Visualizer.getMaxCaptureRate(), 20000), false, true);
            v.setEnabled(true);
            visualizer = v;
        } catch (Throwable e) {
            Log.w(TAG, "spectrum: " + e);
        }
    }

    private void stopSpectrum() {
        if (visualizer != null) {
            try {
                visualizer.setEnabled(false);
                // Errors while releasing are ignored, and the field is cleared either way so that
                // startSpectrum can create a new one.
                visualizer.release();
            } catch (Throwable e) {
            }
            visualizer = null;
        }
    }

    private void onFft(byte[] fft) {
        // Bytes come in real and imaginary pairs, so 256 bytes give 128 bins and 4 bins per band.
        int bins = fft.length / 2;
        if (bins < SPECTRUM_BANDS) {
            return;
        }
        final float[] bands = new float[SPECTRUM_BANDS];
        int perBand = bins / SPECTRUM_BANDS;
        for (int b = 0; b < SPECTRUM_BANDS; b++) {
            float sum = 0;
            for (int i = b * perBand; i < (b + 1) * perBand; i++) {
                float re = fft[2 * i];
                float im = fft[2 * i + 1];
                sum += (float) Math.hypot(re, im);
            }
            // The average magnitude over 128 is capped at 1, so an average of 64 gives 0.5.
            float level = Math.min(1f, sum / perBand / 128f);
            bands[b] = level;
            // Peaks fall slowly, so the second array shows where each band has been.
            spectrumPeaks[b] = Math.max(level, spectrumPeaks[b] * 0.9f);
        }
        // The copy gives the delegate a snapshot that the next frame will not change.
        final float[] peaks = spectrumPeaks.clone();
        send(new Event() {
            public void to(AIDLPlayDelegate d) throws Exception {
                d.onEqualizerUpdate(bands, peaks);
            }
        });
    }

    // ---- delegate calls

    private interface Event {
        void to(AIDLPlayDelegate delegate) throws Exception;
    }

    private void send(Event event) {
        // Read once, so the null check and the call use the same delegate.
        AIDLPlayDelegate d = delegate;
        if (d == null) {
            return;
        }
        try {
            event.to(d);
        } catch (Throwable e) {
            Log.w(TAG, "delegate: " + e);
        }
    }

    /**
     * The PLAY download of the song being played.
     */
    private final class PlayDownload extends DownloadDelegate {
        /**
         * Captured at construction, after begin, so callbacks for a song that has since been
         * replaced are ignored.
         */
        private final Music forMusic = music;

        @Override
        public void DownloadDelegate_Start(int id, String url, String file, int total, int downloaded, int rate,
                                           DataSrc dataSrc) {
            if (forMusic != music || status == Status.STOP) {
                return;
            }
            bitrate = rate;
            // 1500000 of 6000000 bytes gives 25 percent.
            preparingPercent = total > 0 ? (int) ((long) downloaded * 100 / total) : 0;
            // A song already whole in the cache plays from its file when the task finishes;
            // otherwise the resolved url is streamed while the download goes on.
            if (dataSrc != DataSrc.LOCAL_FULL && !TextUtils.isEmpty(url) && source == null && !open(url)) {
                // A url that cannot be opened ends the song with IO_ERROR.
                fail(PlayDelegate.ErrorCode.IO_ERROR);
            }
        }

        @Override
        public void DownloadDelegate_Progress(int id, int total, int received, float speed) {
            if (forMusic != music) {
                return;
            }
            preparingPercent = total > 0 ? (int) ((long) received * 100 / total) : 0;
        }

        @Override
        public void DownloadDelegate_Finish(int id, ErrorCode errorCode, String path) {
            if (forMusic != music) {
                return;
            }
            // The task is finished, so a later cancelDownload must not try to remove it.
            downloadTaskId = -1;
            if (status == Status.STOP) {
                return;
            }
            if (errorCode == ErrorCode.SUCCESS) {
                if (!TextUtils.isEmpty(path) && music != null) {
                    music.filePath = path;
                }
                // the whole song is loaded now, whether it streams or plays from the file
                bufferPercent = 100;
                // A null source means nothing is streaming yet, as with a song already whole in
                // the cache, so the finished file is played as local.
                if (source == null && !TextUtils.isEmpty(path)) {
                    local = true;
                    if (!open(path)) {
                        fail(PlayDelegate.ErrorCode.DECODE_FAILE);
                    }
                }
            } else if (source == null) {
                fail(playError(errorCode));
            }
        }
    }

    /**
     * Maps download errors to play errors; any code not listed becomes UNKNOWN.
     */
    private static ErrorCode playError(DownloadDelegate.ErrorCode error) {
        switch (error) {
            case NO_NET:
            case FLOW_PLAY_CLOSE:
                return ErrorCode.NO_NET;
            case NO_SDCARD:
            case NOSPACE:
                return ErrorCode.NO_SDCARD;
            case ONLYWIFI:
                return ErrorCode.ONLYWIFI;
            case IO_ERROR:
                return ErrorCode.IO_ERROR;
            case NET_ERROR:
            case ANTISTEALING_FAILED:
                return ErrorCode.NET_ERROR;
            case NO_AUTH_COST_NOT_ENOUGH_UPGRADE_VIP:
            case NO_AUTH_NEED_RENEW_VIP_NEXT:
            case NO_AUTH_NEED_RENEW_VIP_OUTTIME:
                return ErrorCode.NOT_VIP_USER;
            default:
                return ErrorCode.UNKNOWN;
        }
    }
}
