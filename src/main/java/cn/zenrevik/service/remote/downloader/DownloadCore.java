/*
 * Runs one download at a time as a state machine on the handler thread that owns it. startTask
 * picks the first state, and runSteps runs states until one has to wait for an asynchronous
 * callback from the anti-stealing checker, the HTTP client or the native P2P engine. That callback
 * sets the next state and calls runSteps again. Cache lookups for a finished file or a partial
 * .dat file come first, then URL resolution, then the real transfer over P2P or HTTP with retries,
 * then finishing the file. task, step, httpDown, p2pTaskId, localFile, totalSize and
 * downloadedSize are shared state that most entry points assert they touch only on the owner
 * thread. Results reach the task's strategy as posted MessageTasks, and autoStop hands the task to
 * the TaskListener and resets the core to WAITING.
 */
package cn.zenrevik.service.remote.downloader;

import android.text.TextUtils;
import android.util.Log;

import cn.zenrevik.p2p.FileServerJNI;
import cn.zenrevik.p2p.JNIP2P;
import cn.zenrevik.player.PlayerApp;
import cn.zenrevik.player.bean.Sign;
import cn.zenrevik.player.config.ConfigFacade;
import cn.zenrevik.player.http.HttpClient;
import cn.zenrevik.player.http.HttpNotifyListener;
import cn.zenrevik.player.http.ResponseData;
import cn.zenrevik.player.messagemgr.MessageCenter;
import cn.zenrevik.player.messagemgr.MessageCenter.MessageTask;
import cn.zenrevik.player.messagemgr.ThreadMessageHandler;
import cn.zenrevik.player.util.CountdownTimer;
import cn.zenrevik.player.util.ErrorReporter;
import cn.zenrevik.player.util.FileUtils2;
import cn.zenrevik.player.util.StreamUtils;
import cn.zenrevik.service.DownloadDelegate.DataSrc;
import cn.zenrevik.service.DownloadDelegate.ErrorCode;
import cn.zenrevik.service.DownloadProxy.DownType;
import cn.zenrevik.service.remote.RemoteService;
import cn.zenrevik.service.remote.downloader.strategy.AntiStealingChecker;
import cn.zenrevik.service.remote.downloader.strategy.DownloadStrategy;

import com.blankj.utilcode.util.NetworkUtils;
import com.blankj.utilcode.util.SDCardUtils;

import java.io.File;
import java.io.FileInputStream;

/**
 * One object receives the HTTP, countdown-timer and anti-stealing callbacks, so each of them can
 * advance the same step field.
 */
public final class DownloadCore implements HttpNotifyListener, CountdownTimer.TimerListener, AntiStealingChecker.AntiStealingListener {
    /**
     * TAKEOFF_COST and DOWNFINISH both run verifyDownloaded, and CHECK_AUTH and ANTISTEALING both
     * run runAntiStealing. WAITING is the value that makes runSteps return, and it is also the
     * idle state that stopInternal leaves behind.
     */
    private enum DownloadState {
        FIND_FINISHED_FILE,
        FIND_PART_FILE,
        CHECK_AUTH,
        ANTISTEALING,
        REALDOWNLOAD,
        TAKEOFF_COST,
        DOWNFINISH,
        NOTIFYSUCCESS,
        FAILED,
        WAITING,
        AUTOSTOP
    }

    /**
     * The core keeps a single instance and reposts it for every report. update overwrites the
     * fields and returns the same object, so a posted copy that has not run yet delivers the
     * latest values.
     */
    static final class ProgressTask extends MessageTask {
        DownloadTask task;
        int total;
        int downloaded;
        float speed;

        ProgressTask() {
        }

        public ProgressTask update(DownloadTask task, int total, int downloaded, float speed) {
            this.task = task;
            this.total = total;
            this.downloaded = downloaded;
            this.speed = speed;
            return this;
        }

        @Override
        public void call() {
            // Reports are skipped while the app is exiting. Any Throwable from the delegate is
            // swallowed so it does not propagate into the message loop.
            if (!PlayerApp.isExiting()) {
                try {
                    this.task.strategy.DownloadDelegate_Progress(this.task.priority, this.total, this.downloaded, this.speed);
                } catch (Throwable th) {
                }
            }
        }
    }

    /**
     * autoStop calls onTaskStop with the task before stopInternal clears this.task.
     */
    public interface TaskListener {
        void onTaskStop(DownloadTask downloadTask);
    }

    /**
     * The owner's end-of-task callback in DownloadMgr's form.
     */
    public interface OnTaskFinishedListener {
        void onTaskFinished(DownloadTask task);
    }

    /**
     * isP2pEnabled uses this value as the modulus that turns the session id into a 0 to 99 bucket.
     */
    private static final int BASE_TIME = 100;
    /**
     * A free-space threshold in bytes (16 KB). Transfer failures and IO errors below it are
     * reported as NOSPACE.
     */
    private static int LOW_SPACE_SIZE = 16384;
    private static final int SIZE_1K = 1024;
    private static final int SIZE_1M = 1048576;
    private AntiStealingChecker antiStealer;
    public DownloadTask task;
    private ThreadMessageHandler messageManager;
    private TaskListener listener;
    private long ownerThreadId;
    private String logTag;
    private int spare;

    /**
     * The state that runStep executes next. Callbacks overwrite it before they call runSteps.
     */
    private DownloadState step;

    private ProgressTask progressTask;

    /**
     * A ring of five downloadedSize snapshots that reportProgress uses to compute speed.
     */
    private int[] speedSamples;

    /**
     * The slot written next. Right after a write it points at the oldest snapshot.
     */
    private int sampleIndex;

    /**
     * The info file that records how many bytes have been downloaded, so a later attempt can
     * resume from that offset.
     */
    private File localFile;

    /**
     * Makes the start callbacks call notifyStart only once per task, even across retries.
     * stopInternal resets it.
     */
    private boolean sourceReported;

    private CountdownTimer timer;

    /**
     * Used only to log a state once when it changes.
     */
    private DownloadState lastStep;

    /**
     * Counts HTTP failures only. P2P failures leave it alone. Its value of exactly 1 selects the
     * resource proxy in startRealDownload.
     */
    private int failCount;

    /**
     * Counts both HTTP and P2P retries. It is compared against getMaxRetry, and it also steers the
     * choice of P2P.
     */
    private int retryCount;

    private HttpClient httpDown;

