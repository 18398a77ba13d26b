/*
 * Keeps the song download queue: unfinished downloads as DownloadTask objects in taskList,
 * completed songs in finishedMusic, and rows stamped with another owner value in otherUserMusic.
 * init registers an app foreground/background observer and loads all three lists from the GreenDao
 * table on KwThreadPool, handing the result over inside MsgMgr.syncRun. Downloads run one at a
 * time: startNextTask starts the first Waiting task that fits in free space through the download
 * proxy and records it in currentTask. The proxy callbacks, re-posted via MsgMgr.asyncRun and
 * matched by taskId, advance that task and then start the next one. Every change is announced to
 * IDownloadMgrObserver listeners, and database writes go through persistMusic on the pool with
 * action codes 1 add, 2 delete and 3 update.
 */
package cn.zenrevik.player.modulemgr.download;

import android.text.TextUtils;
import android.util.Log;

import cn.zenrevik.player.PlayerApp;
import cn.zenrevik.player.bean.Music;
import cn.zenrevik.player.config.ConfigManager;
import cn.zenrevik.player.database.GreenDaoManager;
import cn.zenrevik.player.database.entity.DownloadEntity;
import cn.zenrevik.player.database.entity.EntityConvert;
import cn.zenrevik.player.messagemgr.MsgID;
import cn.zenrevik.player.messagemgr.MsgMgr;
import cn.zenrevik.player.observers.AppObserver;
import cn.zenrevik.player.observers.IDownloadMgrObserver;
import cn.zenrevik.player.util.KwFileUtils;
import cn.zenrevik.player.util.KwThreadPool;
import cn.zenrevik.service.DownloadDelegate;
import cn.zenrevik.service.DownloadProxy;
import cn.zenrevik.service.Quality;
import cn.zenrevik.service.ServiceMgr;

import com.blankj.utilcode.util.ObjectUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Properties;

public class DownloadMgrImpl implements IDownloadMgr {
    private long userId = 0;

    /**
     * Queue order is priority order, because startNextTask scans from the front and starts the
     * first Waiting task that fits.
     */
    private ArrayList<DownloadTask> taskList = new ArrayList<>();
    /**
     * Newest first: completions are inserted at index 0, and trimFinishedMusic caps the list at 30
     * entries.
     */
    private ArrayList<Music> finishedMusic = new ArrayList<>();
    /**
     * Filled only by loadFromDatabase, from rows whose userid differs from the current
     * getStartTime value.
     */
    private ArrayList<Music> otherUserMusic = new ArrayList<>();

    /**
     * Raised in startNextTask and lowered by cancelDownload and onDownloadFinish. startNextTask
     * does nothing while it is 1 or more, so at most one download runs.
     */
    private int runningCount = 0; //当前正在下载的任务数量

    private AppObserver appObserver = new AppObserver() {
        @Override
        public void onAppStateChanged(boolean isBackground, boolean isNewForeground) {
            // Going to the background pauses every task with pauseFlag 1. Coming back calls
            // startAllTasks(false), which re-queues only failed tasks and tasks with that flag, so
            // tasks the user paused stay paused.
            if (!isNewForeground) {
                //转后台，暂停当前任务
                pauseAllTasks(true);
            } else if (isNewForeground) {
                //转前台，继续开始本次退出软件中暂停的任务
                startAllTasks(false);
            }
        }
    };

