package cn.zenrevik.video;

/**
 * Receives one video player's lifecycle, progress, size, buffering and error callbacks.
 */
public interface VideoPlayListener {
    void onStart();
    void onStateChanged(int newState);
    void onVideoSizeChanged(int width, int height, int surfaceHeight);

    void onProgress(long duration);

    void onError(Exception e);

    boolean onInfo(int what, int extra);

    void onComplete();

    void onBufferUpdate(int percent);

    void onPlayerEvent(int event, int what);

    void onPrepared();


    void onPause();
    void onResume();

    void onRelease();
}
