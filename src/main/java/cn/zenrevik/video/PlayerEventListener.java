/*
 * Gives every VideoPlayListener method an empty body, with onError(int, int) returning false, and
 * adds BoomVideoPlayer's extra callbacks, also empty, so a subclass overrides only what it
 * handles. From the interface, BoomVideoPlayer calls only onPreparing, onPrepared, onPlayStarted,
 * onProgress and onSeekComplete, plus the added methods. It never calls onPause, onResume,
 * onLoopEnd, onCompletion, onUserStop, onStopped or onFailed, so overriding those has no effect on
 * a BoomVideoPlayer.
 */
package cn.zenrevik.video;

/**
 * A VideoPlayListener whose callbacks all do nothing, so a caller overrides only those it needs,
 * plus the events a BoomVideoPlayer sends (setMOnVideoProgressChange): buffering, pause and
 * resume, a finished pass (onProgressChanged) and the play time to report.
 */
public abstract class PlayerEventListener implements VideoPlayListener {

    @Override
    public void onPreparing() {
    }

    @Override
    public void onPrepared() {
    }

    @Override
    public void onPlayStarted() {
    }

    /** The play position in milliseconds, on each progress tick. */
    @Override
    public void onProgress(long position) {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onSeekComplete() {
    }

    @Override
    public void onLoopEnd(int duration, int loopCount) {
    }

    @Override
    public void onCompletion(int duration) {
    }

    @Override
    public void onUserStop(int plays, int loopCount, int currentPosition) {
    }

    @Override
    public void onStopped(int duration) {
    }

    @Override
    public void onFailed(Exception e) {
    }

    @Override
    public boolean onError(int what, int extra) {
        return false;
    }

    /** The video failed to load or play. */
    public void onError(Exception e) {
    }

    /** One pass of the video has played to its end (duration, last position, in milliseconds). */
    public void onProgressChanged(int duration, int position) {
    }

    /**
     * BoomVideoPlayer sends this and onResumed in place of the interface's onPause and onResume.
     */
    public void onPaused() {
    }

    public void onResumed() {
    }

    /** The milliseconds played since the last report, sent at a pass's end and on release. */
    public void onPlayReport(int playDuration) {
    }

    public void onBufferStart() {
    }

    public void onBufferEnd() {
    }
}