    private int totalSize;

    private int downloadedSize;

    /**
     * A value of 0 means no P2P transfer is active. The native callbacks compare their sid with it
     * and drop events from cancelled transfers.
     */
    private long p2pTaskId;

    /**
     * Reset to SUCCESS by stopInternal. notifyFailed turns a leftover SUCCESS into OTHERS.
     */
    private ErrorCode errorCode;

    protected DownloadCore(ThreadMessageHandler msgman, TaskListener listener, String uiName) {
        this.spare = 0;
        this.logTag = "DownloadCore";
        this.progressTask = new ProgressTask();
        this.speedSamples = new int[5];
        this.messageManager = msgman;
        // Every later thread assertion compares against the thread of the handler's looper, not
        // the thread that calls the constructor.
        this.ownerThreadId = msgman.getHandler().getLooper().getThread().getId();
        this.listener = listener;
        if (!TextUtils.isEmpty(uiName)) {
            this.logTag = uiName + "_" + this.logTag;
        }
        this.antiStealer = new AntiStealingChecker(this, uiName);
        this.timer = new CountdownTimer(this);
    }

    /**
     * DownloadMgr's form of the constructor: the task end is reported as onTaskFinished, after the
     * task's running flag (isFinished) is cleared.
     */
    protected DownloadCore(ThreadMessageHandler msgman, final OnTaskFinishedListener listener, String uiName) {
        // Adapts DownloadMgr's listener. The running flag isFinished is cleared before
        // onTaskFinished runs, so the owner sees the task as no longer running.
        this(msgman, new TaskListener() {
            @Override
            public void onTaskStop(DownloadTask downloadTask) {
                downloadTask.isFinished = false;
                listener.onTaskFinished(downloadTask);
            }
        }, uiName);
    }

    /**
     * Starts a task queued by DownloadMgr. Its callback is the task's AIDLDownloadDelegate, its id
     * the one DownloadMgr handed out, and a file task downloads task.url to task.savePath.
     */
    protected void start(DownloadTask task) {
        // isFinished = true marks the task as running. priority is copied from retryCount and
        // becomes the id in every delegate call.
        task.isFinished = true;
        task.priority = task.retryCount;
        if (task.strategy == null && task.delegate != null) {
            task.strategy = new AIDLDelegateAdapter(task.delegate, task);
        }
        // A task with neither music nor path downloads task.url directly, because startTask needs
        // a path for tasks that have no music.
        if (task.music == null && task.path == null) {
            task.path = task.url;
        }
        startTask(task);
    }

    /**
     * Stops the running task, if any; removeFile also deletes its unfinished part file.
     */
    protected void stop(boolean removeFile) {
        // The task is captured first because stopTask nulls this.task, and the flag and part-file
        // removal still need it.
        DownloadTask current = this.task;
        stopTask(false);
        if (current != null) {
            current.isFinished = false;
            // Only .dat part files are removed, so a finished file is never deleted here.
            if (removeFile && current.sig != null && DownloadCache.isDatFile(current.sig)) {
                DownloadCache.removeCacheFileAsync(current.sig);
            }
        }
    }

    protected DownType getCurrentDownType() {
        return getDownType();
    }

    /**
     * Hands the core's events to a DownloadMgr client's AIDLDownloadDelegate: the start as
     * notifyTaskAdded, progress as notifyProgress, the end as notifyError with the result code
     * (0 for success) and the finished file as the message.
     */
    private static final class AIDLDelegateAdapter extends DownloadDelegate2.Stub {
        private final AIDLDownloadDelegate client;
        private final DownloadTask task;

        AIDLDelegateAdapter(AIDLDownloadDelegate client, DownloadTask task) {
            this.client = client;
            this.task = task;
        }

        @Override
        public void MusicChanged(cn.zenrevik.player.bean.Music info) throws android.os.RemoteException {
            client.notifyMusicStarted(info);
        }

        @Override
        public void DownloadDelegate_Start(int id, String path, String sig, int total, int downloaded, int bitrate,
                                           int dataSrc) throws android.os.RemoteException {
            // The id argument ends up last and the first argument is fixed at 0. total, downloaded
            // and dataSrc are not forwarded, and duration is 0 when the task has no music.
            client.notifyTaskAdded(0, sig, path, task.downType.ordinal(), bitrate,
                    task.music != null ? task.music.getDuration() : 0, id);
        }

        @Override
        public void DownloadDelegate_Progress(int id, int total, int downloaded, float speed)
                throws android.os.RemoteException {
            // notifyProgress takes downloaded before total, which is the reverse of this method's
            // parameter order.
            client.notifyProgress(id, downloaded, total, speed);
        }

        @Override
        public void DownloadDelegate_Finish(int id, int status, String path) throws android.os.RemoteException {
            // status is an ErrorCode ordinal, where 0 is SUCCESS. path is the finished file, or
            // null when the task failed.
            client.notifyError(id, status, path);
        }
    }

    protected void startTask(DownloadTask task) {
        boolean z = true;
        // Asserts the owner thread and that the previous task was stopped first. The message
        // reports a start without a stop.
        ErrorReporter.check(Thread.currentThread().getId() == this.ownerThreadId);
        if (this.task != null) {
            z = false;
        }
        ErrorReporter.check(z, "没stop就sart");
        Log.i(this.logTag, "start");
        this.task = task;
        // Set true while a task runs. stopInternal sets it back to false when it releases the
        // task.
        this.task.isCancelled = true;
        if (this.task.listener == null) {
            // The strategy created for the downType supplies buildTempPath, buildSavePath and
            // finishFile for later states.
            this.task.listener = DownloadStrategy.create(this.task.downType);
        }
        // Without external storage the task goes straight to FAILED, which notifies and auto-stops
        // inside this same runSteps call.
        if (SDCardUtils.isSDCardEnableByEnvironment()) {
            // Music tasks start with the cache lookup. Path-only and CD tasks skip both lookup and
            // anti-stealing, and download at once into a temp sig when none is given.
            if (this.task.music != null) {
                Log.i(this.logTag, "start:" + this.task.music.getName());
                this.step = DownloadState.FIND_FINISHED_FILE;
            } else if (this.task.path == null && this.task.downType != DownType.CD) {
                ErrorReporter.check(false);
            } else {
                if (TextUtils.isEmpty(this.task.sig)) {
                    this.task.sig = this.task.listener.buildTempPath(this.task);
                }
                this.step = DownloadState.REALDOWNLOAD;
            }
        } else {
            setError(ErrorCode.NO_SDCARD);
            this.step = DownloadState.FAILED;
        }
        // The retry counters are per task, so every new start gets the full retry budget.
        this.retryCount = 0;
        this.failCount = 0;
        runSteps();
    }