    /**
     * Runs on a pool thread. A row counts as finished only when downSize is above 0 and equals
     * fileSize: 5000000 of 5000000 is finished, while 0 of 0 stays unfinished. Rows with userid 0
     * are skipped. An empty table returns before syncRun, so no list-changed notice is sent. On an
     * exception, whatever was collected so far is still published.
     */
    private void loadFromDatabase() {

        ArrayList<Music> dbFinishedList = new ArrayList<>();
        ArrayList<Music> unfinishedList = new ArrayList<>();
        ArrayList<Music> otherList = new ArrayList<>();
        try {
            List<DownloadEntity> list = GreenDaoManager.getDownloadDao().queryBuilder()
                    .build()
                    .list();

            if (ObjectUtils.isEmpty(list)) {
                return;
            }

            // createTask stamps this same getStartTime value on each song, so rows written in this
            // run match it on the next load.
            long currentUSerId = PlayerApp.getInstance().getStartTime();
            for (DownloadEntity entity : list) {
                if (entity.getUserid() == 0) {
                    continue;
                }

                if (entity.getUserid() == currentUSerId) {
                    if (entity.getDownSize() > 0 && entity.getFileSize() == entity.getDownSize()) {
                        dbFinishedList.add(EntityConvert.toMusic(entity));
                    } else {
                        unfinishedList.add(EntityConvert.toMusic(entity));
                    }
                } else {
                    otherList.add(EntityConvert.toMusic(entity));
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Sort type comes from config and defaults to 1, newest creation time first.
        sortMusic(dbFinishedList, ConfigManager.getInt("download", "local_sort_type", 1));

        // The field swaps run inside MsgMgr.syncRun rather than directly on the pool thread that
        // did the query.
        MsgMgr.syncRun(new MsgMgr.Runner() {
            @Override
            public void call() {

                finishedMusic = dbFinishedList;
                otherUserMusic = otherList;
                taskList.clear();

                for (Music music : unfinishedList) {
                    // Restored tasks get Q_AUTO and Paused with pauseFlag 0, so
                    // startAllTasks(false) does not resume them. Only startAllTasks(true) or a
                    // per-task start does.
                    DownloadTask task = createTask(music, Quality.Q_AUTO, DownloadState.Paused);
                    taskList.add(task);
                }

                // Only a list-changed notice is sent; nothing is written back, because these rows
                // came from the database.
                notifyAndPersist(false, new ArrayList<>(), 0);
            }
        });
    }

    /**
     * The synchronized lock covers only submitting the job, not the load itself.
     */
    private synchronized void loadInBackground() {
        KwThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                loadFromDatabase();
            }
        });
    }

