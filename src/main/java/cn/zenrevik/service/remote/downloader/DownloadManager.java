/*
 * Runs the player service's downloads per group. Adders on any thread create a task with a fresh
 * id, append it to its type's queue under the manager's monitor, and post schedule to the download
 * thread. schedule starts the head of the highest non-empty queue on the group's DownloadCore,
 * which is created on first use. When the core ends a task it calls onTaskStop, which drops the
 * task and posts another schedule, so each group drains one task at a time. The static operations
 * walk a snapshot of the created managers on the download thread, and disabledGroups gates
 * schedule per group.
 */
package cn.zenrevik.service.remote.downloader;

import android.os.Handler;
import android.util.Log;

import cn.zenrevik.player.bean.Music;
import cn.zenrevik.player.messagemgr.MessageCenter;
import cn.zenrevik.player.messagemgr.ThreadMessageHandler;
import cn.zenrevik.service.DownloadProxy.DownGroup;
import cn.zenrevik.service.DownloadProxy.DownType;
import cn.zenrevik.service.Quality;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 下载管理: the player service's download queues, one downloader per DownGroup, each running one
 * task at a time on its DownloadCore. A group keeps a queue per DownType; the head of the queue
 * with the highest DownType ordinal runs, so a PLAY download (the song being played) goes ahead of
 * a PREFETCH, which goes ahead of a SONG download, and a preempted task starts again (resuming its
 * part file) once the higher ones are done.
 * <p>
 * Every queue change and every core call runs on the download thread given to {@link #init};
 * the public methods only post there and return at once. Task ids are unique across the groups.
 * The callbacks (DownloadDelegate2) run on the handler given with the task, or the app's main
 * handler.
 */
public final class DownloadManager implements DownloadCore.TaskListener {
    private static final String TAG = "DownloadManager";

    /**
     * One slot per DownGroup ordinal, filled on the first getDownloader for that group. A slot
     * stays null for a group nobody has asked for, and the static operations skip it.
     */
    private static final DownloadManager[] downloaders = new DownloadManager[DownGroup.values().length];
    /**
     * Indexed by DownGroup ordinal and all false at start. It is written and read only inside
     * posted tasks, so only on the download thread.
     */
    private static final boolean[] disabledGroups = new boolean[DownGroup.values().length];
    /**
     * Shared by all groups. The first task gets 1001 and the next 1002, so one id names one task
     * across every group and removeTask can search them all.
     */
    private static final AtomicInteger taskIds = new AtomicInteger(1000);
    /**
     * Null until init, and every post made before init is dropped.
     */
    private static ThreadMessageHandler messageHandler;

    private final DownGroup group;
    /**
     * Index i holds the tasks of DownType.values()[i], a mapping schedule and onLocalServiceLost
     * rely on. Guarded by this manager's monitor.
     */
    private final List<LinkedList<DownloadTask>> queues;
    /**
     * Created by the first schedule that finds work and kept for the group's lifetime. It is
     * touched only on the download thread.
     */
    private DownloadCore core;

    private DownloadManager(DownGroup group) {
        this.group = group;
        int count = DownType.values().length;
        this.queues = new ArrayList<LinkedList<DownloadTask>>(count);
        for (int i = 0; i < count; i++) {
            this.queues.add(new LinkedList<DownloadTask>());
        }
    }

    /**
     * Called once by RemoteService with the download thread; the cache helpers post their file
     * work there too.
     */
    public static synchronized void init(ThreadMessageHandler handler) {
        messageHandler = handler;
        DownloadCache.setMessageSource(handler);
        DownCacheMgr.setMessageHandler(handler);
    }

    /**
     * The downloader of a group.
     */
    public static synchronized DownloadManager getDownloader(DownGroup group) {
        // Created lazily under the class lock, so two threads asking for the same group get the
        // same instance.
        DownloadManager dm = downloaders[group.ordinal()];
        if (dm == null) {
            dm = new DownloadManager(group);
            downloaders[group.ordinal()] = dm;
        }
        return dm;
    }

    public static DownloadManager getInstance(DownGroup group) {
        return getDownloader(group);
    }

    // ---- adding tasks (any thread); each returns the task id

    /**
     * Downloads music at quality for downType. The flag is kept on the task as DownloadMgr keeps
     * it (task.p2p); the core does not read it.
     */
    public int startDownload(Music music, boolean flag, DownType downType, Quality quality,
                             DownloadDelegate2 delegate, Handler handler) {
        DownloadTask task = newTask(downType, delegate, handler);
        task.music = music;
        task.quality = quality;
        task.p2p = flag;
        Log.i(TAG, group + " add " + downType + ":" + (music == null ? "" : music.getName()) + " id:" + task.priority);
        // The id is returned as soon as the task is queued; the download itself starts later on
        // the download thread.
        enqueue(task);
        return task.priority;
    }

    /**
     * The same download, for a song known by its rid.
     */
    public int startDownloadByRid(Music music, boolean flag, DownType downType, Quality quality,
                                  DownloadDelegate2 delegate, Handler handler) {
        return startDownload(music, flag, downType, quality, delegate, handler);
    }

    /**
     * The play module's form: a DownloadDelegate is the DownloadDelegate2 binder of this process.
     */
    public int addTask(Music music, boolean cancelable, DownType downType, Quality quality, DownloadDelegate2 delegate,
                       Handler handler) {
        return startDownload(music, cancelable, downType, quality, delegate, handler);
    }

    /**
     * Downloads the file at path (a url) for a CD or burn chunk. The core fetches whole files and
     * resumes from what its part file holds, so the range is not sent.
     */
    public int downloadChunk(long startPos, long endPos, String path, int downType, DownloadDelegate2 delegate,
                             Handler handler) {
        DownType[] types = DownType.values();
        // Out-of-range type numbers fall back to FILE. Both -1 and any value at or past the number
        // of DownTypes queue a FILE task. startPos and endPos are not stored on the task.
        DownloadTask task = newTask(downType >= 0 && downType < types.length ? types[downType] : DownType.FILE,
                delegate, handler);
        task.path = path;
        task.url = path;
        enqueue(task);
        return task.priority;
    }

    /**
     * Downloads url to a file named after targetId.
     */
    public int downloadByUrl(String targetId, String url, DownType downType, DownloadDelegate2 delegate,
                             Handler handler) {
        DownloadTask task = newTask(downType, delegate, handler);
        task.path = url;
        task.url = url;
        task.format = targetId;
        enqueue(task);
        return task.priority;
    }

    /**
     * Tasks queued or running in this group.
     */
    public synchronized int getTaskCount() {
        // The count includes a running task, because schedule starts the head without taking it
        // out of its queue; only onTaskStop or remove take it out.
        int count = 0;
        for (LinkedList<DownloadTask> queue : queues) {
            count += queue.size();
        }
        return count;
    }

    // ---- whole-service operations

    /**
     * Cancels task taskId wherever it is queued; a running one is stopped first, and with
     * removeFile its part file is deleted.
     */
    public static void removeTask(final int taskId, final boolean removeFile) {
        post(new MessageCenter.MessageTask() {
            @Override
            public void call() {
                // The first group that holds the id ends the search, since ids are unique across
                // groups.
                for (DownloadManager dm : snapshot()) {
                    if (dm.remove(taskId, removeFile)) {
                        return;
                    }
                }
            }
        });
    }

    /**
     * Pauses (false) or resumes (true) the queue of a group, given as its DownGroup ordinal: a
     * paused group stops its running task and starts nothing until it is enabled again.
     */
    public static void setGroupEnabled(final int group, final boolean enabled) {
        // Checked on the calling thread, so a bad ordinal is refused before anything is posted.
        if (group < 0 || group >= disabledGroups.length) {
            Log.w(TAG, "setGroupEnabled: no group " + group);
            return;
        }
        post(new MessageCenter.MessageTask() {
            @Override
            public void call() {
                // Stored even when the group has no manager yet, so a manager created later starts
                // under this setting.
                disabledGroups[group] = !enabled;
                DownloadManager dm = downloaders[group];
                if (dm == null) {
                    return;
                }
                if (enabled) {
                    // Re-enabling reschedules, which starts the head of the highest non-empty
                    // queue if there is one.
                    dm.schedule();
                } else if (dm.core != null) {
                    // Disabling stops only the running task. Queued tasks wait, because schedule
                    // returns early while the flag is set.
                    dm.core.stopTask(false);
                }
            }
        });
    }

    /**
     * Stops every running task and empties every queue.
     */
    public static void cancelAll() {
        post(new MessageCenter.MessageTask() {
            @Override
            public void call() {
                for (DownloadManager dm : snapshot()) {
                    // The core is stopped and the queues are cleared inside one posted task, so no
                    // schedule on this thread can run between the two steps.
                    if (dm.core != null) {
                        dm.core.stopTask(false);
                    }
                    synchronized (dm) {
                        for (LinkedList<DownloadTask> queue : dm.queues) {
                            queue.clear();
                        }
                    }
                }
            }
        });
    }

    /**
     * The app side went away: its callbacks can no longer be reached, so the tasks it asked for
     * (all but the player's own PLAY, PREFETCH and RADIO downloads) are dropped.
     */
    public static void onLocalServiceLost() {
        post(new MessageCenter.MessageTask() {
            @Override
            public void call() {
                for (DownloadManager dm : snapshot()) {
                    // A group with no core yet has nothing to stop, and MIN stands in for that
                    // case.
                    DownType running = dm.core == null ? DownType.MIN : dm.core.getDownType();
                    if (running != DownType.MIN && !isPlayerType(running)) {
                        dm.core.stopTask(false);
                    }
                    synchronized (dm) {
                        for (int i = 0; i < dm.queues.size(); i++) {
                            // Relies on queue i holding DownType i. The PLAY, PREFETCH and RADIO
                            // queues are kept.
                            if (!isPlayerType(DownType.values()[i])) {
                                dm.queues.get(i).clear();
                            }
                        }
                    }
                    // Rescheduled at once so a surviving player task starts without waiting for a
                    // callback from the core.
                    dm.schedule();
                }
            }
        });
    }

    // ---- DownloadCore.TaskListener

    @Override
    public void onTaskStop(DownloadTask task) {
        synchronized (this) {
            // Removed under the lock on whatever thread the core calls from, so getTaskCount and
            // the next schedule no longer see it.
            queues.get(task.downType.ordinal()).remove(task);
        }
        // Scheduled after the core has reset itself (autoStop calls back before its reset).
        post(new MessageCenter.MessageTask() {
            @Override
            public void call() {
                schedule();
            }
        });
    }

    // ---- internals

    private static boolean isPlayerType(DownType type) {
        return type == DownType.PLAY || type == DownType.PREFETCH || type == DownType.RADIO;
    }

    private static DownloadTask newTask(DownType downType, DownloadDelegate2 delegate, Handler handler) {
        DownloadTask task = new DownloadTask();
        // priority holds the task id. remove matches on it, and every adder returns it.
        task.priority = taskIds.incrementAndGet();
        task.retryCount = task.priority;
        // A null type becomes FILE, so every task has a queue to go into.
        task.downType = downType == null ? DownType.FILE : downType;
        task.strategy = delegate;
        task.handler = handler;
        task.startTime = System.currentTimeMillis();
        return task;
    }

    private void enqueue(final DownloadTask task) {
        synchronized (this) {
            // Appended at the tail, so tasks of one type run first-in, first-out.
            queues.get(task.downType.ordinal()).add(task);
        }
        // Posted rather than run here, because core is only touched on the download thread.
        post(new MessageCenter.MessageTask() {
            @Override
            public void call() {
                schedule();
            }
        });
    }

    /**
     * On the download thread: runs the head of the highest non-empty queue unless it already runs.
     */
    private void schedule() {
        // A disabled group keeps its queues but starts nothing.
        if (disabledGroups[group.ordinal()]) {
            return;
        }
        DownloadTask next = null;
        synchronized (this) {
            // Walks from the last queue down. With PLAY above SONG in ordinal order, if a SONG
            // task is running while a PLAY task is queued, next becomes the PLAY head.
            for (int i = queues.size() - 1; i >= 0 && next == null; i--) {
                if (!queues.get(i).isEmpty()) {
                    next = queues.get(i).getFirst();
                }
            }
        }
        if (next == null) {
            return;
        }
        if (core == null) {
            core = new DownloadCore(messageHandler, this, group.toString());
        }
        // Already running the chosen task, for example when a lower task was just enqueued, so it
        // is left alone.
        if (core.task == next) {
            return;
        }
        if (core.task != null) {
            // A higher task preempts the running one, which stays queued and resumes later.
            core.stopTask(false);
        }
        // Reached with a free core or after the preempting stop, so the core only ever holds one
        // task.
        core.startTask(next);
    }

    /**
     * On the download thread: drops task taskId from this group; true if it was here.
     */
    private boolean remove(int taskId, boolean removeFile) {
        DownloadTask found = null;
        synchronized (this) {
            for (LinkedList<DownloadTask> queue : queues) {
                Iterator<DownloadTask> it = queue.iterator();
                while (it.hasNext()) {
                    DownloadTask task = it.next();
                    // Matched on priority, which holds the task id.
                    if (task.priority == taskId) {
                        it.remove();
                        found = task;
                        break;
                    }
                }
                if (found != null) {
                    break;
                }
            }
        }
        if (found == null) {
            return false;
        }
        // Only a running task is stopped and rescheduled. A queued task is just dropped, and
        // removeFile has no effect on it.
        if (core != null && core.task == found) {
            core.stopTask(false);
            // The cache file is removed only when sig is set and DownloadCache recognises it as a
            // .dat part file.
            if (removeFile && found.sig != null && DownloadCache.isDatFile(found.sig)) {
                DownloadCache.removeCacheFileAsync(found.sig);
            }
            schedule();
        }
        return true;
    }

    private static synchronized List<DownloadManager> snapshot() {
        // Copied under the class lock, so callers loop over a stable list without holding that
        // lock while they work on each manager.
        List<DownloadManager> list = new ArrayList<DownloadManager>();
        for (DownloadManager dm : downloaders) {
            if (dm != null) {
                list.add(dm);
            }
        }
        return list;
    }

    private static void post(MessageCenter.MessageTask task) {
        // Drops the message with a warning. A task enqueued before init stays in its queue and
        // starts on the first schedule after init.
        if (messageHandler == null) {
            Log.w(TAG, "not initialised");
            return;
        }
        MessageCenter.post(messageHandler.getHandler(), task);
    }
}