    protected void stopTask(boolean report) {
        ErrorReporter.check(Thread.currentThread().getId() == this.ownerThreadId);
        Log.i(this.logTag, "stop");
        stopInternal(report);
    }

    /**
     * MIN means no task is loaded.
     */
    protected DownType getDownType() {
        if (this.task == null) {
            return DownType.MIN;
        }
        return this.task.downType;
    }

    /**
     * The timer stops first so no progress is posted for a task being cleared. Zeroing p2pTaskId
     * makes late native callbacks fail their sid check. report only decides whether onStopHook
     * runs for a cancelled P2P transfer. The method ends with every per-task field reset and step
     * set to WAITING.
     */
    private void stopInternal(boolean report) {
        this.timer.stop();
        if (this.httpDown != null) {
            this.httpDown.cancel();
            this.httpDown = null;
        }
        if (this.p2pTaskId != 0) {
            JNIP2P.cancel(this.p2pTaskId);
            this.p2pTaskId = 0;
            if (!report) {
                onStopHook();
            }
        }
        this.antiStealer.stop();
        if (this.task != null) {
            this.task.isCancelled = false;
            this.task = null;
        }
        this.localFile = null;
        setError(ErrorCode.SUCCESS);
        this.totalSize = 0;
        this.downloadedSize = 0;
        this.step = DownloadState.WAITING;
        this.sourceReported = false;
    }

    // Runs states one after another until a state has to wait for a callback.
    private void runSteps() {
        while (true) {
            // Each state method returns the next state. When it returns WAITING the loop exits,
            // and a later callback sets this.step and calls runSteps to resume.
            DownloadState nextStep = runStep();
            if (nextStep == DownloadState.WAITING) {
                return;
            }
            this.step = nextStep;
        }
    }

    private DownloadState runStep() {
        if (this.lastStep != this.step) {
            // Logged only on a change, so a retry that re-enters REALDOWNLOAD logs nothing new.
            Log.i(this.logTag, "Step " + this.step);
            this.lastStep = this.step;
        }
        DownloadState nextStep;
        switch (this.step) {
            case FIND_FINISHED_FILE:
                nextStep = findFinishedFile();
                break;
            case FIND_PART_FILE:
                nextStep = findPartFile();
                break;
            case CHECK_AUTH:
                nextStep = runAntiStealing();
                break;
            case REALDOWNLOAD:
                nextStep = startRealDownload();
                break;
            case FAILED:
                nextStep = notifyFailed();
                break;
            case TAKEOFF_COST:
                nextStep = verifyDownloaded();
                break;
            case DOWNFINISH:
                nextStep = verifyDownloaded();
                break;
            case NOTIFYSUCCESS:
                nextStep = notifySuccess();
                break;
            case AUTOSTOP:
                nextStep = autoStop();
                break;
            case ANTISTEALING:
                nextStep = runAntiStealing();
                break;
            default:
                // An unknown state is reported and routed to AUTOSTOP so the task still ends and
                // the listener still hears about it.
                ErrorReporter.check(false);
                nextStep = DownloadState.AUTOSTOP;
                break;
        }
        return nextStep;
    }

    // A downloaded file that starts like a web page is an error response, not media.
    private boolean checkFileValid() {
        // Music that has a non-empty sign skips the content check.
        if (this.task.music != null && !TextUtils.isEmpty(this.task.music.getSign())) {
            return true;
        }
        try {
            FileInputStream inputStream = new FileInputStream(new File(this.task.sig));
            try {
                // Reads at most the first 50 bytes, or fewer when fewer are available. Any
                // exception, such as a missing file, counts as valid.
                String head = StreamUtils.readHead(inputStream, Math.min(inputStream.available(), 50)).toString();
                if (head.indexOf("html") != -1 || head.indexOf("http") != -1) {
                    return false;
                }
                if (head.indexOf("style") != -1) {
                    return false;
                }
            } finally {
                inputStream.close();
            }
            return true;
        } catch (Throwable th2) {
            return true;
        }
    }

    private DownloadState findFinishedFile() {
        DownloadSongInfo info;
        // For KSING tasks a finished file is not applied here, and the task continues to the
        // part-file search.
        if (this.task.downType == DownType.KSING) {
            DownloadCache.findKsingFile(this.task.startTime, this.task.downType);
            return DownloadState.FIND_PART_FILE;
        }
        long cid = this.task.music.getMid();
        // When mid is not positive, the sign must parse as a long. Otherwise Long.parseLong throws
        // NumberFormatException.
        if (cid <= 0) {
            cid = Long.parseLong(this.task.music.getSign());
        }
        info = DownloadCache.findSongInfo(this.task.downType, this.task.quality, cid);
        // A PLAY task with no network, or on mobile data that is not 4G, falls back to song info
        // built from the music itself, so it is not sent to the network.
        if (info == null && this.task.downType == DownType.PLAY && (!NetworkUtils.isConnected() || (NetworkUtils.isMobileData() && !NetworkUtils.is4G()))) {
            info = DownloadCache.buildSongInfo(this.task.music);
        }
        if (info == null || TextUtils.isEmpty(info.filePath)) {
            return DownloadState.FIND_PART_FILE;
        }
        return applySongInfo(info);
    }

    /**
     * Points the task at a cached complete file and finishes it at once. Format comes from the
     * native file server when it supports the file, otherwise from the cache. Encrypted music is
     * always "kwm". A null info means FAILED.
     */
    private DownloadState applySongInfo(DownloadSongInfo info) {
        if (info == null) {
            return DownloadState.FAILED;
        }
        this.task.sig = info.filePath;
        this.task.bitrate = info.quality;
        if (this.task.music.encryptType == 0) {
            if (FileServerJNI.isSupported(this.task.sig)) {
                this.task.format = FileServerJNI.getFormat(this.task.sig);
            } else {
                this.task.format = DownloadCache.getFormat(this.task.sig);
            }
        } else {
            this.task.format = "kwm";
        }
        // The size is cast to int, so files larger than Integer.MAX_VALUE bytes do not fit.
        this.totalSize = (int) FileUtils2.getFileSize(this.task.sig);
        // When the file finishes, sig is switched to the final filePath and the start is reported
        // as LOCAL_FULL with total equal to downloaded. A failure here leaves IO_ERROR set by
        // verifyDownloaded.
        if (verifyDownloaded() != DownloadState.FAILED) {
            this.task.sig = this.task.filePath;
            notifyStart(this.totalSize, this.totalSize, this.task.bitrate, DataSrc.LOCAL_FULL);
            return DownloadState.NOTIFYSUCCESS;
        }
        return DownloadState.FAILED;
    }

