package cn.zenrevik.video;

/**
 * Receives one clip player's lifecycle, progress, loop and error callbacks (MakePlayer sends them,
 * MakePlayerManager hands them on to its listeners on the UI thread).
 */
public interface VideoPlayListener {
    void onPreparing();

    void onPrepared();

    void onPlayStarted();

    void onProgress(long position);

    void onPause();

    void onResume();

    void onSeekComplete();

    /** One pass of a looping clip ended; loopCount counts the passes so far. */
    void onLoopEnd(int duration, int loopCount);

    void onCompletion(int duration);

    /** The user stopped the clip after plays milliseconds of play, at currentPosition. */
    void onUserStop(int plays, int loopCount, int currentPosition);

    void onStopped(int duration);

    void onFailed(Exception e);

    boolean onError(int what, int extra);
}
