/*
 * Offers three places to run code: the main thread through one Handler on the main Looper, the
 * shared pool behind AppExecutors.TaskExecutor, and a single daemon thread that runs tasks in
 * submission order. The helpers that hand on a result, runAsync with a Callback and runAsyncThen,
 * do their work on the pool and then post the follow-up to the main Handler, so that step always
 * runs on the main thread after the background step has returned. Several methods are plain
 * aliases of another one.
 */
package cn.zenrevik.common.ui;

import android.os.Handler;
import android.os.Looper;

import android.util.Log;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import cn.zenrevik.common.executor.AppExecutors;

/**
 * Runs work on the main thread, on the shared background pool ({@link AppExecutors}), or on one
 * serial worker thread where the order of the calls matters (player commands).
 */
public final class ThreadHelper {

    /**
     * Bound to the main Looper when the class loads, so it can post from any thread.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * A single thread, so a later task never starts before an earlier one has finished; being a
     * daemon, it does not keep the JVM from exiting.
     */
    private static final ExecutorService worker = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "app-worker");
            thread.setDaemon(true);
            return thread;
        }
    });

    private ThreadHelper() {
    }

    public static boolean isMainThread() {
        // Compares the calling thread's Looper, which is null on a plain thread, with the main
        // one.
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /**
     * Runs at once when called on the main thread, otherwise posts to it.
     */
    public static void runOnUiThread(Runnable runnable) {
        // On the main thread the runnable runs synchronously, before this call returns; from any
        // other thread it runs later, after whatever is already queued on the main Handler.
        if (isMainThread()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }

    public static void runOnMainThread(Runnable runnable) {
        runOnUiThread(runnable);
    }

    /**
     * Posts to the main thread after delayMillis.
     */
    public static void postDelayed(Runnable runnable, long delayMillis) {
        mainHandler.postDelayed(runnable, delayMillis);
    }

    /**
     * Runs on the shared background pool.
     */
    public static void execute(Runnable runnable) {
        AppExecutors.TaskExecutor.execute(runnable);
    }

    public static void runAsync(Runnable runnable) {
        execute(runnable);
    }

    /**
     * Computes background on the pool and hands its result to callback on the main thread. If
     * background throws, the failure is logged and callback is not called.
     */
    public static <T> void runAsync(final Callable<T> background, final Callback<T> callback) {
        execute(new Runnable() {
            @Override
            public void run() {
                final T value;
                // Only Exceptions are caught here; an Error thrown by background leaves the pool
                // task, and the callback is skipped in that case as well.
                try {
                    value = background.call();
                } catch (Exception e) {
                    Log.e("ThreadHelper", "runAsync failed", e);
                    return;
                }
                // A null result is still posted and handed to the callback.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(value);
                    }
                });
            }
        });
    }

    public static void runInBackground(Runnable runnable) {
        execute(runnable);
    }

    /**
     * Runs background on the pool, then then on the main thread once background has returned;
     * if background throws, then is not run.
     */
    public static void runAsyncThen(final Runnable background, final Runnable then) {
        execute(new Runnable() {
            @Override
            public void run() {
                background.run();
                mainHandler.post(then);
            }
        });
    }

    /**
     * Runs on the single worker thread: tasks run one at a time, in the order they were given.
     */
    public static void runOnWorkerThread(Runnable runnable) {
        worker.execute(runnable);
    }

    public static void runOnWorkThread(Runnable runnable) {
        runOnWorkerThread(runnable);
    }

    /**
     * Receives the result of {@link #runAsync(Callable, Callback)} on the main thread.
     */
    public interface Callback<T> {
        void onResult(T value);
    }
}