    private DownloadState findPartFile() {
        if (NetworkUtils.isConnected()) {
            boolean z;
            if (this.task.downType == DownType.PLAY || this.task.downType == DownType.RADIO) {
                if (!NetworkUtils.isConnected()) {
                    z = false;
                } else {
                    z = true;
                }
                if (!z) {
                    setError(ErrorCode.FLOW_PLAY_CLOSE);
                    return DownloadState.FAILED;
                }
            }
            long cid = this.task.music.getMid();
            if (cid <= 0) {
                cid = Long.parseLong(this.task.music.getSign());
            }
            // Looks for a partial .dat file from an earlier download of the same song, type and
            // quality. If none is found, the task keeps its current sig.
            String sig = DownloadCache.findDatFile(this.task.downType, this.task.quality, cid);
            if (TextUtils.isEmpty(sig)) {
                sig = this.task.sig;
            } else if (!(TextUtils.isEmpty(this.task.sig) || this.task.sig.equals(sig))) {
                long size1 = FileUtils2.getFileSize(this.task.sig);
                if (size1 != 0) {
                    long size2 = FileUtils2.getFileSize(sig);
                    int playinfoValue1 = DownloadCache.readFileInt(DownloadCache.getInfoFile(this.task.sig));
                    int playinfoValue2 = DownloadCache.readFileInt(DownloadCache.getInfoFile(sig));
                    if (((float) playinfoValue1) / ((float) size1) > ((float) playinfoValue2) / ((float) size2)) {
                        z = true;
                    } else {
                        z = false;
                    }
                    if (z) {
                        sig = this.task.sig;
                    } else {
                        this.task.result = null;
                    }
                } else {
                    this.task.result = null;
                }
            }
            this.task.sig = sig;
            // Format and bitrate are read from the chosen file's name.
            if (!TextUtils.isEmpty(this.task.sig)) {
                this.task.format = DownloadCache.getFormat(this.task.sig);
                this.task.bitrate = DownloadCache.parseFileQuality(this.task.sig);
            }
            // SONG and WIFIDOWN go to CHECK_AUTH and the rest go to ANTISTEALING. Both states run
            // runAntiStealing.
            if (this.task.downType == DownType.SONG || this.task.downType == DownType.WIFIDOWN) {
                return DownloadState.CHECK_AUTH;
            }
            return DownloadState.ANTISTEALING;
        }
        setError(ErrorCode.NO_NET);
        return DownloadState.FAILED;
    }

    /**
     * P2P needs four things: the native library loaded, the config switch p2p_open (default true),
     * the session in the enabled share, and Wi-Fi. With p2p_percent 30 and session id 1234, the
     * bucket is 1234 % 100 = 34, which is at least 30, so P2P is off.
     */
    private boolean isP2pEnabled(int trytimes) {
        if (!RemoteService.p2pLoaded) {
            return false;
        }
        boolean bWork = ConfigFacade.getBoolean("p2p", "p2p_open", true);
        int percent = ConfigFacade.getInt("p2p", "p2p_percent", 100);
        try {
            if (PlayerApp.getInstance().getSessionId() % BASE_TIME >= percent) {
                bWork = false;
            }
        } catch (NumberFormatException e) {
            bWork = false;
        }
        return NetworkUtils.isWifiConnected() && bWork;
    }

    /**
     * Passes the existing file's key, if any. The result arrives in onAntiStealingFinished, so
     * this state always waits.
     */
    private DownloadState runAntiStealing() {
        String key = null;
        if (this.task.sig != null) {
            key = DownloadCache.getFileKey(this.task.sig);
        }
        this.antiStealer.start(this.task, key);
        return DownloadState.WAITING;
    }

