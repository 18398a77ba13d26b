/* Stand-in for the app's ijkplayer build (org.ijkplayer), not served by any registry and resting on
   native FFmpeg code that can't load here: only the members this app calls, written from its callers;
   the media work is done with android.media (MediaExtractor, MediaCodec, MediaMuxer). */
package org.ijkplayer;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Movie;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Audio and video processing for the clip maker.
 * <p>
 * Static helpers work synchronously and return 0 on success (or the data asked for). Instance jobs
 * (make a video from pictures or a GIF, change a video's volume, mix music into a video) run on a
 * worker thread, return 0 when started, and report onStartProc, onProgress(second) and
 * onStopProc(code) on the main thread, code 0 on success. {@link #abortTask()} stops whatever job
 * runs, {@link #destory()} this instance's job; a stopped job still reports onStopProc with
 * {@link #ERROR_ABORTED}.
 */
public class IjkUtil {

    public static final int ERROR_NONE = 0;
    public static final int ERROR_ARGUMENT = -1;
    public static final int ERROR_IO = -2;
    public static final int ERROR_ABORTED = -3;
    public static final int ERROR_BUSY = -4;
    public static final int ERROR_NO_SOURCE = -5;

    private static final String TAG = "IjkUtil";
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    /** Raised by abortTask(); a step started under an older value stops. */
    private static final AtomicInteger abortGeneration = new AtomicInteger();

    /** Told how a job goes. */
    public interface onProcessCallback {
        void onStartProc();

        /** Seconds of output done so far, counted from 0. */
        void onProgress(int second);

        void onStopProc(int errorCode);
    }

    private final onProcessCallback callback;
    private final List<String> pictures = new ArrayList<>();
    private float crossFadeSeconds;
    private String gifSource;
    private String audioSource;
    private String videoSource;
    private float outputDuration;
    private volatile boolean destroyed;
    private Thread worker;

    public IjkUtil(onProcessCallback callback) {
        this.callback = callback;
    }

    // ---------------------------------------------------------------- sources

    /**
     * Up to six pictures for a slideshow (null slots are skipped). The float is the cross-fade
     * between two pictures, in seconds; the flag (set by the callers when there is more than one
     * picture) changes nothing here, the number of pictures already says it.
     */
    public void setPictureSources(String p0, String p1, String p2, String p3, String p4, String p5,
                                  boolean multiple, float crossFadeSeconds) {
        pictures.clear();
        for (String p : new String[]{p0, p1, p2, p3, p4, p5}) {
            if (p != null && !p.isEmpty()) {
                pictures.add(p);
            }
        }
        this.crossFadeSeconds = Math.max(0f, crossFadeSeconds);
        this.gifSource = null;
    }

    /** A GIF (or still picture) to make the video from, instead of pictures. */
    public void setGifSource(String path) {
        this.gifSource = path;
        this.pictures.clear();
    }

    /** Music for the video made, or mixed into the video source. */
    public void setAudioSource(String path) {
        this.audioSource = path;
    }

    /** Video to change the volume of or mix music into. */
    public void setVideoSource(String path) {
        this.videoSource = path;
    }

    /** Length of the video made, in seconds. */
    public void setOutputDuration(float seconds) {
        this.outputDuration = seconds;
    }

    // ---------------------------------------------------------------- jobs

    /**
     * Makes an MP4 from the pictures or GIF with the music (from audioStartSeconds on) as sound.
     * The int after fps, a style code, is not used by this stand-in: the pictures follow each other
     * with a cross-fade.
     */
    public int genrateVideoFile(final String outPath, final float audioStartSeconds, final int fps, int style,
                                final int width, final int height) {
        if (outPath == null || fps <= 0 || width <= 0 || height <= 0 || outputDuration <= 0) {
            return ERROR_ARGUMENT;
        }
        if (pictures.isEmpty() && gifSource == null) {
            return ERROR_NO_SOURCE;
        }
        final int w = width & ~1;
        final int h = height & ~1;
        final List<String> pics = new ArrayList<>(pictures);
        final String gif = gifSource;
        final String audio = audioSource;
        final float seconds = outputDuration;
        final float fade = crossFadeSeconds;
        return start(outPath, new Job() {
            @Override
            public void run(MediaJobs.Cancel cancel) throws IOException {
                int frames = Math.max(1, Math.round(seconds * fps));
                MediaJobs.FrameSource source = gif != null
                        ? gifFrames(gif, w, h, fps)
                        : slideshow(pics, w, h, frames, Math.round(fade * fps));
                MediaJobs.Encoded sound = null;
                if (audio != null && new File(audio).isFile()) {
                    long startUs = (long) (audioStartSeconds * 1000000L);
                    long endUs = startUs + (long) (seconds * 1000000L);
                    MediaJobs.Pcm pcm = MediaJobs.decodeAudio(audio, startUs, endUs, cancel);
                    if (pcm.data.length > 0) {
                        sound = MediaJobs.encodeAac(MediaJobs.convert(pcm, MediaJobs.OUT_RATE, MediaJobs.OUT_CHANNELS), cancel);
                    }
                }
                MediaJobs.Encoded video = MediaJobs.encodeVideo(source, w, h, fps, frames, new MediaJobs.FrameProgress() {
                    @Override
                    public void onFrame(int frameIndex) {
                        if ((frameIndex + 1) % fps == 0) {
                            progress((frameIndex + 1) / fps - 1);
                        }
                    }
                }, cancel);
                MediaJobs.mux(outPath, video, sound, 0, cancel);
            }
        });
    }

    /** Writes the video source again with its sound scaled by volume (1 keeps it). */
    public int adjustVideoFileVolume(final String outPath, final float volume) {
        final String video = videoSource;
        if (outPath == null || video == null) {
            return ERROR_ARGUMENT;
        }
        return start(outPath, new Job() {
            @Override
            public void run(MediaJobs.Cancel cancel) throws IOException {
                MediaJobs.Encoded sound = null;
                MediaJobs.Pcm pcm = ownAudio(video, cancel);
                if (pcm != null && volume > 0f) {
                    sound = MediaJobs.encodeAac(MediaJobs.convert(scale(pcm, volume), MediaJobs.OUT_RATE,
                            MediaJobs.OUT_CHANNELS), cancel);
                }
                MediaJobs.muxWithVideoOf(video, sound, outPath, cancel);
            }
        });
    }

    /** Writes the video source again with the music mixed into its own sound. */
    public int mixAudioVideoFile(final String outPath, final float videoVolume, final float audioVolume) {
        final String video = videoSource;
        final String audio = audioSource;
        if (outPath == null || video == null || audio == null) {
            return ERROR_ARGUMENT;
        }
        return start(outPath, new Job() {
            @Override
            public void run(MediaJobs.Cancel cancel) throws IOException {
                long lengthUs = (long) (MediaJobs.durationSeconds(video) * 1000000L);
                MediaJobs.Pcm music = MediaJobs.convert(MediaJobs.decodeAudio(audio, 0, lengthUs, cancel),
                        MediaJobs.OUT_RATE, MediaJobs.OUT_CHANNELS);
                MediaJobs.Pcm own = ownAudio(video, cancel);
                if (own != null) {
                    own = MediaJobs.convert(own, MediaJobs.OUT_RATE, MediaJobs.OUT_CHANNELS);
                }
                short[] mixed = new short[Math.max(music.data.length, own != null ? own.data.length : 0)];
                for (int i = 0; i < mixed.length; i++) {
                    float a = i < music.data.length ? music.data[i] * audioVolume : 0f;
                    float b = own != null && i < own.data.length ? own.data[i] * videoVolume : 0f;
                    mixed[i] = clamp(a + b);
                }
                MediaJobs.Encoded sound = mixed.length > 0
                        ? MediaJobs.encodeAac(new MediaJobs.Pcm(mixed, MediaJobs.OUT_RATE, MediaJobs.OUT_CHANNELS), cancel)
                        : null;
                MediaJobs.muxWithVideoOf(video, sound, outPath, cancel);
            }
        });
    }

    /** Stops this instance's job, if one runs, and forgets its sources. */
    public void destory() {
        destroyed = true;
        pictures.clear();
        gifSource = null;
        audioSource = null;
        videoSource = null;
    }

    /** Stops the jobs and static steps running now. */
    public static void abortTask() {
        abortGeneration.incrementAndGet();
    }

    // ---------------------------------------------------------------- static steps

    /** Length of a media file in seconds; 0 when it can't be read. */
    public static float getMediaFileDuration(String path) {
        return MediaJobs.durationSeconds(path);
    }

    /**
     * The sound between the two times (seconds) as mono 16-bit samples at 44.1 kHz; null when the
     * file can't be decoded.
     */
    public static short[] cutAudiotoBuffer(String path, float startSeconds, float endSeconds) {
        try {
            MediaJobs.Pcm pcm = MediaJobs.decodeAudio(path, (long) (startSeconds * 1000000L),
                    (long) (endSeconds * 1000000L), staticCancel());
            return MediaJobs.convert(pcm, MediaJobs.OUT_RATE, 1).data;
        } catch (IOException | RuntimeException e) {
            Log.w(TAG, "cutAudiotoBuffer " + path + ": " + e);
            return null;
        }
    }

    /**
     * The level of each of count equal parts of the samples: the root mean square of the part, in
     * sample units (0..32767).
     */
    public static double[] calcDecibelLevel(short[] samples, int count) {
        double[] levels = new double[Math.max(0, count)];
        if (samples == null || samples.length == 0 || count <= 0) {
            return levels;
        }
        for (int k = 0; k < count; k++) {
            int from = (int) ((long) samples.length * k / count);
            int to = (int) ((long) samples.length * (k + 1) / count);
            if (to <= from) {
                continue;
            }
            double sum = 0;
            for (int i = from; i < to; i++) {
                sum += (double) samples[i] * samples[i];
            }
            levels[k] = Math.sqrt(sum / (to - from));
        }
        return levels;
    }

    /** Writes the sound between the two times (seconds) as a 16-bit WAV file; 0 on success. */
    public static int cutAudiotoWav(String srcPath, String wavPath, float startSeconds, float endSeconds) {
        if (srcPath == null || wavPath == null || endSeconds <= startSeconds) {
            return ERROR_ARGUMENT;
        }
        try {
            MediaJobs.Pcm pcm = MediaJobs.decodeAudio(srcPath, (long) (startSeconds * 1000000L),
                    (long) (endSeconds * 1000000L), staticCancel());
            MediaJobs.writeWav(pcm, wavPath);
            return ERROR_NONE;
        } catch (MediaJobs.Aborted e) {
            new File(wavPath).delete();
            return ERROR_ABORTED;
        } catch (IOException | RuntimeException e) {
            Log.w(TAG, "cutAudiotoWav " + srcPath + ": " + e);
            new File(wavPath).delete();
            return ERROR_IO;
        }
    }

    /**
     * Copies [start, end] seconds of an MP4 into a new one without re-encoding (from the key frame
     * at or before start); 0 on success.
     */
    public static int cutVideotoMp4_simple(String srcPath, String outPath, float startSeconds, float endSeconds) {
        if (srcPath == null || outPath == null || endSeconds <= startSeconds) {
            return ERROR_ARGUMENT;
        }
        try {
            MediaJobs.cutMp4(srcPath, outPath, (long) (startSeconds * 1000000L), (long) (endSeconds * 1000000L),
                    staticCancel());
            return ERROR_NONE;
        } catch (MediaJobs.Aborted e) {
            new File(outPath).delete();
            return ERROR_ABORTED;
        } catch (IOException | RuntimeException e) {
            Log.w(TAG, "cutVideotoMp4_simple " + srcPath + ": " + e);
            new File(outPath).delete();
            return ERROR_IO;
        }
    }

    // ---------------------------------------------------------------- internals

    private interface Job {
        void run(MediaJobs.Cancel cancel) throws IOException;
    }

    private static MediaJobs.Cancel staticCancel() {
        final int generation = abortGeneration.get();
        return new MediaJobs.Cancel() {
            @Override
            public boolean cancelled() {
                return abortGeneration.get() != generation;
            }
        };
    }

    private synchronized int start(final String outPath, final Job job) {
        if (worker != null && worker.isAlive()) {
            return ERROR_BUSY;
        }
        destroyed = false;
        final int generation = abortGeneration.get();
        final MediaJobs.Cancel cancel = new MediaJobs.Cancel() {
            @Override
            public boolean cancelled() {
                return destroyed || abortGeneration.get() != generation;
            }
        };
        worker = new Thread(new Runnable() {
            @Override
            public void run() {
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onStartProc();
                        }
                    }
                });
                int code;
                try {
                    job.run(cancel);
                    code = ERROR_NONE;
                } catch (MediaJobs.Aborted e) {
                    code = ERROR_ABORTED;
                } catch (IOException | RuntimeException e) {
                    Log.w(TAG, "job for " + outPath + " failed: " + e);
                    code = cancel.cancelled() ? ERROR_ABORTED : ERROR_IO;
                }
                if (code != ERROR_NONE) {
                    new File(outPath).delete();
                }
                final int result = code;
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onStopProc(result);
                        }
                    }
                });
            }
        }, "IjkUtil-job");
        worker.start();
        return ERROR_NONE;
    }

    private void progress(final int second) {
        post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onProgress(second);
                }
            }
        });
    }

    private static void post(Runnable r) {
        MAIN.post(r);
    }

    /** The video file's own sound, or null when it has none. */
    private static MediaJobs.Pcm ownAudio(String video, MediaJobs.Cancel cancel) throws IOException {
        try {
            MediaJobs.Pcm pcm = MediaJobs.decodeAudio(video, 0, 0, cancel);
            return pcm.data.length > 0 ? pcm : null;
        } catch (MediaJobs.Aborted e) {
            throw e;
        } catch (IOException e) {
            // no audio track
            return null;
        }
    }

    private static MediaJobs.Pcm scale(MediaJobs.Pcm pcm, float volume) {
        short[] out = new short[pcm.data.length];
        for (int i = 0; i < out.length; i++) {
            out[i] = clamp(pcm.data[i] * volume);
        }
        return new MediaJobs.Pcm(out, pcm.rate, pcm.channels);
    }

    private static short clamp(float v) {
        return (short) Math.max(-32768, Math.min(32767, Math.round(v)));
    }

    /** Pictures shown one after the other for equal times, each cross-fading into the next. */
    private static MediaJobs.FrameSource slideshow(List<String> paths, final int w, final int h, final int frames,
                                                   final int fadeFrames) throws IOException {
        final List<Bitmap> slides = new ArrayList<>();
        for (String path : paths) {
            Bitmap decoded = decodeScaled(path, w, h);
            if (decoded == null) {
                throw new IOException("can't decode picture " + path);
            }
            slides.add(cover(decoded, w, h));
        }
        final Bitmap canvasBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(canvasBitmap);
        final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        final int n = slides.size();
        final int perSlide = Math.max(1, frames / n);
        return new MediaJobs.FrameSource() {
            @Override
            public Bitmap frame(int index) {
                int slide = Math.min(n - 1, index / perSlide);
                int inSlide = index - slide * perSlide;
                paint.setAlpha(255);
                canvas.drawBitmap(slides.get(slide), 0, 0, paint);
                int fadeStart = perSlide - fadeFrames;
                if (slide + 1 < n && fadeFrames > 0 && inSlide >= fadeStart) {
                    paint.setAlpha(Math.min(255, (inSlide - fadeStart + 1) * 255 / (fadeFrames + 1)));
                    canvas.drawBitmap(slides.get(slide + 1), 0, 0, paint);
                }
                return canvasBitmap;
            }
        };
    }

    /** A GIF played (and looped) over the video's length; a still picture if it isn't a GIF. */
    private static MediaJobs.FrameSource gifFrames(String path, final int w, final int h, final int fps)
            throws IOException {
        @SuppressWarnings("deprecation")
        final Movie movie = Movie.decodeFile(path);
        if (movie == null || movie.width() <= 0 || movie.height() <= 0) {
            List<String> one = new ArrayList<>();
            one.add(path);
            return slideshow(one, w, h, 1, 0);
        }
        final Bitmap canvasBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(canvasBitmap);
        final float scale = Math.max(w / (float) movie.width(), h / (float) movie.height());
        final float dx = (w - movie.width() * scale) / 2f;
        final float dy = (h - movie.height() * scale) / 2f;
        return new MediaJobs.FrameSource() {
            @SuppressWarnings("deprecation")
            @Override
            public Bitmap frame(int index) {
                int duration = movie.duration();
                int timeMs = (int) (index * 1000L / fps);
                movie.setTime(duration > 0 ? timeMs % duration : 0);
                canvas.drawColor(Color.BLACK);
                canvas.save();
                canvas.translate(dx, dy);
                canvas.scale(scale, scale);
                movie.draw(canvas, 0, 0);
                canvas.restore();
                return canvasBitmap;
            }
        };
    }

    /** Decodes at a sample size that still covers w x h. */
    private static Bitmap decodeScaled(String path, int w, int h) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            return null;
        }
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inSampleSize = 1;
        while (bounds.outWidth / (opts.inSampleSize * 2) >= w && bounds.outHeight / (opts.inSampleSize * 2) >= h) {
            opts.inSampleSize *= 2;
        }
        return BitmapFactory.decodeFile(path, opts);
    }

    /** Scales to cover w x h and crops the middle. */
    private static Bitmap cover(Bitmap src, int w, int h) {
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        canvas.drawColor(Color.BLACK);
        float scale = Math.max(w / (float) src.getWidth(), h / (float) src.getHeight());
        float cw = w / scale;
        float ch = h / scale;
        int left = (int) ((src.getWidth() - cw) / 2);
        int top = (int) ((src.getHeight() - ch) / 2);
        Rect from = new Rect(left, top, left + (int) cw, top + (int) ch);
        canvas.drawBitmap(src, from, new RectF(0, 0, w, h), new Paint(Paint.FILTER_BITMAP_FLAG));
        src.recycle();
        return out;
    }
}
