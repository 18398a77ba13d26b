/*
 * Turns a download task into an anti-stealing answer for the caller. start builds a url, then a
 * daemon worker thread fetches and parses it and fills in a missing tag and bitrate from the task.
 * deliver then posts the outcome through a Handler on the caller's looper. A generation counter is
 * shared by start, stop and the posted runnable, and it decides whether an answer is still wanted.
 * Because of it, a late answer from an older request never reaches the listener.
 */
package cn.zenrevik.service.remote.downloader.strategy;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import cn.zenrevik.service.DownloadProxy.DownType;
import cn.zenrevik.service.remote.downloader.DownloadTask;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches the anti-stealing answer of a song for DownloadCore: builds the request url with the
 * song strategy (MusicAntiStealingStrategy.makeUrl, the convert url of UrlBuilder), gets it over
 * HTTP on a worker thread, parses the answer and reports it to the listener on the thread that
 * called {@link #start} (the core's thread). One request at a time; {@link #stop} drops a
 * request in flight, whose answer is then ignored.
 */
public final class AntiStealingChecker extends AntiStealing {

    /**
     * Called on the looper of start's caller; success is true exactly when result is non-null.
     */
    public interface AntiStealingListener {
        void onAntiStealingFinished(AntiStealingResult result, boolean success);
    }

    public enum State {
        IDLE, REQUESTING
    }

    /**
     * Applied both to connecting and to each read, so a slow but steady answer can take longer
     * than this in all.
     */
    private static final int TIMEOUT_MS = 15000;

    private final AntiStealingListener listener;
    private final String logTag;
    private final DownloadStrategy strategy = new MusicAntiStealingStrategy();
    /**
     * start sets REQUESTING; stop and a current delivery set IDLE, and a dropped answer leaves it
     * untouched.
     */
    private volatile State state = State.IDLE;
    /** Bumped by every start and stop; an answer carrying an older value is dropped. */
    private volatile int generation;

    public AntiStealingChecker(AntiStealingListener listener, String name) {
        this.listener = listener;
        // A name of "core1" gives "core1_AntiStealing"; a null or empty name gives "AntiStealing".
        this.logTag = (TextUtils.isEmpty(name) ? "" : name + "_") + "AntiStealing";
    }

    /**
     * Asks for task's song; key is the server key of a part file already on disk (or null), so the
     * answer points at the same file and the download can resume.
     */
    public void start(final DownloadTask task, String key) {
        // This request takes a new value, so an answer already posted for an older one fails the
        // check in deliver and is dropped.
        final int current = ++generation;
        // A Handler needs a looper; on a thread without one, the answer arrives on the main thread
        // instead.
        final Looper looper = Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
        final Handler replyHandler = new Handler(looper);
        final String url = strategy.makeUrl(task, key);
        state = State.REQUESTING;
        // With no url, the failure is still posted and reported as null. The listener is therefore
        // never called from inside start.
        if (TextUtils.isEmpty(url)) {
            deliver(replyHandler, current, null);
            return;
        }
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                AntiStealingResult result = null;
                try {
                    // An HTTP status outside 2xx, a network error or a parse error all leave
                    // result null, which the listener sees as a failure.
                    result = strategy.parseBytes(fetch(url));
                } catch (Throwable e) {
                    Log.w(logTag, "request failed: " + e);
                }
                if (result != null) {
                    // Missing fields fall back to the task's own values, so the listener always
                    // gets a tag and a positive bitrate whenever the task has one.
                    if (TextUtils.isEmpty(result.tag)) {
                        result.tag = tagOf(task.downType);
                    }
                    if (result.bitrate <= 0) {
                        result.bitrate = task.bitrate;
                    }
                }
                deliver(replyHandler, current, result);
            }
        }, "AntiStealingChecker");
        // A daemon thread does not keep the JVM alive if the request hangs.
        worker.setDaemon(true);
        worker.start();
    }

    public void stop() {
        // The worker is not interrupted; it runs to its end, and deliver then drops its answer
        // because the generation no longer matches.
        generation++;
        state = State.IDLE;
    }

    public State getState() {
        return state;
    }

    private void deliver(Handler handler, final int requestGeneration, final AntiStealingResult result) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The check runs when the posted runnable runs, so a stop made after posting but
                // before running still drops the answer.
                if (requestGeneration != generation) {
                    return;
                }
                state = State.IDLE;
                listener.onAntiStealingFinished(result, result != null);
            }
        });
    }

    private static byte[] fetch(String url) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(TIMEOUT_MS);
        conn.setReadTimeout(TIMEOUT_MS);
        try {
            // A status of 200 gives 2 and is accepted; 304 gives 3 and 404 gives 4, so both throw.
            if (conn.getResponseCode() / 100 != 2) {
                throw new Exception("http " + conn.getResponseCode());
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            in.close();
            return out.toByteArray();
        } finally {
            // The connection is released on both the success and the error path.
            conn.disconnect();
        }
    }

    /** The cache file tag of a download type (see DownloadCache.isAutoDownFile). */
    private static String tagOf(DownType type) {
        if (type == DownType.WIFIDOWN) {
            return "autodown";
        }
        if (type == DownType.OFFLINE) {
            return "offline";
        }
        // Any other type gives its lower-case name, so PLAY becomes "play"; a null type gives
        // "file".
        return type == null ? "file" : type.name().toLowerCase();
    }
}
