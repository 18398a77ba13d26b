package cn.zenrevik.player.messagemgr;

import android.os.Handler;

/**
 * 消息管理：观察者模块（{@link IObserverBase}）用的入口，与 {@link MessageCenter} 共用同一份按
 * {@link MsgID} 管理的观察者表和主线程队列。
 *
 * <p>A {@link Caller} is visited once per observer of its type argument; the observer is bound to
 * both {@code ob} and {@code observer}. A {@link Runner} is a plain task.
 */
public final class MsgMgr {

    private MsgMgr() {
    }

    /**
     * Observer callback: {@code ob} and {@code observer} both name the observer being visited.
     */
    public static abstract class Caller<T> extends MessageCenter.MessageCallback<T> {
        public T observer;

        @SuppressWarnings("unchecked")
        @Override
        protected void bind(Object o) {
            super.bind(o);
            this.observer = (T) o;
        }
    }

    /**
     * A task: only {@link #call()} is used.
     */
    public static abstract class Runner extends Caller<Object> {
    }

    public static void attach(MsgID id, IObserverBase observer) {
        MessageCenter.attach(id, observer);
    }

    public static void detach(MsgID id, IObserverBase observer) {
        MessageCenter.detach(id, observer);
    }

    public static void attachMessage(MsgID id, IObserverBase observer) {
        MessageCenter.attach(id, observer);
    }

    public static void detachMessage(MsgID id, IObserverBase observer) {
        MessageCenter.detach(id, observer);
    }

    /** Runs the observers on the main thread now, or queues them there from another thread. */
    public static void notifyObservers(MsgID id, Caller<?> caller) {
        MessageCenter.notifyObservers(id, caller);
    }

    /** Always queued on the main thread. */
    public static void asyncNotify(MsgID id, Caller<?> caller) {
        MessageCenter.asyncNotify(id, caller);
    }

    /** Runs the observers on the calling (main) thread before returning. */
    public static void syncNotify(MsgID id, Caller<?> caller) {
        MessageCenter.syncNotify(id, caller);
    }

    public static void asyncRun(MessageCenter.Caller runner) {
        MessageCenter.post(runner);
    }

    public static void asyncRun(Handler handler, MessageCenter.Caller runner) {
        MessageCenter.post(handler, runner);
    }

    public static void asyncRunOn(Handler handler, MessageCenter.Caller runner) {
        MessageCenter.post(handler, runner);
    }

    public static void asyncRunDelayed(long delayMillis, MessageCenter.Caller runner) {
        MessageCenter.postDelayed(delayMillis, runner);
    }

    public static void asyncRunDelayed(Handler handler, long delayMillis, MessageCenter.Caller runner) {
        MessageCenter.postDelayed(handler, delayMillis, runner);
    }

    /** Runs on the main thread and returns once the runner has finished. */
    public static void syncRun(MessageCenter.Caller runner) {
        MessageCenter.syncRun(runner);
    }
}
