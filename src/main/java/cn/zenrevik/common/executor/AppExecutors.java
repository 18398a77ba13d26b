/*
 * One ThreadPoolExecutor is built during class initialization and exposed three ways. execute on
 * INSTANCE just forwards to it, so every route shares the same threads and queue.
 */
package cn.zenrevik.common.executor;

import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The app's shared background executor. Tasks run on a small pool of daemon threads, in the order
 * they were submitted when the pool is busy; idle threads end after a while.
 * Reached as {@code AppExecutors.INSTANCE.execute(...)}, {@code AppExecutors.TaskExecutor} or
 * {@code AppExecutors.taskExecutor}: all three are the same pool.
 */
public final class AppExecutors implements Executor {

    /**
     * This must stay above TaskExecutor: static fields initialize in text order, and createPool
     * reads this value, which would otherwise still be 0. The result is between 2 and 4: one
     * processor gives 2, eight give 4.
     */
    private static final int POOL_SIZE = Math.max(2, Math.min(4, Runtime.getRuntime().availableProcessors()));

    public static final Executor TaskExecutor = createPool();

    public static final Executor taskExecutor = TaskExecutor;

    public static final AppExecutors INSTANCE = new AppExecutors();

    private AppExecutors() {
    }

    @Override
    public void execute(Runnable command) {
        TaskExecutor.execute(command);
    }

    private static Executor createPool() {
        // Core and maximum sizes are equal and the queue is unbounded, so extra tasks wait rather
        // than add threads or get rejected.
        ThreadPoolExecutor pool = new ThreadPoolExecutor(POOL_SIZE, POOL_SIZE, 30, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
            private final AtomicInteger count = new AtomicInteger();

            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, "app-task-" + count.incrementAndGet());
                thread.setDaemon(true);
                return thread;
            }
        });
        // This lets even core threads end after 30 idle seconds; being daemons, the threads never
        // keep the process alive.
        pool.allowCoreThreadTimeOut(true);
        return pool;
    }
}