    /**
     * The byte count stored in the info file becomes both the resume offset for the transfer and
     * the starting downloadedSize.
     */
    private DownloadState startRealDownload() {
        boolean useProxy = true;
        if (!NetworkUtils.isConnected()) {
            setError(ErrorCode.NO_NET);
            return DownloadState.FAILED;
        }
        int expectfilesize = 0;

        this.localFile = DownloadCache.getInfoFile(this.task.sig);
        if (this.localFile != null) {
            expectfilesize = DownloadCache.readFileInt(this.localFile);
            this.downloadedSize = expectfilesize;
            if (this.task.downType == DownType.SONG) {
                // When the stored count matches DownloadCache.getInfoValue for this sig, nothing
                // is fetched and the task goes straight to finishing: TAKEOFF_COST for SONG,
                // DOWNFINISH otherwise.
                if (expectfilesize > 0 && expectfilesize == DownloadCache.getInfoValue(this.task.sig)) {
                    return DownloadState.TAKEOFF_COST;
                }
            } else if (expectfilesize > 0 && expectfilesize == DownloadCache.getInfoValue(this.task.sig)) {
                return DownloadState.DOWNFINISH;
            }
        }
        String path = FileUtils2.getParentPath(this.task.sig);
        if (!FileUtils2.exists(path)) {
            FileUtils2.mkdirs(path);
        }
        // At least 1 MB of free space is required before any transfer starts.
        if (isSpaceLow(SIZE_1M)) {
            setError(ErrorCode.NOSPACE);
            return DownloadState.FAILED;
        } else if (this.task.downType == DownType.CD) {
            // CD tasks always go through P2P with the task's own sign and type FILE. The flag
            // passed near the end is true only on the first two attempts, when retryCount is 0 or
            // 1.
            this.p2pTaskId = JNIP2P.down(this.task.sign.s1, this.task.sign.s2, this.task.sig, DownType.FILE.toString(), 0, expectfilesize, "", 0L, "", this.retryCount <= 1, this);
            return DownloadState.WAITING;
        } else {
            Sign originSign = null;
            // A P2P source is possible only when anti-stealing returned a result that carries a
            // sign.
            if (!(this.task == null || this.task.result == null || !this.task.result.hasSign)) {
                originSign = this.task.result.toSign();
            }
            boolean useP2P = isP2pEnabled(this.retryCount) && originSign != null;
            if (useP2P) {
                // Which attempts use P2P: SONG on the first attempt and at the maximum retry, so
                // with a maximum of 3 that is attempts 0 and 3 while 1 and 2 use HTTP. PREFETCH
                // only on attempt 0. Other types only from retryCount 2 on, and never KSING or
                // FILE.
                boolean allowRetry = this.retryCount > 1 && this.task.downType != DownType.KSING && this.task.downType != DownType.FILE;
                useP2P = allowRetry;
                if (this.task.downType == DownType.SONG) {
                    useP2P = this.retryCount == 0 || this.retryCount == getMaxRetry(this.task.downType);
                } else if (this.task.downType == DownType.PREFETCH) {
                    useP2P = this.retryCount == 0;
                }
            }
            this.p2pTaskId = 0;
            if (useP2P) {
                // The bitrate is passed scaled by 1024. The trailing flag is true only for a SONG
                // on its first attempt.
                this.p2pTaskId = JNIP2P.down(originSign.s1, originSign.s2, this.task.sig, this.task.downType.toString(), this.task.bitrate * SIZE_1K, expectfilesize, this.task.path, this.task.music.getMid(), this.task.music.getName(), this.task.downType == DownType.SONG && this.retryCount == 0, this);
            }
            // If P2P was not chosen or the native call returned 0, HTTP is used instead.
            if (this.p2pTaskId == 0) {
                // The resource proxy is used only when failCount is exactly 1, the type is not
                // KSING or FILE, and use_resource_proxy (default true) allows it. So after one
                // HTTP failure the next attempt goes via the proxy, and after a second failure the
                // core goes direct again.
                if (this.failCount != 1 || this.task.downType == DownType.KSING || this.task.downType == DownType.FILE) {
                    useProxy = false;
                }
                if (useProxy) {
                    useProxy = ConfigFacade.getBoolean("download", "use_resource_proxy", true);
                }
                this.httpDown = new HttpClient();
                // Binding the client to the owner handler delivers the IHttpNotify callbacks on
                // the owner thread, which is where their assertions expect them.
                this.httpDown.setHandler(this.messageManager.getHandler());
                if (useProxy) {
                    // The proxy request keeps the original host in the Host header while the URL
                    // points at the proxy.
                    this.httpDown.setHeader("Host", getHostFromUrl());
                    this.httpDown.start(getResProxyUrl(), expectfilesize, this.task.sig, this);
                } else {
                    this.httpDown.start(this.task.path, expectfilesize, this.task.sig, this);
                }
            }
            return DownloadState.WAITING;
        }
    }

    /**
     * Builds the final path, creates its directory and lets the strategy's finishFile turn the
     * temp file into it. Only finishFile's result decides between NOTIFYSUCCESS and an IO_ERROR
     * failure.
     */
    private DownloadState verifyDownloaded() {
        this.task.filePath = this.task.listener.buildSavePath(this.task);
        String path = FileUtils2.getParentPath(this.task.filePath);
        if (!FileUtils2.exists(path)) {
            FileUtils2.mkdirs(path);
        }
        long tmpSize = FileUtils2.getFileSize(this.task.sig);
        if (this.task.listener.finishFile(this.task)) {
            long srcSize = FileUtils2.getFileSize(this.task.filePath);
            if (this.totalSize == srcSize) {
                int sizeCompare = Long.compare(tmpSize, (long) this.totalSize);
            }
            return DownloadState.NOTIFYSUCCESS;
        }
        setError(ErrorCode.IO_ERROR);
        return DownloadState.FAILED;
    }

    private DownloadState notifySuccess() {
        if (this.task.strategy != null) {
            // The task is captured because autoStop runs stopInternal, which nulls this.task,
            // before the posted message executes.
            final DownloadTask current = this.task;
            postMessage(new MessageTask() {
                @Override
                public void call() {
                    try {
                        current.strategy.DownloadDelegate_Finish(current.priority, ErrorCode.SUCCESS.ordinal(), current.filePath);
                    } catch (Throwable th) {
                    }
                }
            });
        }
        return DownloadState.AUTOSTOP;
    }

    private DownloadState notifyFailed() {
        // An IO error with less than 16 KB free is reported as NOSPACE. A failure with no recorded
        // error becomes OTHERS, so a failure is never reported with the success code.
        if (this.errorCode == ErrorCode.IO_ERROR && isSpaceLow(LOW_SPACE_SIZE)) {
            this.errorCode = ErrorCode.NOSPACE;
        }
        if (this.errorCode == ErrorCode.SUCCESS) {
            this.errorCode = ErrorCode.OTHERS;
        }
        if (this.task.strategy != null) {
            final DownloadTask current = this.task;
            // The error is captured now because stopInternal resets errorCode to SUCCESS before
            // the posted message runs.
            final ErrorCode err = this.errorCode;
            postMessage(new MessageTask() {
                @Override
                public void call() {
                    try {
                        current.strategy.DownloadDelegate_Finish(current.priority, err.ordinal(), null);
                    } catch (Throwable th) {
                    }
                }
            });
        }
        return DownloadState.AUTOSTOP;
    }

    private void postMessage(MessageTask task) {
        // Posts to the task's own handler when it has one, otherwise to the app handler. this.task
        // must still be set.
        MessageCenter.post(this.task.handler != null ? this.task.handler : PlayerApp.getHandler(), task);
    }

    private boolean isSpaceLow(int filesize) {
        return FileUtils2.getAvailableSpace() < ((long) filesize);
    }

    private void setError(ErrorCode err) {
        this.errorCode = err;
        Log.w(this.logTag, "down failed,err=" + err);
    }

    /**
     * The listener runs before stopInternal so it receives the task before this.task is cleared.
     * Returning WAITING ends the current runSteps loop.
     */
    private DownloadState autoStop() {
        this.listener.onTaskStop(this.task);
        stopInternal(false);
        return DownloadState.WAITING;
    }

    private void notifyMusicChanged() {
        if (this.task.strategy != null) {
            final DownloadTask current = this.task;
            postMessage(new MessageTask() {
                @Override
                public void call() {
                    try {
                        current.strategy.MusicChanged(current.music);
                    } catch (Throwable th) {
                    }
                }
            });
        }
    }

