/* Stand-in for the app's ijkplayer build (org.ijkplayer), not served by any registry and resting on
   native FFmpeg code that can't load here: only the members this app calls, written from its callers;
   the media work is done with android.media (MediaExtractor, MediaCodec, MediaMuxer). */
package org.ijkplayer;

import android.graphics.Bitmap;
import android.media.AudioFormat;
import android.media.Image;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.media.MediaMuxer;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The media steps IjkUtil's jobs are made of: decode audio to PCM (a PCM WAV file is read as it
 * is), encode PCM to AAC, encode frames to H.264, cut and mux MP4 files, write WAV.
 */
final class MediaJobs {

    static final String MIME_AAC = "audio/mp4a-latm";
    static final String MIME_AVC = "video/avc";
    /** Format every mixed or re-encoded audio track is brought to. */
    static final int OUT_RATE = 44100;
    static final int OUT_CHANNELS = 2;

    private static final long TIMEOUT_US = 10000;
    /** Gives up on a codec that stops producing output after its input ended. */
    private static final int MAX_IDLE_POLLS = 1000;

    private MediaJobs() {
    }

    /** Polled by long steps; true stops them with {@link Aborted}. */
    interface Cancel {
        boolean cancelled();
    }

    /** Told each frame index encoded. */
    interface FrameProgress {
        void onFrame(int frameIndex);
    }

    /** Draws frame i of a video, w x h, into an ARGB bitmap. */
    interface FrameSource {
        Bitmap frame(int index);
    }

    static final class Aborted extends IOException {
        Aborted() {
            super("aborted");
        }
    }

    /** Interleaved 16-bit PCM. */
    static final class Pcm {
        final short[] data;
        final int rate;
        final int channels;

        Pcm(short[] data, int rate, int channels) {
            this.data = data;
            this.rate = rate;
            this.channels = channels;
        }

        int frames() {
            return data.length / channels;
        }

        long durationUs() {
            return frames() * 1000000L / rate;
        }
    }

    /** One encoded access unit. */
    static final class Sample {
        final byte[] data;
        final long ptsUs;
        final int flags;

        Sample(byte[] data, long ptsUs, int flags) {
            this.data = data;
            this.ptsUs = ptsUs;
            this.flags = flags;
        }
    }

    /** An encoded track held in memory. */
    static final class Encoded {
        MediaFormat format;
        final List<Sample> samples = new ArrayList<>();
    }

    private static void check(Cancel cancel) throws Aborted {
        if (cancel != null && cancel.cancelled()) {
            throw new Aborted();
        }
    }

    static int findTrack(MediaExtractor extractor, String mimePrefix) {
        for (int i = 0; i < extractor.getTrackCount(); i++) {
            String mime = extractor.getTrackFormat(i).getString(MediaFormat.KEY_MIME);
            if (mime != null && mime.startsWith(mimePrefix)) {
                return i;
            }
        }
        return -1;
    }

