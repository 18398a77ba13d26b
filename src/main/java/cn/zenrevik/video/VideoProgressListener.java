/*
 * Declares the callbacks a CardVideoPlayer sends as its video prepares, plays, pauses, advances,
 * renders frames, completes, fails and is released; there are no default bodies, so an
 * implementation supplies every one.
 */
package cn.zenrevik.video;

/**
 * Receives a CardVideoPlayer's progress and state events.
 */
public interface VideoProgressListener {
    void onPreparing();

    void onPlaying();

    void onPause();

    /** The play position in milliseconds, on each progress tick. */
    void onProgressChanged(long position);

    /** The first frame was rendered (info 705); count is how many times so far. */
    void onMediaInfo(int duration, int count);

    void onComplete(int position);

    void onError(Exception e);

    /** The player is released at position milliseconds. */
    void onRelease(int position);
}