    private void notifyStart(int total, int downloaded, int bitrate, DataSrc src) {
        // isAuto works as a "start already sent" guard. It is set even when there is no strategy,
        // so later calls post nothing.
        if (!this.task.isAuto && this.task.strategy != null) {
            final DownloadTask current = this.task;
            final DataSrc dataSrc = src;
            final int i = bitrate;
            final int i2 = downloaded;
            final int i3 = total;
            postMessage(new MessageTask() {
                @Override
                public void call() {
                    try {
                        current.strategy.DownloadDelegate_Start(current.priority, current.path, current.sig, i3, i2, i, dataSrc.ordinal());
                    } catch (Throwable th) {
                    }
                }
            });
        }
        this.task.isAuto = true;
    }

    @Override
    public void onAntiStealingFinished(AntiStealingChecker.AntiStealingResult result, boolean success) {
        ErrorReporter.check(Thread.currentThread().getId() == this.ownerThreadId);
        // A null task means the core was stopped while the check ran. The state dump goes to the
        // error report and the result is dropped.
        if (this.task == null) {
            String str = "step=" + this.step + ",http=" + (this.httpDown == null ? "null" : this.httpDown) + ",anti=" + this.antiStealer.getState() + ",retry=" + this.retryCount + ",timer=" + this.timer.isRunning();
            ErrorReporter.check(false, str);
            return;
        }
        if (success) {
            Log.i(this.logTag, "Antistealing success");
            this.task.result = result;
            // A missing musicSign falls back to the music's sign. Duration is taken from the
            // result only when the music has none.
            if (this.task.result.musicSign == null) {
                this.task.result.musicSign = this.task.music.getSign();
            }
            this.task.path = result.url;
            this.task.format = result.format;
            this.task.bitrate = result.bitrate;
            this.task.music.startTime = result.startTime;
            this.task.music.endTime = result.endTime;
            if (this.task.music.getDuration() <= 0) {
                this.task.music.setDuration(result.duration);
            }
            // Repeats the finished-file lookup with the resolved data. If it finds a complete
            // file, applySongInfo finishes at once instead of downloading.
            DownloadSongInfo info = DownloadCache.findSongInfo(this.task.downType, this.task.quality, this.task.music.getMid() <= 0 ? Long.parseLong(this.task.music.getSign()) : this.task.music.getMid());
            if (info == null || TextUtils.isEmpty(info.filePath)) {
                // The new .dat path comes from mid, result and type, and falls back to the
                // strategy's temp path. An older file at a different sig is deleted so it is not
                // left behind.
                String datPath = DownloadCache.buildDatPath(this.task.music.getMid(), this.task.result, this.task.downType);
                if (TextUtils.isEmpty(datPath)) {
                    datPath = this.task.listener.buildTempPath(this.task);
                }
                if (!(TextUtils.isEmpty(this.task.sig) || datPath.equals(this.task.sig))) {
                    DownloadCache.removeCacheFileAsync(this.task.sig);
                }
                this.task.sig = datPath;
                this.step = DownloadState.REALDOWNLOAD;
            } else {
                this.step = applySongInfo(info);
            }
            // Runs after the step is chosen. When applySongInfo already posted a start, this post
            // comes after it.
            notifyMusicChanged();
        } else {
            Log.w(this.logTag, "Antistealing failed");
            setError(ErrorCode.ANTISTEALING_FAILED);
            this.step = DownloadState.FAILED;
        }
        runSteps();
    }

    @Override
    public void IHttpNotifyStart(HttpClient down, int filesize, ResponseData result) {
        ErrorReporter.check(Thread.currentThread().getId() == this.ownerThreadId);
        // A start is only expected while an HTTP client is held.
        ErrorReporter.check(this.httpDown != null);
        // A start after a stop is turned into a FAILED step so the loop still ends.
        if (this.task == null) {
            String str = "step=" + this.step + ",http=" + (this.httpDown == null ? "null" : this.httpDown) + ",anti=" + this.antiStealer.getState() + ",retry=" + this.retryCount + ",timer=" + this.timer.isRunning();
            ErrorReporter.check(false, str);
            setError(ErrorCode.OTHERS);
            this.step = DownloadState.FAILED;
            runSteps();
            return;
        }
        Log.i(this.logTag, "http down start retryTimes:" + this.retryCount);
        // filesize is checked against free space before anything is written.
        if (isSpaceLow(filesize)) {
            setError(ErrorCode.NOSPACE);
            this.step = DownloadState.FAILED;
            runSteps();
        } else {
            // The info file is created only when missing, so a resumed transfer keeps its recorded
            // progress.
            if (this.localFile == null || !this.localFile.exists()) {
                this.localFile = DownloadCache.createInfoFile(this.task.sig, this.task.downType, filesize);
            }
            if (this.task.strategy != null && !this.sourceReported) {
                DataSrc dataSrc;
                // A transfer that resumes from recorded bytes is reported as LOCAL_PART, a fresh
                // one as NET.
                if (this.downloadedSize > 0) {
                    dataSrc = DataSrc.LOCAL_PART;
                } else {
                    dataSrc = DataSrc.NET;
                }
                ErrorReporter.check(!TextUtils.isEmpty(DownloadCache.getFormat(this.task.sig)), this.task.sig);
                this.sourceReported = true;
                if (this.task.downType == DownType.KSING) {
                    notifyStart(filesize, this.downloadedSize, this.task.bitrate, dataSrc);
                } else {
                    // Except for KSING, bitrate is reported as 0 while there is no anti-stealing
                    // result.
                    notifyStart(filesize, this.downloadedSize, this.task.result == null ? 0 : this.task.bitrate, dataSrc);
                }
            }
            this.totalSize = filesize;
            // Clearing the speed samples keeps bytes from an earlier attempt out of the first
            // speed values.
            for (int i = 0; i < 5; i++) {
                this.speedSamples[i] = 0;
            }
            this.sampleIndex = 0;
        }
    }

    @Override
    public void onTimer(CountdownTimer timer) {
        reportProgress();
    }

