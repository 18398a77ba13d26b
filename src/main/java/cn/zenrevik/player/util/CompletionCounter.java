/*
 * Counts completions from any thread and runs a listener once, either when countDown reaches the
 * threshold or when complete is called directly; clearing the listener under the lock keeps it to
 * a single run.
 */
package cn.zenrevik.player.util;

import java.util.concurrent.atomic.AtomicInteger;

public final class CompletionCounter {
    private AtomicInteger counter = new AtomicInteger();
    private int threshold;
    private OnCompleteListener callback;

    public CompletionCounter(int threshold, OnCompleteListener callback) {
        ErrorReporter.assertTrue(callback != null);
        this.threshold = threshold;
        this.callback = callback;
    }

    /**
     * 计数加1. 当计数达到阈值的时候, complete被回调.
     */
    public void countDown() {
        // Only the call that lands exactly on threshold fires: with threshold 3 the third call
        // completes, and a fourth does nothing.
        if (counter.addAndGet(1) == threshold) {
            complete();
        }
    }

    /**
     * 通知计数器结束. 回调只会被调用一次.
     */
    public synchronized void complete() {
        if (callback != null) {
            OnCompleteListener callback = this.callback;
            this.callback = null;

            callback.onComplete();
        }
    }

    public static interface OnCompleteListener {
        void onComplete();
    }
}