    /**
     * 在子线程中更新数据库，新增时会给music设置storageId
     *
     * @param action    1:add 2:delete 3:update
     */
    private synchronized void persistMusic(List<Music> musicList, int action) {
        // A null or empty list submits nothing. Otherwise the write happens later on the pool, so
        // callers return before it finishes.
        if (ObjectUtils.isEmpty(musicList)) {
            return;
        }

        KwThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    switch (action) {
                        case 1:
                            for (Music music : musicList) {
                                // The row id returned by insert becomes the song's storageId,
                                // which findTaskByStorageId and later updates and deletes rely on.
                                // It is set on the pool thread after the caller has moved on.
                                long storageid = GreenDaoManager.getDownloadDao().insert(EntityConvert.toDownloadEntity(music));
                                music.setStorageId(storageid);
                            }
                            break;
                        case 2:
                            GreenDaoManager.getDownloadDao()
                                    .deleteInTx(EntityConvert.toDownloadEntities(musicList));
                            break;
                        case 3:
                            GreenDaoManager.getDownloadDao()
                                    .updateInTx(EntityConvert.toDownloadEntities(musicList));
                            break;
                        // Any action code other than 1, 2 or 3 is ignored.
                        default:
                            break;
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Static, so it is shared by all instances. The proxy callbacks act only when their taskId
     * equals this task's id.
     */
    private static DownloadTask currentTask; //一次只会下载一首

    /**
     * 创建任务
     */
    private DownloadTask createTask(Music music, Quality quality, DownloadState state) {
        // Progress is rebuilt from the stored sizes: 1000000 of 4000000 gives 0.25. A fileSize of
        // 0 leaves it at 0 instead of dividing by zero. The song's download quality and userid are
        // overwritten here too.
        DownloadTask downTask = new DownloadTask();
        music.setDownQuality(quality);
        downTask.state = state;
        downTask.progress = 0;
        downTask.quality = quality;
        if (music.getFileSize() != 0) {
            downTask.progress = (float) music.downSize / (float) music.getFileSize();
        }
        music.setUserid(PlayerApp.getInstance().getStartTime());
        downTask.music = music;
        return downTask;
    }

    /**
     * 开始下载后续歌曲，空间不足的等待任务会被暂停
     */
    private void startNextTask() {
        // Called after each start, finish, delete and resume to keep the one-at-a-time queue
        // moving.
        Log.d("DownloadMgrImpl", "开始下一个下载任务");
        if (runningCount >= 1) {
            return;
        }

        boolean notifyNoSpace = false;

        // Example: with 3 MB free, Waiting A needs 5 MB and Waiting B needs 2 MB. A is paused with
        // pauseFlag 1, B starts, and one no_space error is sent. Tasks after the started one are
        // not examined.
        for (DownloadTask task : taskList) {
            if (task.state != DownloadState.Waiting) {
                continue;
            }

            if (!isSpaceInsufficient(task.music.getDownloadResource().getFilesize())) {
                startDownload(task);
                runningCount++;
                break;
            }
            pauseTask(task, true);
            notifyNoSpace = true;
        }

        if (notifyNoSpace) {
            notifyError("no_space");
        }
    }

    /**
     * Failed tasks are left alone, so they keep their errorCode and startAllTasks(false) can retry
     * them. priority true sets pauseFlag 1, which marks the task as resumable by
     * startAllTasks(false).
     */
    private final void pauseTask(DownloadTask task, boolean priority) {
        if (task.state != DownloadState.Failed) {
            cancelDownload(task);
            task.state = DownloadState.Paused;
            task.pauseFlag = priority ? 1 : 0;
            notifyTaskUpdated(task);
        }
    }

    /**
     * 开始下载
     */
    private void startDownload(DownloadTask task) {
        // The caller, not this method, raises runningCount. The id from addTask is stored so
        // callbacks can be matched to this task.
        Log.d("DownloadMgrImpl", "向缓存模块发消息开始下载,当前歌曲：" + task.music.getName());
        task.taskId = ServiceMgr.getDownloadProxy().addTask(task.music, task.useCache, DownloadProxy.DownType.SONG,
                task.quality, downloadDelegate);
        currentTask = task;
        currentTask.state = DownloadState.Downloading;
        notifyTaskUpdated(currentTask);
        reportDownloadInfo();
    }


    /**
     * Reads currentTask, so it must run after currentTask is assigned. A null album or artist
     * becomes an empty string.
     */
    private void reportDownloadInfo() {
        Properties events = new Properties();
        events.setProperty("NAME", currentTask.music.getName());
        events.setProperty("ALBUM", currentTask.music.getAlbum() == null ? "" : currentTask.music.getAlbum());
        events.setProperty("ARTIST", currentTask.music.getArtist() == null ? "" : currentTask.music.getArtist());
    }

    /**
     * 取消一个下载
     */
    private void cancelDownload(DownloadTask task) {
        // Acts only on the task that is currently downloading. A Waiting or Paused task sends
        // nothing to the proxy and leaves runningCount unchanged. Clearing currentTask lets the
        // next startNextTask begin another download.
        if (currentTask != null && task.taskId == currentTask.taskId && task.state == DownloadState.Downloading) {
            Log.d("DownloadMgrImpl", "向缓存模块发消息停止缓存,当前歌曲：" + task.music.getName());
            ServiceMgr.getDownloadProxy().removeTask(task.taskId);
            runningCount--;
            currentTask = null;
        }
    }

    /**
     * 任务下载监听
     */
    private DownloadDelegate downloadDelegate = new DownloadDelegate() {

        @Override
        public final void onDownloadFinish(final int taskId, final DownloadDelegate.ErrorCode errorCode, final String path) {
            // Callbacks come from the proxy and are re-posted through MsgMgr.asyncRun. The taskId
            // check drops late callbacks for a task that was cancelled or replaced.
            MsgMgr.asyncRun(new MsgMgr.Runner() {
                @Override
                public void call() {
                    if (currentTask != null && currentTask.taskId == taskId) {
                        if (errorCode == DownloadDelegate.ErrorCode.SUCCESS) {
                            // Setting downSize equal to fileSize makes the saved row pass
                            // loadFromDatabase's finished test, provided fileSize is above 0.
                            currentTask.music.downSize = currentTask.music.getFileSize();
                            currentTask.progress = 1.0f;
                            currentTask.state = DownloadState.Finished;
                            currentTask.music.filePath = path;
                            currentTask.music.fileFormat = KwFileUtils.getFileFormat(path);
                            // Empty artist or album names get placeholder text before the song
                            // joins the finished list.
                            if (TextUtils.isEmpty(currentTask.music.getArtist())) {
                                currentTask.music.setArtist("未知歌手");
                            }
                            if (TextUtils.isEmpty(currentTask.music.getAlbum())) {
                                currentTask.music.setAlbum("未知专辑");
                            }
                            Music music = currentTask.music;
                            music.setLocalFileState(1);
                            music.setCreateDate(System.currentTimeMillis());
                            // success
                            taskList.remove(currentTask);
                            // The finished task was just removed from taskList. The song is added
                            // only if no other queued task has the same mid, and it goes at index
                            // 0 to keep newest first.
                            if (findTask(currentTask.music.getMid()) == null) {
                                finishedMusic.add(0, currentTask.music);
                            }
                            trimFinishedMusic();

                            reportMusicInfo(currentTask.music);
                        } else {
                            currentTask.state = DownloadState.Failed;
                            // Failures start at code 1. The listed proxy errors map to specific
                            // codes, so an unlisted error stays 1; NO_NET, for example, becomes
                            // 10.
                            currentTask.errorCode = 1;                //下载失败
                            if (errorCode == DownloadDelegate.ErrorCode.NO_AUTH_COST_NOT_ENOUGH_UPGRADE_VIP
                                    || errorCode == DownloadDelegate.ErrorCode.NO_AUTH_NEED_RENEW_VIP_NEXT
                                    || errorCode == DownloadDelegate.ErrorCode.NO_AUTH_NEED_RENEW_VIP_OUTTIME) {
                                currentTask.errorCode = 201;          //无权限
                            } else if (errorCode == DownloadDelegate.ErrorCode.NO_NET) {
                                currentTask.errorCode = 10;           //没有网络
                            } else if (errorCode == DownloadDelegate.ErrorCode.IO_ERROR) {
                                currentTask.errorCode = 205;          //文件IO错误
                            } else if (errorCode == DownloadDelegate.ErrorCode.NO_SDCARD) {
                                currentTask.errorCode = 202;          //无SD卡
                            } else if (errorCode == DownloadDelegate.ErrorCode.NOSPACE) {
                                currentTask.errorCode = 203;          //空间不足
                            } else if (errorCode == DownloadDelegate.ErrorCode.ONLYWIFI) {
                                currentTask.errorCode = 206;          //无WIFI
                            } else if (errorCode == DownloadDelegate.ErrorCode.ANTISTEALING_FAILED) {
                                currentTask.errorCode = 204;          //验证失败(防盗)
                            } else if (errorCode == DownloadDelegate.ErrorCode.NET_ERROR) {
                                currentTask.errorCode = 8;            //网络错误
                            }
                        }

                        // Shared by success and failure. runningCount must drop before
                        // startNextTask, or its guard would block the next start. The song's row
                        // is updated with action 3.
                        runningCount--;
                        notifyTaskUpdated(currentTask);
                        persistSingleMusic(true, currentTask.music, 3);
                        startNextTask();
                    }
                }
            });
        }

        @Override
        public final void onDownloadStart(final int taskId, String info, String detail, final int fileSize, int flag, final int bitrate, DownloadDelegate.DataSrc cacheFlag) {
            MsgMgr.asyncRun(new MsgMgr.Runner() {
                @Override
                public void call() {
                    if (currentTask != null && currentTask.taskId == taskId) {
                        // The proxy's reported file size and bitrate replace the song's values,
                        // with the bitrate mapped to a Quality.
                        currentTask.music.setFileSize(fileSize);
                        currentTask.music.setDownQuality(Quality.bitrate2Quality(bitrate));
                        currentTask.state = DownloadState.Downloading;
                        notifyTaskUpdated(currentTask);
                    }
                }


            });
        }

        @Override
        public final void onDownloadProgress(final int taskId, final int totalSize, final int downSize, final float speed) {
            MsgMgr.asyncRun(new MsgMgr.Runner() {
                @Override
                public void call() {
                    if (currentTask != null && currentTask.taskId == taskId) {
                        currentTask.music.downSize = downSize;
                        currentTask.speed = speed;
                        // Example: 2000000 of 8000000 gives 0.25. A totalSize of 0 keeps the
                        // previous progress. Progress goes out through notifyTaskProgress, not the
                        // state-change notice.
                        if (totalSize != 0) {
                            currentTask.progress = (float) downSize / totalSize;
                        }
                        notifyTaskProgress(currentTask);
                    }
                }
            });
        }
    };

    /**
     * 检查本地下载歌曲数量，超过30首时删除较早的歌曲
     */
    private void trimFinishedMusic() {
        // Keeps the 30 newest by createDate. With 32 songs, the copy is sorted newest first and
        // entries 30 and 31, the two oldest, are deleted together with their files.
        if (finishedMusic.size() <= 30) {
            return;
        }

        List<Music> tempList = new ArrayList<>(finishedMusic);
        Collections.sort(tempList, new CreateTimeComparator());

        // The subList is a view of tempList, not of finishedMusic, so deleteLocalMusic can remove
        // from finishedMusic while iterating it.
        deleteLocalMusic(tempList.subList(30, finishedMusic.size()));
    }

    /**
     * 剩余空间是否小于歌曲大小
     */
    private boolean isSpaceInsufficient(int musicSize) {
        // Compares KwFileUtils.getAvailableSpace directly against the given size.
        return KwFileUtils.getAvailableSpace() < musicSize;
    }


    @Override
    public final void init() {
        // The observer is attached before the background load starts.
        MsgMgr.attach(MsgID.OBSERVER_APP, appObserver);
        loadInBackground();
    }

    @Override
    public final void release() {
        // Resets the download_add_count config value to 0 with its notify flag off, then stops
        // listening for app state changes.
        ConfigManager.setIntNotify("download", "download_add_count", 0, false);
        MsgMgr.detach(MsgID.OBSERVER_APP, appObserver);
    }

    public final boolean deleteTask(DownloadTask task) {
        Log.d("DownloadMgrImpl", "下载：deleteTask");
        // Cancelling first lowers runningCount when this task was downloading, so the
        // startNextTask below can start another.
        cancelDownload(task);

        taskList.remove(task);
        // Also asks the proxy to remove its download of the song, and the database row is deleted
        // with action 2. Always returns true.
        ServiceMgr.getDownloadProxy().removeDownload(task.music);

        persistSingleMusic(true, task.music, 2);
        startNextTask();

        return true;
    }

    public final boolean startAllTasks(boolean backGroundDown) {
        Log.d("DownloadMgrImpl", "下载：startAllTasks");
        // true: every task not downloading becomes Waiting, including user-paused and failed ones,
        // with no retry counting.
        if (backGroundDown) {
            for (DownloadTask task : taskList) {
                if (task.state != DownloadState.Downloading) {
                    task.state = DownloadState.Waiting;
                    notifyTaskUpdated(task);
                }
            }
        } else {
            // false: only tasks with fewer than 3 retries are considered. Failed tasks, and Paused
            // tasks whose pauseFlag was 1, become Waiting and spend one retry; a task that failed
            // three times stays Failed.
            for (DownloadTask task : taskList) {
                if (task.retryCount < 3) {
                    // The flag is read before it is cleared, and it is cleared on every considered
                    // task, even one that is not re-queued.
                    boolean pausedBySystem = task.pauseFlag == 1;
                    task.pauseFlag = 0;
                    if (task.state == DownloadState.Failed) {
                        task.retryCount++;
                        task.state = DownloadState.Waiting;
                        notifyTaskUpdated(task);
                    } else if (task.state == DownloadState.Paused && pausedBySystem) {
                        task.retryCount++;
                        task.state = DownloadState.Waiting;
                        notifyTaskUpdated(task);
                    }
                }
            }
        }

        startNextTask();
        return true;
    }

    /**
     * 暂停所有任务
     *
     * @param priority 为true时标记为非用户主动暂停
     */
    public final boolean pauseAllTasks(boolean priority) {
        // Every task goes through pauseTask, so Failed tasks keep their state.
        Log.d("DownloadMgrImpl", "下载：pauseAllTasks");
        for (DownloadTask task : taskList) {
            pauseTask(task, priority);
        }
        return true;
    }

    /**
     * 删除本地歌曲
     *
     * @param delItems:要删除的本地歌曲
     */
    public void deleteLocalMusic(List<Music> delItems) {
        // Each song is removed from finishedMusic and its file deleted. One list-changed notice
        // and one batched database delete with action 2 follow.
        for (Music music : delItems) {
            finishedMusic.remove(music);
            KwFileUtils.deleteFile(music.getFilePath());
        }
        notifyAndPersist(true, delItems, 2);
    }


    /**
     * 降序，按创建时间排序
     */
    class CreateTimeComparator implements Comparator {

        @Override
        public int compare(Object o1, Object o2) {
            return compareByCreateTime((Music) o1, (Music) o2);
        }

        /**
         * Newer first: createDate 2000 against 1000 returns -1, so 2000 sorts ahead.
         */
        public int compareByCreateTime(Music e1, Music e2) {
            return e1.getCreateDate() < e2.getCreateDate() ? 1 : -1;
        }
    }

    /**
     * 按名称排序
     */
    class MusicNameComparator implements Comparator {

        @Override
        public int compare(Object o1, Object o2) {
            return compareByName((Music) o1, (Music) o2);
        }

        /**
         * Uses String.compareTo, which orders names case-sensitively by UTF-16 code unit.
         */
        public int compareByName(Music e1, Music e2) {
            return e1.getName().compareTo(e2.getName());
        }
    }

    /**
     * 根据排序方式进行排序
     *
     * @param list
     * @param sortType ：1：按创建时间排序 2：按音乐名称排序
     */
    private void sortMusic(List<Music> list, int sortType) {
        // Any sortType other than 1 or 2 leaves the list in its current order.
        switch (sortType) {
            case 1:
                Collections.sort(list, new CreateTimeComparator());
                break;
            case 2:
                Collections.sort(list, new MusicNameComparator());
                break;
            default:
                break;
        }
    }

    @Override
    public void deleteTask(int storageId) {
        // Looks the task up by the song's storageId; if no queued task matches, nothing happens.
        DownloadTask delTask = findTaskByStorageId(storageId);
        if (delTask != null) {
            deleteTask(delTask);
        }
    }


    private void reportMusicInfo(Music music) {
        Properties events = new Properties();
        events.setProperty("NAME", music.getName());
        events.setProperty("ALBUM", music.getAlbum() == null ? "" : music.getAlbum());
        events.setProperty("ARTIST", music.getArtist());
    }

    /**
     * Returns the first queued task with this mid, or null.
     */
    private DownloadTask findTask(long musicId) {
        for (DownloadTask task : taskList) {
            if (task.music.getMid() == musicId) {
                return task;
            }
        }
        return null;
    }

    private DownloadTask findTaskByStorageId(long storageId) {
        for (DownloadTask task : taskList) {
            if (task.music.getStorageId() == storageId) {
                return task;
            }
        }
        return null;
    }

    /**
     * 任务状态变化通知
     *
     * @param task
     */
    private void notifyTaskUpdated(final DownloadTask task) {
        // Every task state change reaches observers through onTaskAdded.
        MsgMgr.notifyObservers(MsgID.OBSERVER_DOWNLOAD, new MsgMgr.Caller<IDownloadMgrObserver>() {
            @Override
            public void call() {
                ob.onTaskAdded(task);
            }
        });
    }

    /**
     * 任务进度通知
     *
     * @param task
     */
    private void notifyTaskProgress(final DownloadTask task) {
        // Progress updates reach observers through onTaskCompleted.
        MsgMgr.notifyObservers(MsgID.OBSERVER_DOWNLOAD, new MsgMgr.Caller<IDownloadMgrObserver>() {
            @Override
            public void call() {
                ob.onTaskCompleted(task);
            }
        });
    }

    /**
     * @param needUpdateStorage 为true时同时更新数据库
     */
    private void notifyAndPersist(boolean needUpdateStorage, List<Music> musicList, int action) {
        // Observers are always told the list changed; the database write happens only when
        // needUpdateStorage is true.
        MsgMgr.notifyObservers(MsgID.OBSERVER_DOWNLOAD, new MsgMgr.Caller<IDownloadMgrObserver>() {
            @Override
            public void call() {
                ob.onDownloadListChanged();
            }
        });
        if (needUpdateStorage) {
            persistMusic(musicList, action);
        }
    }

    private void persistSingleMusic(boolean needUpdateStorage, Music music, int action) {
        // Wraps one song in a list so it can use the batched path.
        List<Music> musics = new ArrayList<>();
        musics.add(music);
        notifyAndPersist(needUpdateStorage, musics, action);
    }

    /**
     * 下载出错通知
     *
     * @param errorInfo
     */
    private void notifyError(final String errorInfo) {
        // startNextTask sends the error text no_space here.
        MsgMgr.notifyObservers(MsgID.OBSERVER_DOWNLOAD, new MsgMgr.Caller<IDownloadMgrObserver>() {
            @Override
            public void call() {
                ob.onDownloadError(errorInfo);
            }
        });
    }

    /**
     * True when a song with this online id is among the finished downloads and its file is still
     * on the device. Main thread only, like the lists it reads.
     */
    public boolean isDownloaded(long mid) {
        // A mid of 0 or below never matches. Only the first finishedMusic entry with the mid is
        // checked for a file on disk.
        if (mid <= 0) {
            return false;
        }
        for (Music music : finishedMusic) {
            if (music.getMid() == mid) {
                return KwFileUtils.isExist(music.getFilePath());
            }
        }
        return false;
    }

    public boolean isDownloaded(Music music) {
        // A null song returns false.
        return music != null && isDownloaded(music.getMid());
    }

    /**
     * Stops a download started through the download proxy (not a task of this manager's list),
     * by the id addTask returned.
     */
    public void cancelDownload(int taskId) {
        // A negative id, such as the -1 default of DownloadTask.taskId, is ignored. runningCount
        // and currentTask are not touched.
        if (taskId < 0) {
            return;
        }
        ServiceMgr.getDownloadProxy().removeTask(taskId);
    }
}
