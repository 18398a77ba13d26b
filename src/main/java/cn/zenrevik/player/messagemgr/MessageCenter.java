/*
 * Static hub with no instances. Observers live in an EnumMap of lists guarded by a lock on the
 * map. A notification walks one list with a MessageManager slot, so that attach and detach during
 * the walk can adjust its position. Tasks are wrapped as Runnables on an Android Handler. The
 * aliases (register, addObserver, send, broadcast, runAsync and the like) forward to attach,
 * detach, notifyObservers, asyncNotify, post or postDelayed.
 */
package cn.zenrevik.player.messagemgr;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.EnumMap;

/**
 * 消息中心：按消息ID管理观察者，并把通知和任务投递到主线程。
 *
 * <p>Observers are attached per {@link MsgID}. A notification hands each observer of that id, in
 * attach order, to a {@link MessageCallback} through its {@code ob} field and runs
 * {@link Caller#call()}; only observers of the callback's type argument are visited, so listeners
 * of different interfaces can share an id. Notifications and observer calls always run on the main
 * thread. Observers may attach or detach others while a notification is running: the walk follows
 * the change through {@link MessageManager}'s slots.
 *
 * <p>Tasks ({@link MessageTask}) are posted to the main thread, or to the handler given.
 * {@link #quit()} drops everything still queued and every observer; tasks posted after it run
 * again, so an exit sequence can still post its last task.
 */
public final class MessageCenter {

    private static final String TAG = "MessageCenter";

    private MessageCenter() {
    }

    /**
     * Anything the message center can run: a task or an observer callback.
     */
    public static abstract class Caller {
        /**
         * An exception thrown here propagates to the caller or out of the handler's looper;
         * syncNotify still unbinds and leaves its slot first.
         */
        public abstract void call();
    }

    /**
     * A unit of work run on the main thread (or the handler it is posted to).
     */
    public static abstract class MessageTask extends Caller {
    }

    /**
     * Called once per observer of the notified id; {@code ob} is the observer being visited.
     *
     * @param <T> the observer interface this callback talks to
     */
    public static abstract class MessageCallback<T> extends Caller {
        /**
         * Set only for the duration of one observer's call and reset to null after the walk, so a
         * callback must not keep it for later.
         */
        public T ob;

        /**
         * Binds the observer about to be called. Subclasses that expose it under more names
         * override this.
         */
        @SuppressWarnings("unchecked")
        protected void bind(Object observer) {
            // The cast is unchecked, so a wrong type fails only when ob is used; syncNotify avoids
            // this by filtering on observerType when it is known.
            this.ob = (T) observer;
        }
    }

    /**
     * Bound to the main looper when the class loads; every notification and every task posted
     * without a handler goes through it.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * One list per id, created on first attach. A list stays in place after its last observer is
     * detached; only quit empties the map. Every read and change of a list happens under a lock on
     * this map.
     */
    private static final EnumMap<MsgID, ArrayList<Object>> observers =
            new EnumMap<MsgID, ArrayList<Object>>(MsgID.class);

    private static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    public static Handler getMainHandler() {
        return mainHandler;
    }

    // ------------------------------------------------------------------ observers

    /**
     * Adds an observer to an id; adding the same object twice keeps one entry.
     */
    public static void attach(MsgID id, MessageObserver observer) {
        if (id == null || observer == null) {
            return;
        }
        synchronized (observers) {
            ArrayList<Object> list = observers.get(id);
            if (list == null) {
                list = new ArrayList<Object>();
                observers.put(id, list);
            }
            // equals decides duplicates, so two observers that compare equal share one entry.
            if (list.contains(observer)) {
                return;
            }
            list.add(observer);
            // MessageManager hears of the change only from the main thread, the thread syncNotify
            // walks on, so a running walk can follow an attach made by one of its own observers.
            if (isMainThread()) {
                MessageManager.increaseCount(id.ordinal());
            }
        }
    }

    public static void detach(MsgID id, MessageObserver observer) {
        if (id == null || observer == null) {
            return;
        }
        synchronized (observers) {
            ArrayList<Object> list = observers.get(id);
            if (list == null) {
                return;
            }
            // Removes only the first equal entry, which is the only one since attach rejects
            // duplicates. The removed position is passed on so a running walk can account for the
            // shift of later entries.
            int index = list.indexOf(observer);
            if (index < 0) {
                return;
            }
            list.remove(index);
            if (isMainThread()) {
                MessageManager.decreaseCount(id.ordinal(), index);
            }
        }
    }

    public static void attachMessage(MsgID id, MessageObserver observer) {
        attach(id, observer);
    }

    public static void detachMessage(MsgID id, MessageObserver observer) {
        detach(id, observer);
    }

    public static void register(MsgID id, MessageObserver observer) {
        attach(id, observer);
    }

