package cn.zenrevik.player.util;

import android.util.Log;

import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 共享线程池：空闲线程 30 秒后回收，任务多时按需新建线程（守护线程，名为 "KwThreadPool-n"）。
 */
public final class KwThreadPool {

    private static final AtomicInteger counter = new AtomicInteger();

    private static final ThreadPoolExecutor executor = new ThreadPoolExecutor(2, Integer.MAX_VALUE,
            30L, TimeUnit.SECONDS, new SynchronousQueue<Runnable>(), new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "KwThreadPool-" + counter.incrementAndGet());
            t.setDaemon(true);
            return t;
        }
    });

    static {
        executor.allowCoreThreadTimeOut(true);
    }

    private KwThreadPool() {
    }

    public static void execute(final Runnable task) {
        if (task == null) {
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    task.run();
                } catch (Throwable t) {
                    Log.e("KwThreadPool", "task failed", t);
                }
            }
        });
    }

    public static void runThread(Runnable task) {
        execute(task);
    }
}
