/*
 * Gives callers several names for one action: each static method hands its Runnable unchanged to
 * KwThreadPool.execute, so choosing among them changes nothing.
 */
package cn.zenrevik.player.util;

/**
 * 后台线程执行：所有入口都把任务交给共享的 {@link KwThreadPool}。
 */
public final class ThreadUtil {

    private ThreadUtil() {
    }

    public static void execute(Runnable task) {
        KwThreadPool.execute(task);
    }

    public static void runAsync(Runnable task) {
        KwThreadPool.execute(task);
    }

    public static void runInBackground(Runnable task) {
        KwThreadPool.execute(task);
    }

    public static void runThread(Runnable task) {
        KwThreadPool.execute(task);
    }
}