    /**
     * Writes the current size into the ring, then subtracts the oldest sample. The difference
     * times 2/5, divided by 1024, is the speed. For example, 102400 bytes gives 102400 × 0.4 /
     * 1024 = 40.0. IHttpNotifyProgress also calls this directly, so samples are not always evenly
     * spaced. A negative result, such as after a restart with a smaller size, is clamped to 0.
     */
    private void reportProgress() {
        if (this.task.strategy != null) {
            this.speedSamples[this.sampleIndex] = this.downloadedSize;
            this.sampleIndex++;
            if (this.sampleIndex >= 5) {
                this.sampleIndex = 0;
            }
            float speed = (this.downloadedSize - this.speedSamples[this.sampleIndex]) * 2.0f / 5.0f / 1024.0f;
            if (speed < 0.0f) {
                speed = 0.0f;
            }
            postMessage(this.progressTask.update(this.task, this.totalSize, this.downloadedSize, speed));
        }
    }

    @Override
    public void IHttpNotifyProgress(HttpClient down, int total, int size, byte[] data, int offset) {
        if (!PlayerApp.isExiting()) {
            // Every chunk updates the info file, so a retry or a later task resumes from the
            // latest size.
            DownloadCache.writeInfoFile(this.localFile, this.task.downType, size);
            this.downloadedSize = size;
            // While size is at most total/20 (the first 5%), every chunk reports progress
            // immediately, up to 50000 bytes of a 1000000-byte file. After that, a 500 ms timer
            // drives the reports, and it starts only while an HTTP client is held.
            if (size * 20 <= total) {
                reportProgress();
            } else if (!this.timer.isRunning() && this.httpDown != null) {
                this.timer.start(500);
            }
        }
    }

    @Override
    public void IHttpNotifyFinish(HttpClient down, ResponseData result) {
        boolean z = true;
        ErrorReporter.check(Thread.currentThread().getId() == this.ownerThreadId);
        if (this.httpDown == null) {
            z = false;
        }
        ErrorReporter.check(z);
        Log.i(this.logTag, "http down finish retryTimes:" + this.retryCount);
        // Content that fails the check is deleted and handled as an HTTP failure, so it uses up a
        // retry.
        if (checkFileValid()) {
            this.httpDown = null;
            // SONG and WIFIDOWN go to TAKEOFF_COST, the rest to DOWNFINISH. Both finish through
            // verifyDownloaded.
            if (this.task.downType == DownType.SONG || this.task.downType == DownType.WIFIDOWN) {
                this.step = DownloadState.TAKEOFF_COST;
            } else {
                this.step = DownloadState.DOWNFINISH;
            }
            runSteps();
            return;
        }
        FileUtils2.delete(this.task.sig);
        IHttpNotifyFailed(down, result);
    }

    @Override
    public void IHttpNotifyFailed(HttpClient down, ResponseData result) {
        boolean z = true;
        ErrorReporter.check(Thread.currentThread().getId() == this.ownerThreadId);
        if (this.httpDown == null) {
            z = false;
        }
        ErrorReporter.check(z);
        this.httpDown = null;
        boolean isSpaceLow = isSpaceLow(LOW_SPACE_SIZE);
        // Low space or an exhausted retry budget ends the task. For SONG the maximum is 3, so
        // failures at retryCount 0, 1 and 2 retry and the next one fails with NET_ERROR.
        if (isSpaceLow || this.retryCount >= getMaxRetry(this.task.downType)) {
            if (isSpaceLow) {
                setError(ErrorCode.NOSPACE);
            } else {
                setError(ErrorCode.NET_ERROR);
            }
            this.step = DownloadState.FAILED;
        } else {
            this.timer.stop();
            // Both counters move, and REALDOWNLOAD resumes from the info file's recorded bytes.
            this.retryCount++;
            this.failCount++;
            Log.i(this.logTag, "http down failed retryTimes:" + this.retryCount);
            this.step = DownloadState.REALDOWNLOAD;
        }
        runSteps();
    }

    private int getMaxRetry(DownType type) {
        return type == DownType.SONG ? 3 : 2;
    }

    public void OnJniTest(long sid) {
        Log.e("DownloadCore", "JniTest:" + sid);
        final long j = sid;
        MessageCenter.post(this.messageManager.getHandler(), new MessageTask() {
            @Override
            public void call() {
                Log.e("DownloadCore", "JniTestCall:" + j);
            }
        });
    }

    /**
     * The native engine calls this on its own thread, so the work is reposted to the owner
     * handler. A sid that no longer matches p2pTaskId belongs to a cancelled transfer and is
     * ignored.
     */
    public void OnStart(final long sid, final int filesize) {
        MessageCenter.post(this.messageManager.getHandler(), new MessageTask() {
            @Override
            public void call() {
                ErrorReporter.check(Thread.currentThread().getId() == DownloadCore.this.ownerThreadId);
                Log.i(DownloadCore.this.logTag, "p2p down start111");
                if (sid != DownloadCore.this.p2pTaskId) {
                    return;
                }
                ErrorReporter.check(Thread.currentThread().getId() == DownloadCore.this.ownerThreadId);
                ErrorReporter.check(DownloadCore.this.p2pTaskId != 0);
                if (DownloadCore.this.task == null) {
                    String str = "step=" + DownloadCore.this.step + ",http=" + (DownloadCore.this.httpDown == null ? "null" : DownloadCore.this.httpDown) + ",anti=" + DownloadCore.this.antiStealer.getState() + ",retry=" + DownloadCore.this.retryCount + ",timer=" + DownloadCore.this.timer.isRunning();
                    ErrorReporter.check(false, str);
                    return;
                }
                Log.i(DownloadCore.this.logTag, "p2p down start222");
                if (DownloadCore.this.isSpaceLow(filesize)) {
                    DownloadCore.this.setError(ErrorCode.NOSPACE);
                    DownloadCore.this.step = DownloadState.FAILED;
                    DownloadCore.this.runSteps();
                } else {
                    if (DownloadCore.this.localFile == null || !DownloadCore.this.localFile.exists()) {
                        DownloadCore.this.localFile = DownloadCache.createInfoFile(DownloadCore.this.task.sig, DownloadCore.this.task.downType, filesize);
                    }
                    if (DownloadCore.this.task.strategy != null && !DownloadCore.this.sourceReported) {
                        DataSrc dataSrc;
                        if (DownloadCore.this.downloadedSize > 0) {
                            dataSrc = DataSrc.LOCAL_PART;
                        } else {
                            dataSrc = DataSrc.NET;
                        }
                        ErrorReporter.check(!TextUtils.isEmpty(DownloadCache.getFormat(DownloadCore.this.task.sig)), DownloadCore.this.task.sig);
                        DownloadCore.this.sourceReported = true;
                        DownloadCore.this.notifyStart(filesize, DownloadCore.this.downloadedSize, DownloadCore.this.task.result == null ? 0 : DownloadCore.this.task.bitrate, dataSrc);
                    }
                    DownloadCore.this.totalSize = filesize;
                    // P2P progress callbacks only record sizes, so the 500 ms timer is started
                    // here to drive every report.
                    DownloadCore.this.timer.start(500);
                    for (int i = 0; i < 5; i++) {
                        DownloadCore.this.speedSamples[i] = 0;
                    }
                    DownloadCore.this.sampleIndex = 0;
                }
            }
        });
    }

