/* Stand-in for FFmpegMediaMetadataRetriever (wseemann.media), whose served AAR rests on native FFmpeg
   code that can't load here: only the members this app calls, written from its callers; the work is
   handed on to android.media.MediaMetadataRetriever. */
package wseemann.media;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

/**
 * Metadata and frames of a video file. The callers' metadata keys ("rotate", "video_width",
 * "video_height", "duration") are FFmpeg's names of MediaMetadataRetriever's keys; the frame options
 * (0 the sync frame at or before the time, 1 at or after it, 2 the closest sync frame, 3 the closest
 * frame) are the same in both. A scaled frame is the frame at that time scaled to the size asked, as
 * FFmpeg scales it.
 */
public class FFmpegMediaMetadataRetriever {

    private final MediaMetadataRetriever retriever = new MediaMetadataRetriever();

    /** Opens the file; IllegalArgumentException when it can't be read, as FFmpeg's retriever reports it. */
    public void setDataSource(String path) throws IllegalArgumentException {
        try {
            retriever.setDataSource(path);
        } catch (IllegalArgumentException e) {
            throw e;
        } catch (RuntimeException e) {
            throw new IllegalArgumentException("can't read " + path, e);
        }
    }

    /** The value of the metadata key, or null when the file has none or the key is not one of these. */
    public String extractMetadata(String key) {
        int androidKey = androidKey(key);
        return androidKey < 0 ? null : retriever.extractMetadata(androidKey);
    }

    /** The frame at timeUs (microseconds) chosen by option, or null. */
    public Bitmap getFrameAtTime(long timeUs, int option) {
        return retriever.getFrameAtTime(timeUs, option);
    }

    /** The frame at timeUs chosen by option, scaled to width x height; null when there is none. */
    public Bitmap getScaledFrameAtTime(long timeUs, int option, int width, int height) {
        // The frame is first built as a full-size Bitmap and then scaled, so both bitmaps exist
        // until the first is recycled. FFmpeg's retriever hands back only the scaled frame from
        // its native code.
        Bitmap frame = retriever.getFrameAtTime(timeUs, option);
        if (frame == null || (frame.getWidth() == width && frame.getHeight() == height)) {
            return frame;
        }
        Bitmap scaled = Bitmap.createScaledBitmap(frame, width, height, true);
        if (scaled != frame) {
            frame.recycle();
        }
        return scaled;
    }

    public void release() {
        try {
            retriever.release();
        } catch (Exception e) {
            // nothing more to free
        }
    }

    private static int androidKey(String key) {
        if (key == null) {
            return -1;
        }
        switch (key) {
            case "rotate":
                return MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION;
            case "video_width":
                return MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH;
            case "video_height":
                return MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT;
            case "duration":
                return MediaMetadataRetriever.METADATA_KEY_DURATION;
            default:
                // Every other key gives null here. FFmpeg's retriever also answers keys such as
                // title, artist, album and framerate from the file's metadata.
                return -1;
        }
    }
}