    /** Duration in seconds from the file's metadata; 0 when it can't be read. */
    static float durationSeconds(String path) {
        if (path == null || !new File(path).isFile()) {
            return 0f;
        }
        try {
            Pcm wav = readWav(path, 0, 0);
            if (wav != null) {
                return wav.frames() / (float) wav.rate;
            }
        } catch (IOException e) {
            return 0f;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String ms = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return ms == null ? 0f : Long.parseLong(ms) / 1000f;
        } catch (RuntimeException e) {
            return 0f;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
                // nothing to free
            }
        }
    }

    // ---------------------------------------------------------------- audio decode

    /**
     * Decodes the first audio track of the file between startUs and endUs (endUs <= 0: to the end).
     */
    static Pcm decodeAudio(String path, long startUs, long endUs, Cancel cancel) throws IOException {
        Pcm wav = readWav(path, startUs, endUs);
        if (wav != null) {
            return wav;
        }
        MediaExtractor extractor = new MediaExtractor();
        MediaCodec decoder = null;
        try {
            extractor.setDataSource(path);
            int track = findTrack(extractor, "audio/");
            if (track < 0) {
                throw new IOException("no audio track in " + path);
            }
            MediaFormat format = extractor.getTrackFormat(track);
            extractor.selectTrack(track);
            if (startUs > 0) {
                extractor.seekTo(startUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
            }
            int rate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
            int channels = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
            boolean floatPcm = false;

            decoder = MediaCodec.createDecoderByType(format.getString(MediaFormat.KEY_MIME));
            decoder.configure(format, null, null, 0);
            decoder.start();

            ShortBuilder out = new ShortBuilder();
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            boolean inputDone = false;
            boolean done = false;
            int idle = 0;
            while (!done) {
                check(cancel);
                if (!inputDone) {
                    int in = decoder.dequeueInputBuffer(TIMEOUT_US);
                    if (in >= 0) {
                        ByteBuffer buffer = decoder.getInputBuffer(in);
                        int size = extractor.readSampleData(buffer, 0);
                        long time = extractor.getSampleTime();
                        if (size < 0 || (endUs > 0 && time > endUs)) {
                            decoder.queueInputBuffer(in, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            inputDone = true;
                        } else {
                            decoder.queueInputBuffer(in, 0, size, time, 0);
                            extractor.advance();
                        }
                    }
                }
                int outIndex = decoder.dequeueOutputBuffer(info, TIMEOUT_US);
                if (outIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    MediaFormat outFormat = decoder.getOutputFormat();
                    rate = outFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE);
                    channels = outFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
                    floatPcm = outFormat.containsKey(MediaFormat.KEY_PCM_ENCODING)
                            && outFormat.getInteger(MediaFormat.KEY_PCM_ENCODING) == AudioFormat.ENCODING_PCM_FLOAT;
                } else if (outIndex >= 0) {
                    idle = 0;
                    ByteBuffer buffer = decoder.getOutputBuffer(outIndex);
                    if (buffer != null && info.size > 0) {
                        buffer.order(ByteOrder.LITTLE_ENDIAN);
                        int bytes = floatPcm ? 4 : 2;
                        int frames = info.size / (bytes * channels);
                        for (int i = 0; i < frames; i++) {
                            long time = info.presentationTimeUs + i * 1000000L / rate;
                            if (time < startUs) {
                                continue;
                            }
                            if (endUs > 0 && time >= endUs) {
                                done = true;
                                break;
                            }
                            for (int c = 0; c < channels; c++) {
                                int at = info.offset + (i * channels + c) * bytes;
                                if (floatPcm) {
                                    float v = buffer.getFloat(at);
                                    out.add((short) Math.max(-32768, Math.min(32767, Math.round(v * 32767f))));
                                } else {
                                    out.add(buffer.getShort(at));
                                }
                            }
                        }
                    }
                    decoder.releaseOutputBuffer(outIndex, false);
                    if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        done = true;
                    }
                } else if (inputDone && ++idle > MAX_IDLE_POLLS) {
                    done = true;
                }
            }
            return new Pcm(out.toArray(), rate, channels);
        } finally {
            if (decoder != null) {
                stopAndRelease(decoder);
            }
            extractor.release();
        }
    }

    /** Linear resampling and channel mapping (mono is copied to both sides, extra channels dropped). */
    static Pcm convert(Pcm pcm, int rate, int channels) {
        if (pcm.rate == rate && pcm.channels == channels) {
            return pcm;
        }
        int inFrames = pcm.frames();
        int outFrames = (int) ((long) inFrames * rate / pcm.rate);
        short[] out = new short[outFrames * channels];
        for (int f = 0; f < outFrames; f++) {
            double src = (double) f * pcm.rate / rate;
            int i0 = (int) src;
            int i1 = Math.min(i0 + 1, inFrames - 1);
            double frac = src - i0;
            for (int c = 0; c < channels; c++) {
                int sc = Math.min(c, pcm.channels - 1);
                double a = pcm.data[i0 * pcm.channels + sc];
                double b = pcm.data[i1 * pcm.channels + sc];
                out[f * channels + c] = (short) Math.round(a + (b - a) * frac);
            }
        }
        return new Pcm(out, rate, channels);
    }

    // ---------------------------------------------------------------- encode

    /** Encodes PCM to AAC-LC. */
    static Encoded encodeAac(Pcm pcm, Cancel cancel) throws IOException {
        MediaFormat format = MediaFormat.createAudioFormat(MIME_AAC, pcm.rate, pcm.channels);
        format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        format.setInteger(MediaFormat.KEY_BIT_RATE, 128000);
        format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 16384);
        MediaCodec encoder = MediaCodec.createEncoderByType(MIME_AAC);
        Encoded result = new Encoded();
        try {
            encoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            encoder.start();
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            int pos = 0;
            boolean inputDone = false;
            int idle = 0;
            while (true) {
                check(cancel);
                if (!inputDone) {
                    int in = encoder.dequeueInputBuffer(TIMEOUT_US);
                    if (in >= 0) {
                        ByteBuffer buffer = encoder.getInputBuffer(in);
                        buffer.clear();
                        int room = buffer.remaining() / 2 / pcm.channels * pcm.channels;
                        int count = Math.min(room, pcm.data.length - pos);
                        long pts = (pos / pcm.channels) * 1000000L / pcm.rate;
                        if (count <= 0) {
                            encoder.queueInputBuffer(in, 0, 0, pts, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            inputDone = true;
                        } else {
                            buffer.order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().put(pcm.data, pos, count);
                            encoder.queueInputBuffer(in, 0, count * 2, pts, 0);
                            pos += count;
                        }
                    }
                }
                int state = drain(encoder, info, result);
                if (state == DRAIN_END) {
                    break;
                }
                idle = state == DRAIN_NOTHING ? idle + 1 : 0;
                if (inputDone && idle > MAX_IDLE_POLLS) {
                    break;
                }
            }
        } finally {
            stopAndRelease(encoder);
        }
        if (result.format == null) {
            throw new IOException("audio encoder gave no format");
        }
        return result;
    }

    /** Encodes frameCount frames of w x h at fps to H.264. */
    static Encoded encodeVideo(FrameSource source, int width, int height, int fps, int frameCount,
                               FrameProgress progress, Cancel cancel) throws IOException {
        MediaFormat format = MediaFormat.createVideoFormat(MIME_AVC, width, height);
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible);
        format.setInteger(MediaFormat.KEY_BIT_RATE, Math.max(1000000, width * height * fps / 4));
        format.setInteger(MediaFormat.KEY_FRAME_RATE, fps);
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
        MediaCodec encoder = MediaCodec.createEncoderByType(MIME_AVC);
        Encoded result = new Encoded();
        int[] argb = new int[width * height];
        try {
            encoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            encoder.start();
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            int frame = 0;
            boolean inputDone = false;
            int idle = 0;
            while (true) {
                check(cancel);
                if (!inputDone) {
                    int in = encoder.dequeueInputBuffer(TIMEOUT_US);
                    if (in >= 0) {
                        long pts = frame * 1000000L / fps;
                        if (frame >= frameCount) {
                            encoder.queueInputBuffer(in, 0, 0, pts, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            inputDone = true;
                        } else {
                            Image image = encoder.getInputImage(in);
                            Bitmap bitmap = source.frame(frame);
                            bitmap.getPixels(argb, 0, width, 0, 0, width, height);
                            if (image != null) {
                                fillYuv(image, argb, width, height);
                            } else {
                                // an encoder without image input takes planar YUV 4:2:0 bytes
                                fillI420(encoder.getInputBuffer(in), argb, width, height);
                            }
                            encoder.queueInputBuffer(in, 0, width * height * 3 / 2, pts, 0);
                            if (progress != null) {
                                progress.onFrame(frame);
                            }
                            frame++;
                        }
                    }
                }
                int state = drain(encoder, info, result);
                if (state == DRAIN_END) {
                    break;
                }
                idle = state == DRAIN_NOTHING ? idle + 1 : 0;
                if (inputDone && idle > MAX_IDLE_POLLS) {
                    break;
                }
            }
        } finally {
            stopAndRelease(encoder);
        }
        if (result.format == null) {
            throw new IOException("video encoder gave no format");
        }
        return result;
    }

    private static final int DRAIN_NOTHING = 0;
    private static final int DRAIN_SOME = 1;
    private static final int DRAIN_END = 2;

    /** Takes what the encoder has ready. */
    private static int drain(MediaCodec encoder, MediaCodec.BufferInfo info, Encoded result) {
        int out = encoder.dequeueOutputBuffer(info, TIMEOUT_US);
        if (out == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
            result.format = encoder.getOutputFormat();
            return DRAIN_SOME;
        }
        if (out < 0) {
            return DRAIN_NOTHING;
        }
        ByteBuffer buffer = encoder.getOutputBuffer(out);
        boolean config = (info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0;
        if (buffer != null && info.size > 0 && !config) {
            byte[] data = new byte[info.size];
            buffer.position(info.offset);
            buffer.get(data);
            result.samples.add(new Sample(data, info.presentationTimeUs, info.flags & MediaCodec.BUFFER_FLAG_KEY_FRAME));
        }
        boolean end = (info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
        encoder.releaseOutputBuffer(out, false);
        return end ? DRAIN_END : DRAIN_SOME;
    }

    /** ARGB to the encoder's YUV 4:2:0 planes (BT.601, limited range). */
    private static void fillI420(ByteBuffer out, int[] argb, int width, int height) {
        int chroma = (width / 2) * (height / 2);
        fillYuv(argb, width, height, plane(out, 0), width, 1, plane(out, width * height), width / 2, 1,
                plane(out, width * height + chroma), width / 2, 1);
    }

    /** The bytes of buffer from offset on, indexed from 0. */
    private static ByteBuffer plane(ByteBuffer buffer, int offset) {
        ByteBuffer plane = buffer.duplicate();
        plane.position(offset);
        return plane.slice();
    }

    private static void fillYuv(Image image, int[] argb, int width, int height) {
        Image.Plane[] planes = image.getPlanes();
        fillYuv(argb, width, height, planes[0].getBuffer(), planes[0].getRowStride(), planes[0].getPixelStride(),
                planes[1].getBuffer(), planes[1].getRowStride(), planes[1].getPixelStride(),
                planes[2].getBuffer(), planes[2].getRowStride(), planes[2].getPixelStride());
    }

    /** Writes ARGB pixels as YUV 4:2:0 into the three planes, each with its row and pixel stride. */
    private static void fillYuv(int[] argb, int width, int height, ByteBuffer y, int yRow, int yPix,
                                ByteBuffer u, int uRow, int uPix, ByteBuffer v, int vRow, int vPix) {
        for (int j = 0; j < height; j++) {
            for (int i = 0; i < width; i++) {
                int c = argb[j * width + i];
                int r = (c >> 16) & 0xFF;
                int g = (c >> 8) & 0xFF;
                int b = c & 0xFF;
                y.put(j * yRow + i * yPix, (byte) (((66 * r + 129 * g + 25 * b + 128) >> 8) + 16));
                if ((j & 1) == 0 && (i & 1) == 0) {
                    int cu = ((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128;
                    int cv = ((112 * r - 94 * g - 18 * b + 128) >> 8) + 128;
                    u.put((j / 2) * uRow + (i / 2) * uPix, (byte) cu);
                    v.put((j / 2) * vRow + (i / 2) * vPix, (byte) cv);
                }
            }
        }
    }

    // ---------------------------------------------------------------- mux

    /** Writes the encoded tracks (either may be null) into an MP4. */
    static void mux(String outPath, Encoded video, Encoded audio, int rotation, Cancel cancel) throws IOException {
        MediaMuxer muxer = new MediaMuxer(outPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        boolean started = false;
        try {
            int videoTrack = video != null ? muxer.addTrack(video.format) : -1;
            int audioTrack = audio != null ? muxer.addTrack(audio.format) : -1;
            if (rotation != 0) {
                muxer.setOrientationHint(rotation);
            }
            muxer.start();
            started = true;
            List<Sample> vs = video != null ? video.samples : new ArrayList<Sample>();
            List<Sample> as = audio != null ? audio.samples : new ArrayList<Sample>();
            int vi = 0;
            int ai = 0;
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            while (vi < vs.size() || ai < as.size()) {
                check(cancel);
                boolean takeVideo = ai >= as.size() || (vi < vs.size() && vs.get(vi).ptsUs <= as.get(ai).ptsUs);
                Sample s = takeVideo ? vs.get(vi++) : as.get(ai++);
                info.set(0, s.data.length, s.ptsUs, s.flags);
                muxer.writeSampleData(takeVideo ? videoTrack : audioTrack, ByteBuffer.wrap(s.data), info);
            }
        } finally {
            try {
                if (started) {
                    muxer.stop();
                }
            } finally {
                muxer.release();
            }
        }
    }

    /**
     * Copies the video track of videoPath unchanged and puts the given audio beside it (audio may
     * be null: the result then has no sound).
     */
    static void muxWithVideoOf(String videoPath, Encoded audio, String outPath, Cancel cancel) throws IOException {
        MediaExtractor extractor = new MediaExtractor();
        MediaMuxer muxer = null;
        boolean started = false;
        try {
            extractor.setDataSource(videoPath);
            int track = findTrack(extractor, "video/");
            if (track < 0) {
                throw new IOException("no video track in " + videoPath);
            }
            MediaFormat videoFormat = extractor.getTrackFormat(track);
            extractor.selectTrack(track);
            muxer = new MediaMuxer(outPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            int videoTrack = muxer.addTrack(videoFormat);
            int audioTrack = audio != null ? muxer.addTrack(audio.format) : -1;
            if (videoFormat.containsKey(MediaFormat.KEY_ROTATION)) {
                muxer.setOrientationHint(videoFormat.getInteger(MediaFormat.KEY_ROTATION));
            }
            muxer.start();
            started = true;
            ByteBuffer buffer = ByteBuffer.allocate(bufferSize(videoFormat));
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            List<Sample> as = audio != null ? audio.samples : new ArrayList<Sample>();
            int ai = 0;
            while (true) {
                check(cancel);
                int size = extractor.readSampleData(buffer, 0);
                if (size < 0) {
                    break;
                }
                long time = extractor.getSampleTime();
                while (ai < as.size() && as.get(ai).ptsUs <= time) {
                    Sample s = as.get(ai++);
                    info.set(0, s.data.length, s.ptsUs, s.flags);
                    muxer.writeSampleData(audioTrack, ByteBuffer.wrap(s.data), info);
                }
                int flags = (extractor.getSampleFlags() & MediaExtractor.SAMPLE_FLAG_SYNC) != 0
                        ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0;
                info.set(0, size, time, flags);
                muxer.writeSampleData(videoTrack, buffer, info);
                extractor.advance();
            }
            while (ai < as.size()) {
                Sample s = as.get(ai++);
                info.set(0, s.data.length, s.ptsUs, s.flags);
                muxer.writeSampleData(audioTrack, ByteBuffer.wrap(s.data), info);
            }
        } finally {
            extractor.release();
            if (muxer != null) {
                try {
                    if (started) {
                        muxer.stop();
                    }
                } finally {
                    muxer.release();
                }
            }
        }
    }

    /**
     * Copies the audio and video of [startUs, endUs] into a new MP4 without re-encoding; the cut
     * starts at the key frame at or before startUs.
     */
    static void cutMp4(String srcPath, String outPath, long startUs, long endUs, Cancel cancel) throws IOException {
        MediaExtractor extractor = new MediaExtractor();
        MediaMuxer muxer = null;
        boolean started = false;
        try {
            extractor.setDataSource(srcPath);
            int count = extractor.getTrackCount();
            int[] map = new int[count];
            Arrays.fill(map, -1);
            muxer = new MediaMuxer(outPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            int maxSize = 1024 * 1024;
            int tracks = 0;
            for (int i = 0; i < count; i++) {
                MediaFormat format = extractor.getTrackFormat(i);
                String mime = format.getString(MediaFormat.KEY_MIME);
                if (mime == null || !(mime.startsWith("video/") || mime.startsWith("audio/"))) {
                    continue;
                }
                extractor.selectTrack(i);
                map[i] = muxer.addTrack(format);
                maxSize = Math.max(maxSize, bufferSize(format));
                tracks++;
                if (mime.startsWith("video/") && format.containsKey(MediaFormat.KEY_ROTATION)) {
                    muxer.setOrientationHint(format.getInteger(MediaFormat.KEY_ROTATION));
                }
            }
            if (tracks == 0) {
                throw new IOException("no audio or video in " + srcPath);
            }
            extractor.seekTo(startUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
            long base = extractor.getSampleTime();
            if (base < 0) {
                throw new IOException("nothing at " + startUs + "us in " + srcPath);
            }
            muxer.start();
            started = true;
            ByteBuffer buffer = ByteBuffer.allocate(maxSize);
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            while (true) {
                check(cancel);
                int size = extractor.readSampleData(buffer, 0);
                if (size < 0) {
                    break;
                }
                long time = extractor.getSampleTime();
                int track = extractor.getSampleTrackIndex();
                if (time >= base && time < endUs && map[track] >= 0) {
                    int flags = (extractor.getSampleFlags() & MediaExtractor.SAMPLE_FLAG_SYNC) != 0
                            ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0;
                    info.set(0, size, time - base, flags);
                    muxer.writeSampleData(map[track], buffer, info);
                }
                extractor.advance();
            }
        } finally {
            extractor.release();
            if (muxer != null) {
                try {
                    if (started) {
                        muxer.stop();
                    }
                } finally {
                    muxer.release();
                }
            }
        }
    }

    private static int bufferSize(MediaFormat format) {
        return format.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE)
                ? Math.max(format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE), 64 * 1024)
                : 1024 * 1024;
    }

    // ---------------------------------------------------------------- wav

    /**
     * The samples of an 8- or 16-bit PCM RIFF/WAVE file between startUs and endUs (endUs <= 0: to
     * the end), as 16-bit samples read with no decoder; null when the file is not one.
     */
    static Pcm readWav(String path, long startUs, long endUs) throws IOException {
        byte[] bytes;
        try {
            bytes = java.nio.file.Files.readAllBytes(new File(path).toPath());
        } catch (java.nio.file.NoSuchFileException e) {
            return null;
        }
        ByteBuffer in = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
        if (bytes.length < 12 || in.getInt(0) != 0x46464952 || in.getInt(8) != 0x45564157) {
            return null;
        }
        int rate = 0, channels = 0, bytesPerSample = 0, at = 12;
        while (at + 8 <= bytes.length) {
            int id = in.getInt(at), size = in.getInt(at + 4);
            if (id == 0x20746d66) {
                bytesPerSample = in.getShort(at + 22) / 8;
                if (in.getShort(at + 8) != 1 || (bytesPerSample != 1 && bytesPerSample != 2)) {
                    return null;
                }
                channels = in.getShort(at + 10);
                rate = in.getInt(at + 12);
            } else if (id == 0x61746164 && rate > 0) {
                int frames = Math.min(size, bytes.length - at - 8) / (bytesPerSample * channels);
                int from = (int) Math.min(frames, Math.max(0, startUs) * rate / 1000000L);
                int to = endUs <= 0 ? frames : (int) Math.min(frames, endUs * rate / 1000000L);
                short[] data = new short[Math.max(0, to - from) * channels];
                for (int i = 0; i < data.length; i++) {
                    int offset = at + 8 + (from * channels + i) * bytesPerSample;
                    data[i] = bytesPerSample == 2 ? in.getShort(offset) : (short) (((bytes[offset] & 0xff) - 128) << 8);
                }
                return new Pcm(data, rate, channels);
            }
            at += 8 + size + (size & 1);
        }
        return null;
    }

    /** Writes 16-bit PCM as a RIFF/WAVE file. */
    static void writeWav(Pcm pcm, String path) throws IOException {
        int dataBytes = pcm.data.length * 2;
        ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        header.put(new byte[]{'R', 'I', 'F', 'F'}).putInt(36 + dataBytes)
                .put(new byte[]{'W', 'A', 'V', 'E'})
                .put(new byte[]{'f', 'm', 't', ' '}).putInt(16)
                .putShort((short) 1).putShort((short) pcm.channels).putInt(pcm.rate)
                .putInt(pcm.rate * pcm.channels * 2).putShort((short) (pcm.channels * 2)).putShort((short) 16)
                .put(new byte[]{'d', 'a', 't', 'a'}).putInt(dataBytes);
        OutputStream out = new BufferedOutputStream(new FileOutputStream(path));
        try {
            out.write(header.array());
            byte[] chunk = new byte[8192];
            int n = 0;
            for (short s : pcm.data) {
                chunk[n++] = (byte) s;
                chunk[n++] = (byte) (s >> 8);
                if (n == chunk.length) {
                    out.write(chunk, 0, n);
                    n = 0;
                }
            }
            out.write(chunk, 0, n);
        } finally {
            out.close();
        }
    }

    /** Growable short array. */
    private static final class ShortBuilder {
        private short[] data = new short[1 << 16];
        private int size;

        void add(short value) {
            if (size == data.length) {
                data = Arrays.copyOf(data, data.length * 2);
            }
            data[size++] = value;
        }

        short[] toArray() {
            return Arrays.copyOf(data, size);
        }
    }

    /** Stops the codec if it still runs, then frees it. */
    private static void stopAndRelease(MediaCodec codec) {
        try {
            codec.stop();
        } catch (RuntimeException ignored) {
            // already stopped
        }
        codec.release();
    }
}