    public void OnProgress(final long sid, int filesize, final int downsize) {
        MessageCenter.post(this.messageManager.getHandler(), new MessageTask() {
            @Override
            public void call() {
                ErrorReporter.check(Thread.currentThread().getId() == DownloadCore.this.ownerThreadId);
                if (PlayerApp.isExiting()) {
                    return;
                }
                if (sid != DownloadCore.this.p2pTaskId) {
                    return;
                }
                // Stores the size only. reportProgress runs from the timer started in OnStart.
                DownloadCache.writeInfoFile(DownloadCore.this.localFile, DownloadCore.this.task.downType, downsize);
                DownloadCore.this.downloadedSize = downsize;
            }
        });
    }

    public void OnComplete(final long sid, int errorCode, final String err) {
        MessageCenter.post(this.messageManager.getHandler(), new MessageTask() {
            @Override
            public void call() {
                ErrorReporter.check(Thread.currentThread().getId() == DownloadCore.this.ownerThreadId);
                if (sid != DownloadCore.this.p2pTaskId) {
                    return;
                }
                ErrorReporter.check(Thread.currentThread().getId() == DownloadCore.this.ownerThreadId);
                ErrorReporter.check(DownloadCore.this.p2pTaskId != 0);
                Log.i(DownloadCore.this.logTag, "p2p down finish retryTimes:" + DownloadCore.this.retryCount);
                Log.d(DownloadCore.this.logTag, "P2P OnComplete:" + err);
                long currentTimeMillis = System.currentTimeMillis();
                ConfigFacade.getInt("p2p", "p2p_log_percent", 20);
                long logRoll = currentTimeMillis % 100L;
                // P2P output skips the content check that HTTP results get. p2pTaskId is zeroed
                // before the finishing states run.
                DownloadCore.this.onStopHook();
                DownloadCore.this.p2pTaskId = 0;
                if (DownloadCore.this.task.downType == DownType.SONG || DownloadCore.this.task.downType == DownType.WIFIDOWN) {
                    DownloadCore.this.step = DownloadState.TAKEOFF_COST;
                } else {
                    DownloadCore.this.step = DownloadState.DOWNFINISH;
                }
                DownloadCore.this.runSteps();
            }
        });
    }

    public void OnFailed(final long sid, final String err) {
        MessageCenter.post(this.messageManager.getHandler(), new MessageTask() {
            @Override
            public void call() {
                ErrorReporter.check(Thread.currentThread().getId() == DownloadCore.this.ownerThreadId);
                if (sid != DownloadCore.this.p2pTaskId) {
                    return;
                }
                ErrorReporter.check(Thread.currentThread().getId() == DownloadCore.this.ownerThreadId);
                ErrorReporter.check(DownloadCore.this.p2pTaskId != 0);
                // Zeroing the id first means any further callbacks from this transfer are ignored.
                DownloadCore.this.p2pTaskId = 0;
                boolean isSpaceLow = DownloadCore.this.isSpaceLow(DownloadCore.LOW_SPACE_SIZE);
                if (isSpaceLow || DownloadCore.this.retryCount >= DownloadCore.this.getMaxRetry(DownloadCore.this.task.downType)) {
                    if (isSpaceLow) {
                        DownloadCore.this.setError(ErrorCode.NOSPACE);
                    } else {
                        DownloadCore.this.setError(ErrorCode.NET_ERROR);
                    }
                    DownloadCore.this.onStopHook();
                    DownloadCore.this.step = DownloadState.FAILED;
                } else {
                    DownloadCore.this.timer.stop();
                    // Only retryCount advances, not failCount, so a P2P failure does not change
                    // whether the next HTTP attempt uses the proxy.
                    DownloadCore.this.retryCount = DownloadCore.this.retryCount + 1;
                    Log.i(DownloadCore.this.logTag, "p2p down failed retryTimes:" + DownloadCore.this.retryCount);
                    Log.d(DownloadCore.this.logTag, "P2P OnFailed:" + err);
                    DownloadCore.this.step = DownloadState.REALDOWNLOAD;
                }
                long currentTimeMillis = System.currentTimeMillis();
                ConfigFacade.getInt("p2p", "p2p_log_percent", 20);
                long logRoll = currentTimeMillis % 100L;
                DownloadCore.this.runSteps();
            }
        });
    }

    /**
     * Returns the text between the first "//" and the next "/". If either marker is missing the
     * whole path is returned, and a null path gives "".
     */
    private String getHostFromUrl() {
        if (this.task.path == null) {
            return "";
        }
        String res = this.task.path;
        try {
            int hostStart = res.indexOf("//");
            if (hostStart == -1) {
                return this.task.path;
            }
            hostStart += 2;
            int hostEnd = res.indexOf("/", hostStart);
            if (hostEnd == -1) {
                return this.task.path;
            }
            res = res.substring(hostStart, hostEnd);
            return res;
        } catch (Exception e) {
            Log.d(this.logTag, "getUrlHost error: " + this.task.path);
            return res;
        }
    }

    private String getResProxyUrl() {
        String res;
        String domain;
        if (this.task.path == null) {
            return "";
        }
        res = this.task.path;
        try {
            domain = "http://" + getHostFromUrl();
            res = res.substring(domain.length(), res.length());
            domain = "http://resource-proxy.example" + res;
            res = domain;
        } catch (Exception e) {
            Log.d(this.logTag, "getResProxyUrl error: " + this.task.path);
            domain = res;
        }
        return domain;
    }

    /**
     * Called when a P2P transfer completes, fails for good, or is cancelled without a report. It
     * has no body.
     */
    @Deprecated
    private void onStopHook() {
    }
}
