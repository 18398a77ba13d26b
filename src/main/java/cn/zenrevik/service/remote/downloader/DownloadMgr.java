/*
 * Runs queued downloads through one DownloadCore per DownGroup, one task at a time per group. Each
 * manager keeps a lazily created queue per DownType, indexed by ordinal. Each scheduling pass
 * serves the head of the highest-ordinal non-empty queue, stopping whatever the core runs first.
 * Queue changes, scheduling, cancellation and clearing are posted to the thread of the handler
 * passed to init, which must be called before any manager is used. The add methods return the new
 * task id straight away, before the task is queued; when the core reports a finished task, it is
 * removed and the next pass scheduled.
 */
package cn.zenrevik.service.remote.downloader;

import android.os.Handler;
import android.util.Log;

import cn.zenrevik.player.bean.Music;
import cn.zenrevik.player.bean.Sign;
import cn.zenrevik.player.messagemgr.MsgMgr;
import cn.zenrevik.player.messagemgr.ThreadMessageHandler;
import cn.zenrevik.service.DownloadProxy.DownGroup;
import cn.zenrevik.service.DownloadProxy.DownType;
import cn.zenrevik.service.Quality;
import cn.zenrevik.service.remote.downloader.antistealing.AntiStealing;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.concurrent.atomic.AtomicInteger;

