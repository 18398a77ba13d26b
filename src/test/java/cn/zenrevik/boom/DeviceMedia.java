/*
 * Simulates on Robolectric what a device's media stack reads back from video files. cameraVideo
 * and the Muxer shadow's stop both hand a path's tracks to video, which stores copies with their
 * durations in static maps and gives the retriever shadow the path's metadata and one frame per
 * millisecond. The Extractor shadow later reads those stored tracks by path, and millis, pictured
 * and written answer lookups from the same maps. Known pictures are keyed by a sample's exact
 * bytes, so a sample the app copies unchanged keeps its camera frame. A path is readable only
 * after cameraVideo or the muxer's stop has run for it, and a later run replaces its tracks and
 * length.
 */
package cn.zenrevik.boom;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.graphics.Bitmap;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.media.MediaMuxer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaMuxer;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * What a device's media decoders read of the videos on it: the camera's (AppDriver.localVideo) and
 * those the app writes. Robolectric's muxer writes the samples with no container and its extractor
 * and retriever answer only what they were given, so the muxer here ({@link Muxer}) keeps the tracks
 * of each video written, and the extractor ({@link Extractor}) and the retriever read them back as a
 * device reads an MP4: each track's samples with their times and key frames; the video's length (its
 * longest track's), size, rotation, and a frame at every millisecond (the frame of the sample shown
 * then, for samples whose picture is known: those of the camera's videos, copied or cut).
 * Registered in robolectric.properties, for the tests and the launcher alike.
 */
public final class DeviceMedia {

    /** A camera video's frame rate; a key frame each second. */
    private static final int FPS = 30;

    /**
     * Each registered path's tracks as readers see them: the copies made by video, each format
     * carrying its duration in microseconds.
     */
    private static final Map<String, List<Track>> videos = new ConcurrentHashMap<>();
    /**
     * Each registered path's length in whole milliseconds: its longest track's end, truncated.
     */
    private static final Map<String, Integer> lengths = new ConcurrentHashMap<>();
    /** The picture each known sample shows, by its bytes. */
    private static final Map<String, Bitmap> pictures = new ConcurrentHashMap<>();
    /** The path of each video the app wrote, by its file's digest (its bytes elsewhere: served back, cached). */
    private static final Map<String, String> written = new ConcurrentHashMap<>();

    private DeviceMedia() {
    }

    /**
     * One encoded sample: its bytes, its presentation time in microseconds and its flags, where
     * SAMPLE_FLAG_SYNC marks a key frame that seekTo can land on.
     */
    static final class Sample {
        final byte[] data;
        final long timeUs;
        final int flags;

        Sample(byte[] data, long timeUs, int flags) {
            this.data = data;
            this.timeUs = timeUs;
            this.flags = flags;
        }
    }

    /**
     * A track's format and its samples in the order they were added; seekTo and the frame timeline
     * in video treat that order as rising time.
     */
    static final class Track {
        final MediaFormat format;
        final List<Sample> samples = new ArrayList<>();

        Track(MediaFormat format) {
            this.format = format;
        }

        /** Whether it is a video track. */
        boolean pictures() {
            String mime = format.getString(MediaFormat.KEY_MIME);
            return mime != null && mime.startsWith("video/");
        }

        /** The time the track ends: its last sample's, plus the time between its last two. */
        long endUs() {
            int n = samples.size();
            if (n == 0) {
                return 0;
            }
            // With one sample the step comes from the frame rate, for example 1000000 / 30 = 33333
            // us; with neither a second sample nor a frame rate the track ends at its only
            // sample's time.
            long step = n > 1 ? samples.get(n - 1).timeUs - samples.get(n - 2).timeUs
                    : format.containsKey(MediaFormat.KEY_FRAME_RATE) ? 1000000L / format.getInteger(MediaFormat.KEY_FRAME_RATE) : 0;
            return samples.get(n - 1).timeUs + step;
        }
    }

    /**
     * A camera video of the given length and size, every frame of the colour argb, with one video
     * track whose samples each hold sample (the file's bytes).
     */
    static void cameraVideo(String path, byte[] sample, int millis, int width, int height, int argb) {
        // The frame is stored under the sample's bytes before the track is built, so video finds
        // it when it lays out frames.
        Bitmap frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        frame.eraseColor(argb);
        pictures.put(key(sample), frame);
        MediaFormat format = MediaFormat.createVideoFormat("video/avc", width, height);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, FPS);
        Track track = new Track(format);
        // For millis 1000 this adds samples 0 to 29, the last at 29000000 / 30 = 966666 us; its
        // end is 966666 + 33333 = 999999 us, which reads as 999 ms.
        for (int i = 0; i * 1000L / FPS < millis; i++) {
            // Every sample shares the same byte array, and only every thirtieth sample is a key
            // frame, one per second.
            track.samples.add(new Sample(sample, i * 1000000L / FPS, i % FPS == 0 ? MediaExtractor.SAMPLE_FLAG_SYNC : 0));
        }
        video(path, Collections.singletonList(track), 0);
    }

    /** The length in ms a device's player reads of the video at path, or -1 when it is none of these. */
    static int millis(String path) {
        Integer millis = lengths.get(path);
        return millis == null ? -1 : millis;
    }

    /** Whether the video at path has a picture track. */
    static boolean pictured(String path) {
        // An unknown path yields an empty list and so false.
        return videos.getOrDefault(path, Collections.<Track>emptyList()).stream().anyMatch(Track::pictures);
    }

    /** The path of the video the app wrote whose file holds these bytes, or null. */
    static String written(byte[] content) {
        // Only a file whose bytes match exactly is found, since the lookup is by digest.
        return written.get(digest(content));
    }

    private static String digest(byte[] content) {
        try {
            // The map key is a Base64 string rather than the raw digest array, because arrays
            // compare by identity and strings by value.
            return Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-256").digest(content));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Makes the video at path with these tracks readable, as a device reads it. */
    private static void video(String path, List<Track> tracks, int rotation) {
        long endUs = 0;
        Track picture = null;
        List<Track> read = new ArrayList<>();
        for (Track track : tracks) {
            long trackEndUs = track.endUs();
            endUs = Math.max(endUs, trackEndUs);
            // The format and the sample list are copied, so setting the duration and any later
            // writes to the caller's tracks leave the stored video unchanged.
            MediaFormat format = new MediaFormat(track.format);
            format.setLong(MediaFormat.KEY_DURATION, trackEndUs);
            Track copy = new Track(format);
            copy.samples.addAll(track.samples);
            read.add(copy);
            // Only the first video track supplies the size and the frames.
            if (picture == null && copy.pictures()) {
                picture = copy;
            }
        }
        // Truncated to whole milliseconds; the same value is served as the retriever's duration.
        int millis = (int) (endUs / 1000);
        videos.put(path, read);
        lengths.put(path, millis);
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(millis));
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, String.valueOf(rotation));
        // Duration and rotation are registered even when no sized video track exists; size and
        // frames are not.
        if (picture == null || !picture.format.containsKey(MediaFormat.KEY_WIDTH)) {
            return;
        }
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH,
                String.valueOf(picture.format.getInteger(MediaFormat.KEY_WIDTH)));
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT,
                String.valueOf(picture.format.getInteger(MediaFormat.KEY_HEIGHT)));
        List<Sample> samples = picture.samples;
        for (int i = 0; i < samples.size(); i++) {
            Bitmap frame = pictures.get(key(samples.get(i).data));
            // Each sample's frame covers the milliseconds up to the next sample's start; the last
            // sample's runs through millis itself. In the 1000 ms camera video, sample 0 covers 0
            // to 32 and sample 29 covers 966 to 999.
            long until = i + 1 < samples.size() ? samples.get(i + 1).timeUs / 1000 : millis + 1;
            // Samples whose bytes match no known picture add no frames, leaving those milliseconds
            // without a frame.
            for (long ms = samples.get(i).timeUs / 1000; frame != null && ms < until; ms++) {
                // The frame time is given in microseconds.
                ShadowMediaMetadataRetriever.addFrame(path, ms * 1000, frame);
            }
        }
    }

    private static String key(byte[] data) {
        // ISO-8859-1 maps each byte to exactly one char, so equal strings mean equal bytes and the
        // string serves as a map key.
        return new String(data, StandardCharsets.ISO_8859_1);
    }

    /** The muxer's own methods, called past this shadow (Robolectric's muxer still writes the file). */
    @ForType(MediaMuxer.class)
    interface MuxerMethods {
        @Direct
        int addTrack(MediaFormat format);

        @Direct
        void writeSampleData(int trackIndex, ByteBuffer byteBuf, MediaCodec.BufferInfo bufferInfo);

        @Direct
        void setOrientationHint(int degrees);

        @Direct
        void stop();
    }

    /** Keeps each track's samples as written; once stopped, the video reads as written. */
    @Implements(MediaMuxer.class)
    public static class Muxer extends ShadowMediaMuxer {
        @RealObject
        private MediaMuxer muxer;
        /**
         * Set in the constructor; stop registers the video under this path and later reads the
         * file there.
         */
        private String path;
        private int rotation;
        /**
         * writeSampleData finds a track by the index the muxer's addTrack returned, taking it as
         * the track's position in this list.
         */
        private final List<Track> tracks = new ArrayList<>();

        @Implementation
        @Override
        protected void __constructor__(String path, int format) throws IOException {
            super.__constructor__(path, format);
            this.path = path;
        }

        @Implementation
        protected int addTrack(MediaFormat format) {
            int index = reflector(MuxerMethods.class, muxer).addTrack(format);
            tracks.add(new Track(format));
            return index;
        }

        @Implementation
        protected void setOrientationHint(int degrees) {
            reflector(MuxerMethods.class, muxer).setOrientationHint(degrees);
            rotation = degrees;
        }

        @Implementation
        protected void writeSampleData(int trackIndex, ByteBuffer byteBuf, MediaCodec.BufferInfo bufferInfo) {
            byte[] data = new byte[bufferInfo.size];
            // Copying through a duplicate leaves byteBuf's position and limit as they were for the
            // muxer's own write.
            ByteBuffer at = byteBuf.duplicate();
            at.position(bufferInfo.offset);
            // Reads bufferInfo.size bytes from bufferInfo.offset; if fewer bytes remain it throws
            // BufferUnderflowException before anything is recorded.
            at.get(data);
            reflector(MuxerMethods.class, muxer).writeSampleData(trackIndex, byteBuf, bufferInfo);
            tracks.get(trackIndex).samples.add(new Sample(data, bufferInfo.presentationTimeUs, bufferInfo.flags));
        }

        @Implementation
        protected void stop() {
            // The muxer's own stop runs first, so the file exists before its bytes are digested
            // below.
            reflector(MuxerMethods.class, muxer).stop();
            // video copies the tracks, so later changes to this muxer's lists do not reach
            // readers.
            video(path, tracks, rotation);
            try {
                written.put(digest(Files.readAllBytes(Paths.get(path))), path);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    }

    /** Reads a video's tracks as a device's extractor does; a file it does not know has none. */
    @Implements(MediaExtractor.class)
    public static class Extractor {
        /**
         * Before setDataSource there are no tracks, so selecting any index throws.
         */
        private List<Track> tracks = Collections.emptyList();
        private boolean[] selected = new boolean[0];
        /** For each track, the index of its next sample. */
        private int[] next = new int[0];

        @Implementation
        protected void setDataSource(String path) {
            // Every next index starts at 0, so reading begins at each track's first sample without
            // a seek.
            tracks = videos.getOrDefault(path, Collections.<Track>emptyList());
            selected = new boolean[tracks.size()];
            next = new int[tracks.size()];
        }

        @Implementation
        protected void setDataSource(String path, Map<String, String> headers) {
            setDataSource(path);
        }

        @Implementation
        protected int getTrackCount() {
            return tracks.size();
        }

        @Implementation
        protected MediaFormat getTrackFormat(int index) {
            // Returns the stored format itself, so changes a caller makes to it are seen by later
            // readers of the path.
            return tracks.get(index).format;
        }

        @Implementation
        protected void selectTrack(int index) {
            selected[index] = true;
        }

        @Implementation
        protected void unselectTrack(int index) {
            selected[index] = false;
        }

        /** Each selected track goes to the key frame the mode picks for the time. */
        @Implementation
        protected void seekTo(long timeUs, int mode) {
            for (int t = 0; t < tracks.size(); t++) {
                if (!selected[t]) {
                    continue;
                }
                List<Sample> samples = tracks.get(t).samples;
                // before ends as the last key frame at or before timeUs, after as the first key
                // frame later than it.
                int before = -1;
                int after = -1;
                for (int i = 0; i < samples.size(); i++) {
                    if ((samples.get(i).flags & MediaExtractor.SAMPLE_FLAG_SYNC) == 0) {
                        continue;
                    }
                    if (samples.get(i).timeUs <= timeUs) {
                        before = i;
                    } else if (after < 0) {
                        after = i;
                    }
                }
                int to;
                if (mode == MediaExtractor.SEEK_TO_PREVIOUS_SYNC) {
                    to = before >= 0 ? before : after;
                } else if (mode == MediaExtractor.SEEK_TO_NEXT_SYNC) {
                    // The next key frame is used unless one sits exactly at timeUs.
                    to = before >= 0 && samples.get(before).timeUs == timeUs ? before : after;
                } else {
                    // Closest sync takes the later key frame only when it is strictly nearer; a
                    // tie goes to the earlier one. With key frames at 0 and 1000000 us, a seek to
                    // 500000 lands on 0.
                    to = before < 0 || (after >= 0 && samples.get(after).timeUs - timeUs < timeUs - samples.get(before).timeUs)
                            ? after : before;
                }
                // With no key frame to land on, the track is put past its last sample, so it reads
                // as ended.
                next[t] = to < 0 ? samples.size() : to;
            }
        }

        /** The selected track whose next sample comes first, or -1 at the end. */
        @Implementation
        protected int getSampleTrackIndex() {
            int first = -1;
            for (int t = 0; t < tracks.size(); t++) {
                // Ties between tracks go to the lower index, because the comparison is strict.
                if (selected[t] && next[t] < tracks.get(t).samples.size()
                        && (first < 0 || sample(t).timeUs < sample(first).timeUs)) {
                    first = t;
                }
            }
            return first;
        }

        private Sample sample(int track) {
            return tracks.get(track).samples.get(next[track]);
        }

        @Implementation
        protected long getSampleTime() {
            int t = getSampleTrackIndex();
            return t < 0 ? -1 : sample(t).timeUs;
        }

        @Implementation
        protected int getSampleFlags() {
            int t = getSampleTrackIndex();
            return t < 0 ? -1 : sample(t).flags;
        }

        /** Puts the sample at offset, the buffer's position there and its limit after it. */
        @Implementation
        protected int readSampleData(ByteBuffer byteBuf, int offset) {
            int t = getSampleTrackIndex();
            if (t < 0) {
                return -1;
            }
            byte[] data = sample(t).data;
            byteBuf.clear();
            byteBuf.position(offset);
            // put advances the position; for offset 4 and 100 bytes the buffer ends with position
            // 4 and limit 104. A buffer too small throws BufferOverflowException.
            byteBuf.put(data);
            byteBuf.limit(offset + data.length);
            byteBuf.position(offset);
            return data.length;
        }

        @Implementation
        protected boolean advance() {
            int t = getSampleTrackIndex();
            if (t < 0) {
                return false;
            }
            // Only the track that supplied the current sample moves on; the others keep their
            // place.
            next[t]++;
            // Returns false once no selected track has a sample left.
            return getSampleTrackIndex() >= 0;
        }

        @Implementation
        protected void release() {
        }
    }
}