    public static void unregister(MsgID id, MessageObserver observer) {
        detach(id, observer);
    }

    public static void registerObserver(MsgID id, MessageObserver observer) {
        attach(id, observer);
    }

    public static void unregisterObserver(MsgID id, MessageObserver observer) {
        detach(id, observer);
    }

    public static void addObserver(MsgID id, MessageObserver observer) {
        attach(id, observer);
    }

    public static void removeObserver(MsgID id, MessageObserver observer) {
        detach(id, observer);
    }

    // ------------------------------------------------------------------ notifications

    /**
     * Notifies now when called on the main thread, else posts the notification there.
     */
    public static void notifyObservers(MsgID id, MessageCallback<?> callback) {
        // From the main thread, all observers have run before this returns; from any other thread
        // it only queues the notification.
        if (isMainThread()) {
            syncNotify(id, callback);
        } else {
            asyncNotify(id, callback);
        }
    }

    public static void dispatch(MsgID id, MessageCallback<?> callback) {
        notifyObservers(id, callback);
    }

    public static void send(MsgID id, MessageCallback<?> callback) {
        notifyObservers(id, callback);
    }

    /**
     * Always queued: the observers run after the caller's current message has finished.
     */
    public static void asyncNotify(final MsgID id, final MessageCallback<?> callback) {
        if (id == null || callback == null) {
            return;
        }
        // The observer list is read when the post runs, so observers attached in the meantime are
        // included.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                syncNotify(id, callback);
            }
        });
    }

    public static void post(MsgID id, MessageCallback<?> callback) {
        asyncNotify(id, callback);
    }

    public static void postToObservers(MsgID id, MessageCallback<?> callback) {
        asyncNotify(id, callback);
    }

    public static void broadcast(MsgID id, MessageCallback<?> callback) {
        asyncNotify(id, callback);
    }

    /**
     * Runs the callback for every observer of the id, on the calling thread, which must be the main
     * thread; from another thread the notification is posted instead.
     */
    public static void syncNotify(MsgID id, MessageCallback<?> callback) {
        if (id == null || callback == null) {
            return;
        }
        // Guards direct callers; notifyObservers already routes other threads to asyncNotify.
        if (!isMainThread()) {
            asyncNotify(id, callback);
            return;
        }
        ArrayList<Object> list;
        // Only the list reference is taken here; each step of the walk locks again to read one
        // entry.
        synchronized (observers) {
            list = observers.get(id);
        }
        if (list == null || list.isEmpty()) {
            return;
        }
        // Null means no filter, so every observer gets this callback.
        Class<?> wanted = observerType(callback);
        // The slot starts with index 0 and count set to the current size, and attach and detach
        // made during the walk may move both. exitSync in finally must pair with this even when a
        // call throws.
        MessageManager.MessageSlot slot = MessageManager.enterSync(id.ordinal(), list.size());
        try {
            for (; slot.index < slot.count; slot.index++) {
                Object observer;
                synchronized (observers) {
                    // An index outside the list, possible after detaches shrink it, skips the step
                    // instead of throwing.
                    if (slot.index < 0 || slot.index >= list.size()) {
                        continue;
                    }
                    observer = list.get(slot.index);
                }
                // A skipped observer still uses up a step, so index keeps matching the list
                // position.
                if (wanted != null && !wanted.isInstance(observer)) {
                    continue;
                }
                callback.bind(observer);
                callback.call();
            }
        } finally {
            // Clears ob so the callback does not keep the last observer alive after the walk.
            callback.bind(null);
            MessageManager.exitSync();
        }
    }

    /**
     * The observer interface a callback was written for: the type argument of its generic
     * superclass, e.g. PlaybackListener for {@code new MessageCallback<PlaybackListener>() {}}.
     * Null when it cannot be told, in which case every observer is visited.
     */
    private static Class<?> observerType(Object callback) {
        // Starts at the runtime class, usually an anonymous subclass, and climbs until a generic
        // superclass that is a Caller type yields its argument.
        Class<?> c = callback.getClass();
        while (c != null && c != Object.class) {
            Type t = c.getGenericSuperclass();
            if (t instanceof ParameterizedType) {
                Type raw = ((ParameterizedType) t).getRawType();
                // The first parameterized Caller superclass decides. For
                // MessageCallback<List<String>> the raw List is returned; for a type variable T in
                // a generic subclass, null is returned and no filtering happens.
                if (raw instanceof Class && Caller.class.isAssignableFrom((Class<?>) raw)) {
                    Type[] args = ((ParameterizedType) t).getActualTypeArguments();
                    if (args.length == 1) {
                        Type arg = args[0];
                        if (arg instanceof Class) {
                            return (Class<?>) arg;
                        }
                        if (arg instanceof ParameterizedType
                                && ((ParameterizedType) arg).getRawType() instanceof Class) {
                            return (Class<?>) ((ParameterizedType) arg).getRawType();
                        }
                    }
                    // Stops at the first parameterized Caller superclass even when its argument
                    // gives no class.
                    return null;
                }
            }
            c = c.getSuperclass();
        }
        return null;
    }

    // ------------------------------------------------------------------ tasks

    private static Runnable wrap(final Caller task) {
        // Adapts a Caller to Handler; the task runs on whatever thread owns the handler.
        return new Runnable() {
            @Override
            public void run() {
                task.call();
            }
        };
    }

    /**
     * Queues the task on the main thread.
     */
    public static void post(Caller task) {
        // A null task is ignored; even when called from the main thread, the task runs later,
        // after the current message.
        if (task != null) {
            mainHandler.post(wrap(task));
        }
    }

    /**
     * The delay counts from now on the uptime clock, as Handler.postDelayed measures it.
     */
    public static void postDelayed(long delayMillis, Caller task) {
        if (task != null) {
            mainHandler.postDelayed(wrap(task), delayMillis);
        }
    }

    /**
     * Queues the task on the given handler's thread; a null handler means the main thread.
     */
    public static void post(Handler handler, Caller task) {
        if (task == null) {
            return;
        }
        (handler == null ? mainHandler : handler).post(wrap(task));
    }

    public static void postDelayed(Handler handler, long delayMillis, Caller task) {
        if (task == null) {
            return;
        }
        (handler == null ? mainHandler : handler).postDelayed(wrap(task), delayMillis);
    }

    public static void postTo(Handler handler, Caller task) {
        post(handler, task);
    }

    /**
     * A null ThreadMessageHandler falls back to the main thread, as a null Handler does.
     */
    public static void postTo(ThreadMessageHandler handler, Caller task) {
        post(handler == null ? null : handler.getHandler(), task);
    }

    public static void asyncRun(Caller task) {
        post(task);
    }

    public static void asyncRun(Handler handler, Caller task) {
        post(handler, task);
    }

    public static void runAsync(Handler handler, Caller task) {
        post(handler, task);
    }

    public static void runCaller(Handler handler, Caller task) {
        post(handler, task);
    }

    public static void runDelayed(long delayMillis, Caller task) {
        postDelayed(delayMillis, task);
    }

    /**
     * Runs now when already on the main thread, else queues it there.
     */
    public static void runOnMainThread(Caller task) {
        if (task == null) {
            return;
        }
        // Unlike post, on the main thread the task runs before this returns, ahead of work already
        // queued.
        if (isMainThread()) {
            task.call();
        } else {
            post(task);
        }
    }

    public static void runTask(Caller task) {
        runOnMainThread(task);
    }

    /**
     * Runs the task on the main thread and returns when it has finished. On the main thread it runs
     * at once; from another thread the caller waits (at most the given time, 0 meaning no limit).
     */
    public static void syncRun(final Caller task, long timeoutMillis) {
        if (task == null) {
            return;
        }
        if (isMainThread()) {
            task.call();
            return;
        }
        // done is read and written only under lock, so the waiting thread cannot miss a notifyAll
        // that comes before its wait.
        final Object lock = new Object();
        final boolean[] done = {false};
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    task.call();
                } finally {
                    synchronized (lock) {
                        done[0] = true;
                        lock.notifyAll();
                    }
                }
            }
        });
        // 0 means wait without limit. A timeout of 500 at uptime 10000 gives end 10500, and each
        // wake-up recomputes the time left.
        long end = timeoutMillis > 0 ? SystemClock.uptimeMillis() + timeoutMillis : 0;
        synchronized (lock) {
            while (!done[0]) {
                try {
                    if (end == 0) {
                        lock.wait();
                    } else {
                        long left = end - SystemClock.uptimeMillis();
                        // On timeout the method returns, but the task stays queued and may still
                        // run later.
                        if (left <= 0) {
                            Log.w(TAG, "syncRun timed out");
                            return;
                        }
                        lock.wait(left);
                    }
                } catch (InterruptedException e) {
                    // Restores the interrupt flag for the caller; the posted task stays queued.
                    Thread.currentThread().interrupt();
                    return;
                }
            }
        }
    }

    public static void syncRun(Caller task) {
        syncRun(task, 0);
    }

    /**
     * Drops every queued task and notification and every attached observer. The center keeps
     * working: what is posted afterwards runs as usual.
     */
    public static void quit() {
        // null removes every callback and message of the main handler, including ones other code
        // posted through getMainHandler.
        mainHandler.removeCallbacksAndMessages(null);
        synchronized (observers) {
            // Only the map entries go; a notification already walking keeps its own list reference
            // and finishes over it.
            observers.clear();
        }
    }
}