public final class DownloadMgr
implements DownloadCore.OnTaskFinishedListener
{
    /**
     * One slot per DownGroup, indexed by ordinal and filled by getInstance on the handler thread.
     */
    private static DownloadMgr[] instances = new DownloadMgr[DownGroup.values().length];
    /**
     * Shared by all managers, so ids are unique across groups. addAndGet makes the first id 1002.
     */
    private static AtomicInteger taskIdGenerator = new AtomicInteger(1001);
    private static ThreadMessageHandler messageHandler;
    private DownloadCore core;
    /**
     * One slot per DownType ordinal, null until getTaskQueue first needs it. Scheduling walks it
     * from the last index down, so later enum constants take priority.
     */
    private ArrayList<LinkedList<DownloadTask>> taskQueues;
    private String tag;
    
    /**
     * Must run before getInstance or any static task operation, because all of them post to this
     * handler. The cache and anti-stealing helpers get the same handler, but only once the posted
     * runner executes.
     */
    public static void init(final ThreadMessageHandler handler)
    {
        messageHandler = handler;
        MsgMgr.asyncRun(messageHandler.getHandler(), new MsgMgr.Runner()
        {
            @Override
            public void call()
            {
                DownCacheMgr.setMessageHandler(handler);
                AntiStealing.setMessageHandler(handler);
            }
        });
    }
    
    /**
     * Gives the core this manager as its finish listener. taskQueues is filled with one null per
     * DownType, since ArrayList(n) only reserves capacity and set() needs existing slots.
     */
    private DownloadMgr(DownGroup group)
    {
        this.tag = (group + "DownloadMgr");
        this.core = new DownloadCore(messageHandler, this, group.toString());
        int i = DownType.values().length;
        this.taskQueues = new ArrayList(i);
        while (i-- > 0)
            this.taskQueues.add(null);
    }
    
    /**
     * Creation is posted to the handler thread, while the slot is read as this method returns, so
     * the value returned is whatever the slot holds at that moment.
     */
    public static DownloadMgr getInstance(final DownGroup group)
    {
        final int i = group.ordinal();
        if (instances[i] == null)
            MsgMgr.asyncRun(messageHandler.getHandler(), new MsgMgr.Runner()
            {
                @Override
                public void call()
                {
                    DownloadMgr.instances[i] = new DownloadMgr(group);
                }
            });
        return instances[i];
    }
    
    /**
     * Queues a music download at the tail of its type's queue. The id is stored in the task's
     * retryCount field, which cancelTask and getCurrentTaskId match against, and it is returned
     * before the posted add has run.
     */
    public int addMusicTask(Music music, boolean p2p, DownType downType, Quality quality, AIDLDownloadDelegate delegate, Handler handler)
    {
        DownloadTask task = new DownloadTask();
        task.retryCount = nextTaskId();
        task.p2p = p2p;
        task.downType = downType;
        task.quality = quality;
        task.delegate = delegate;
        task.music = music;
        task.handler = handler;
        Log.i(this.tag, "addTask:" + music.getName() + " id:" + task.retryCount);
        enqueue(task);
        return task.retryCount;
    }
    
    /**
     * Same as addMusicTask, but the task becomes the head of its type's queue. The next pass
     * starts it when no higher-ordinal queue has work.
     */
    public int addMusicTaskFirst(Music music, boolean p2p, DownType downType, Quality quality, AIDLDownloadDelegate delegate, Handler handler)
    {
        DownloadTask task = new DownloadTask();
        task.retryCount = nextTaskId();
        task.p2p = p2p;
        task.downType = downType;
        task.quality = quality;
        task.delegate = delegate;
        task.music = music;
        task.handler = handler;
        Log.i(this.tag, "addTask:" + music.getName() + " id:" + task.retryCount);
        enqueueFirst(task);
        return task.retryCount;
    }
    
    /**
     * The int type is an index into DownType.values(); a value outside the enum throws here, on
     * the calling thread. No Music is attached, only the save path and a Sign built from the two
     * numbers.
     */
    public int addSignedTask(long s1, long s2, String filePath, int downType, AIDLDownloadDelegate delegate, Handler handler)
    {
        DownloadTask task = new DownloadTask();
        task.retryCount = nextTaskId();
        task.downType = DownType.values()[downType];
        task.delegate = delegate;
        task.savePath = filePath;
        task.sign = new Sign(s1, s2);
        task.handler = handler;
        enqueue(task);
        return task.retryCount;
    }
    
    /**
     * Queues a plain URL-to-file download in the FILE queue.
     */
    public int addFileTask(String url, String filePath, DownType downType, AIDLDownloadDelegate delegate, Handler handler)
    {
        DownloadTask task = new DownloadTask();
        task.retryCount = nextTaskId();
        task.downType = DownType.FILE;
        task.delegate = delegate;
        task.url = url;
        task.savePath = filePath;
        task.handler = handler;
        Log.i(this.tag, "addTask:" + url);
        enqueue(task);
        return task.retryCount;
    }
    
    /**
     * Searches every manager's queues on the handler thread and removes the first task with this
     * id. Only when that task has isFinished set is the core stopped, with removeFile passed on,
     * and the next pass scheduled after 10 ms; otherwise the task is only dropped from its queue.
     * Returning right after remove stops the for-each before it touches the modified list.
     */
    public static void cancelTask(final int taskId, final boolean removeFile)
    {
        MsgMgr.asyncRun(messageHandler.getHandler(), new MsgMgr.Runner()
        {
            @Override
            public void call()
            {
                DownloadMgr[] managers = DownloadMgr.instances;
                int count = managers.length;
                for (int index = 0; index < count; ++index)
                {
                    DownloadMgr dm = managers[index];
                    if (dm == null)
                        continue;
                    for (LinkedList<DownloadTask> list : dm.taskQueues)
                    {
                        if (list == null)
                            continue;
                        for (DownloadTask task : list)
                        {
                            if (task.retryCount != taskId)
                                continue;
                            if (task.isFinished)
                            {
                                dm.core.stop(removeFile);
                                dm.scheduleNext(10);
                            }
                            list.remove(task);
                            return;
                        }
                    }
                }
            }
        });
    }
    
    /**
     * Reads the core's current task on the calling thread without posting, and returns -1 when no
     * task is loaded.
     */
    public int getCurrentTaskId() {
        if ((this.core != null) && (this.core.task != null)) {
            return this.core.task.retryCount;
        }
        return -1;
    }
    
    /**
     * On the handler thread, stops every manager's core with true passed to stop and empties every
     * queue; the lists stay allocated.
     */
    public static void clearAllTasks()
    {
        MsgMgr.asyncRun(messageHandler.getHandler(), new MsgMgr.Runner()
        {
            @Override
            public void call()
            {
                DownloadMgr[] managers = DownloadMgr.instances;
                int count = managers.length;
                for (int index = 0; index < count; ++index)
                {
                    DownloadMgr dm = managers[index];
                    if (dm == null)
                        continue;
                    dm.core.stop(true);
                    for (int i = dm.taskQueues.size() - 1; i >= 0; --i)
                    {
                        LinkedList<DownloadTask> list = (LinkedList)dm.taskQueues.get(i);
                        if (list == null)
                            continue;
                        list.clear();
                    }
                }
            }
        });
    }
    
    /**
     * Keeps only playback work. Other groups' cores are stopped outright, and the MUSIC group's
     * core only when it is not running PLAY, PREFETCH or RADIO. In every manager, all queues
     * except those three types are cleared. stop gets false here, where clearAllTasks passes true.
     */
    public static void clearNonPlayTasks()
    {
        MsgMgr.asyncRun(messageHandler.getHandler(), new MsgMgr.Runner()
        {
            @Override
            public void call()
            {
                DownloadMgr[] managers = DownloadMgr.instances;
                int count = managers.length;
                for (int index = 0; index < count; ++index)
                {
                    DownloadMgr dm = managers[index];
                    if (dm == null)
                        continue;
                    if (dm != DownloadMgr.instances[DownGroup.MUSIC.ordinal()])
                    {
                        dm.core.stop(false);
                    }
                    else
                    {
                        DownType downType = dm.core.getCurrentDownType();
                        if ((downType != DownType.PLAY) && (downType != DownType.PREFETCH) && (downType != DownType.RADIO))
                            dm.core.stop(false);
                    }
                    for (int i = dm.taskQueues.size() - 1; i >= 0; --i)
                    {
                        if ((i == DownType.PLAY.ordinal()) || (i == DownType.PREFETCH.ordinal()) || (i == DownType.RADIO.ordinal()))
                            continue;
                        LinkedList<DownloadTask> list = (LinkedList)dm.taskQueues.get(i);
                        if (list == null)
                            continue;
                        list.clear();
                    }
                }
            }
        });
    }
    
    private int nextTaskId()
    {
        return taskIdGenerator.addAndGet(1);
    }
    
    /**
     * The add and the scheduling pass are both posted to the handler, the add first, so on a
     * handler that runs posts in order the pass already sees the task.
     */
    private void enqueueFirst(final DownloadTask task)
    {
        MsgMgr.asyncRun(messageHandler.getHandler(), new MsgMgr.Runner()
        {
            @Override
            public void call()
            {
                DownloadMgr.this.getTaskQueue(task.downType).addFirst(task);
            }
        });
        scheduleNext(0);
    }
    
    private void enqueue(final DownloadTask task)
    {
        MsgMgr.asyncRun(messageHandler.getHandler(), new MsgMgr.Runner()
        {
            @Override
            public void call()
            {
                DownloadMgr.this.getTaskQueue(task.downType).add(task);
            }
        });
        scheduleNext(0);
    }
    
    /**
     * Posts a pass, delayed by time milliseconds, that looks at the head of the highest-ordinal
     * non-empty queue. A head not marked finished is started after stopping the core with true,
     * even if it is the task already running. A finished head makes the pass return without
     * looking at lower queues, and it stays there until onTaskFinished or cancelTask removes it.
     */
    private void scheduleNext(int time)
    {
        Log.i(this.tag, "schedule in");
        MsgMgr.asyncRunDelayed(messageHandler.getHandler(), time, new MsgMgr.Runner()
        {
            @Override
            public void call()
            {
                Log.i(DownloadMgr.this.tag, "do schedule");
                for (int i = DownloadMgr.this.taskQueues.size() - 1; i >= 0; --i)
                {
                    LinkedList<DownloadTask> list = (LinkedList)DownloadMgr.this.taskQueues.get(i);
                    if ((list == null) || (list.size() <= 0))
                        continue;
                    DownloadTask task = list.getFirst();
                    if (!task.isFinished)
                    {
                        DownloadMgr.this.core.stop(true);
                        DownloadMgr.this.core.start(task);
                    }
                    return;
                }
                Log.i(DownloadMgr.this.tag, "no more task");
            }
        });
    }
    
    /**
     * Called by the core when a task ends: the task is removed from the queue of its own type and
     * another pass is scheduled at once.
     */
    @Override
    public void onTaskFinished(DownloadTask task)
    {
        Log.i(this.tag, "onTaskFinished");
        ((LinkedList)this.taskQueues.get(task.downType.ordinal())).remove(task);
        scheduleNext(0);
    }
    
    /**
     * Returns the queue for this type, creating and storing it on first use; only the runners
     * posted by enqueue and enqueueFirst call it.
     */
    private LinkedList<DownloadTask> getTaskQueue(DownType downType)
    {
        int i = downType.ordinal();
        LinkedList<DownloadTask> list = (LinkedList)this.taskQueues.get(i);
        if (list == null)
        {
            list = new LinkedList();
            this.taskQueues.set(i, list);
        }
        return list;
    }
}
