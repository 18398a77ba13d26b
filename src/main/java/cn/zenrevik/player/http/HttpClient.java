/*
 * Fetches HTTP resources over HttpURLConnection in two ways. get and post run on the caller's
 * thread and return a ResponseData holding the whole body, the status and the timing. start hands
 * download to KwThreadPool; download streams the body into a file, resuming from the file's
 * current length, and reports start, progress, finish or failure to an HttpNotifyListener through
 * deliver on the handler. One instance tracks one connection at a time in connection and one
 * cancelled flag, which cancel sets to stop reading and to silence every later callback.
 */
package cn.zenrevik.player.http;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import cn.zenrevik.player.util.KwThreadPool;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * HTTP 客户端（HttpURLConnection）：同步 GET/POST 取回整个响应体，或异步把资源下载到文件（支持续传），
 * 通过 {@link HttpNotifyListener} 在指定 Handler 上回调。
 */
public class HttpClient {

    private static final String TAG = "HttpClient";

    /**
     * Milliseconds for both the connect and read timeouts; open raises it to at least 1000.
     */
    private long timeout = 15000L;
    /**
     * Sent on every connection this instance opens, in the order they were set; setting a name
     * again replaces its value.
     */
    private final Map<String, String> headers = new LinkedHashMap<String, String>();
    private Handler handler;
    /**
     * volatile because cancel writes it from the caller's thread while the worker thread and the
     * handler's thread read it.
     */
    private volatile boolean cancelled = false;
    /**
     * The connection now open, kept so cancel can disconnect it from another thread; each finally
     * block sets it back to null.
     */
    private volatile HttpURLConnection connection;

    public void setTimeout(long millis) {
        this.timeout = millis;
    }

    public void setHeader(String name, String value) {
        headers.put(name, value);
    }

    /** Handler the asynchronous callbacks are delivered on; the caller's looper by default. */
    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public void cancel() {
        // The flag is set before disconnecting, so when the blocked read then throws, download
        // sees cancelled and reports no failure.
        cancelled = true;
        HttpURLConnection c = connection;
        if (c != null) {
            try {
                c.disconnect();
            } catch (RuntimeException ignored) {
            }
        }
    }

    public boolean isCancelled() {
        return cancelled;
    }

    private HttpURLConnection open(String url) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        // Example: setTimeout(200) gives 1000 ms, and a value above Integer.MAX_VALUE gives
        // Integer.MAX_VALUE, so the int cast cannot wrap.
        int t = (int) Math.min(Integer.MAX_VALUE, Math.max(1000L, timeout));
        c.setConnectTimeout(t);
        c.setReadTimeout(t);
        c.setInstanceFollowRedirects(true);
        for (Map.Entry<String, String> h : headers.entrySet()) {
            c.setRequestProperty(h.getKey(), h.getValue());
        }
        connection = c;
        return c;
    }

    private static ResponseData newResult(String url) {
        ResponseData r = new ResponseData();
        // A null url is stored as an empty string; new URL(null) then throws, and host, path and
        // fileName are left unassigned.
        r.url = url == null ? "" : url;
        try {
            URL u = new URL(url);
            r.host = u.getHost();
            r.path = u.getPath();
            int slash = r.path.lastIndexOf('/');
            // Example: path /music/a/song.mp3 gives fileName song.mp3; an empty path gives an
            // empty fileName.
            r.fileName = slash < 0 ? r.path : r.path.substring(slash + 1);
        } catch (Exception ignored) {
        }
        return r;
    }

    private static String charsetOf(String contentType) {
        if (contentType == null) {
            return "";
        }
        Matcher m = Pattern.compile("charset=([^;\\s]+)", Pattern.CASE_INSENSITIVE).matcher(contentType);
        // Example: text/html; charset="UTF-8" yields UTF-8 with the quotes removed; a content type
        // without a charset parameter yields an empty string.
        return m.find() ? m.group(1).replace("\"", "") : "";
    }

    /** GET: the whole body in {@link ResponseData#data}; success for a 2xx answer. */
    public ResponseData get(String url) {
        return request(url, null);
    }

    /** POST of the given body (GET when it is null). */
    public ResponseData post(String url, byte[] body) {
        return request(url, body);
    }

    private ResponseData request(String url, byte[] body) {
        ResponseData r = newResult(url);
        long begin = System.currentTimeMillis();
        // A null or empty url fails at once with errorCode -1 and no timing, since it returns
        // before the try and its finally block.
        if (TextUtils.isEmpty(url)) {
            r.success = false;
            r.errorCode = -1;
            return r;
        }
        HttpURLConnection c = null;
        try {
            c = open(url);
            // Any non-null body, even an empty array, makes this a POST with that exact
            // Content-Length.
            if (body != null) {
                c.setRequestMethod("POST");
                c.setDoOutput(true);
                c.setFixedLengthStreamingMode(body.length);
                OutputStream os = c.getOutputStream();
                os.write(body);
                os.close();
            }
            int code = c.getResponseCode();
            r.errorCode = code;
            r.contentType = c.getContentType() == null ? "" : c.getContentType();
            r.charset = charsetOf(r.contentType);
            r.totalLength = c.getContentLength();
            // For 4xx and 5xx answers the body comes from the error stream, which can be null,
            // giving an empty data array.
            InputStream in = code >= 400 ? c.getErrorStream() : c.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            if (in != null) {
                byte[] buf = new byte[8192];
                int n;
                // cancel stops the loop between reads; the bytes read so far stay in data, but
                // success is false.
                while (!cancelled && (n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                }
                in.close();
            }
            r.data = out.toByteArray();
            r.receivedLength = r.data.length;
            r.success = !cancelled && code >= 200 && code < 300;
        } catch (IOException | RuntimeException e) {
            Log.w(TAG, "request failed: " + url + ": " + e);
            r.success = false;
            // errorCode is still 0 only when the failure came before a response code arrived, so
            // -1 marks a failure without any HTTP status.
            if (r.errorCode == 0) {
                r.errorCode = -1;
            }
        } finally {
            if (c != null) {
                c.disconnect();
            }
            connection = null;
            r.updateTime = System.currentTimeMillis();
            r.elapsedTime = r.updateTime - begin;
        }
        return r;
    }

    /**
     * Downloads url into the file savePath in the background, continuing an existing partial file
     * with a Range request. Callbacks go to the listener on the handler. expectedSize, when above 0,
     * is taken as the full size if the server does not tell it. Returns false when a parameter is
     * missing.
     */
    public boolean start(final String url, final int expectedSize, final String savePath,
                         final HttpNotifyListener listener) {
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(savePath) || listener == null) {
            return false;
        }
        // Created once, on the looper of the thread that first calls start, or on the main looper
        // if that thread has none; later calls reuse it.
        if (handler == null) {
            Looper l = Looper.myLooper();
            handler = new Handler(l != null ? l : Looper.getMainLooper());
        }
        // Reset so an instance that was cancelled before can start a new download.
        cancelled = false;
        KwThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                download(url, expectedSize, savePath, listener);
            }
        });
        return true;
    }

    private void deliver(final Runnable r) {
        // Checked here and again when the runnable runs; the handler delivers in posting order, so
        // start comes before progress, and progress before finish or failure.
        if (!cancelled) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Nothing reaches the listener once the download is cancelled, even what was
                    // posted before.
                    if (!cancelled) {
                        r.run();
                    }
                }
            });
        }
    }

    private void download(String url, int expectedSize, String savePath, final HttpNotifyListener listener) {
        final ResponseData r = newResult(url);
        long begin = System.currentTimeMillis();
        File file = new File(savePath);
        File dir = file.getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        // Resume point: the bytes already in the file, or 0 when there is no regular file at
        // savePath.
        long have = file.isFile() ? file.length() : 0;
        HttpURLConnection c = null;
        RandomAccessFile raf = null;
        try {
            c = open(url);
            if (have > 0) {
                c.setRequestProperty("Range", "bytes=" + have + "-");
            }
            int code = c.getResponseCode();
            r.errorCode = code;
            r.contentType = c.getContentType() == null ? "" : c.getContentType();
            r.charset = charsetOf(r.contentType);
            // Example: the file holds 5000 bytes and expectedSize is 5000, so the Range starts
            // past the end and the answer is 416; this is reported as a start and a finish with no
            // progress. A 416 without that proof goes to fail below.
            if (code == 416 && have > 0 && expectedSize > 0 && have >= expectedSize) {
                // Already complete.
                r.success = true;
                r.totalLength = have;
                r.receivedLength = have;
                final int full = (int) have;
                deliver(new Runnable() {
                    @Override
                    public void run() {
                        listener.IHttpNotifyStart(HttpClient.this, full, r);
                    }
                });
                finish(listener, r, begin);
                return;
            }
            if (code != 200 && code != 206) {
                fail(listener, r, begin);
                return;
            }
            // 200 means the server sent the whole body, not the range, so writing restarts at 0
            // and setLength below cuts away the old bytes.
            if (code == 200) {
                have = 0;
            }
            long length = c.getContentLength();
            // Example: have 1000 and Content-Length 4000 give total 5000; no Content-Length with
            // expectedSize 0 gives -1, an unknown size.
            long total = length >= 0 ? length + have : (expectedSize > 0 ? expectedSize : -1);
            r.totalLength = total;
            final int full = (int) total;
            deliver(new Runnable() {
                @Override
                public void run() {
                    listener.IHttpNotifyStart(HttpClient.this, full, r);
                }
            });
            raf = new RandomAccessFile(file, "rw");
            // Cuts off anything past the resume point before appending at it.
            raf.setLength(have);
            raf.seek(have);
            InputStream in = c.getInputStream();
            byte[] buf = new byte[16 * 1024];
            int n;
            long size = have;
            while ((n = in.read(buf)) > 0) {
                // A cancel stops here without any final callback; the bytes written so far stay in
                // the file for a later resume.
                if (cancelled) {
                    in.close();
                    return;
                }
                raf.write(buf, 0, n);
                // The file position where this chunk starts, taken before size moves past it.
                final int offset = (int) size;
                size += n;
                // Copied because the next read overwrites buf before the handler runs this
                // callback.
                final byte[] chunk = new byte[n];
                System.arraycopy(buf, 0, chunk, 0, n);
                final int now = (int) size;
                // With an unknown total, progress reports the current size as the total.
                final int all = total > 0 ? (int) total : now;
                r.receivedLength = size;
                deliver(new Runnable() {
                    @Override
                    public void run() {
                        listener.IHttpNotifyProgress(HttpClient.this, all, now, chunk, offset);
                    }
                });
            }
            in.close();
            // Complete when the size reached total, or whenever the stream ends if the total is
            // unknown.
            r.success = total < 0 || size >= total;
            if (r.success) {
                finish(listener, r, begin);
            } else {
                fail(listener, r, begin);
            }
        } catch (IOException | RuntimeException e) {
            // Errors after a cancel, such as the one disconnect causes, are dropped without
            // logging or a callback.
            if (!cancelled) {
                Log.w(TAG, "download failed: " + url + ": " + e);
                if (r.errorCode == 0) {
                    r.errorCode = -1;
                }
                fail(listener, r, begin);
            }
        } finally {
            if (raf != null) {
                try {
                    raf.close();
                } catch (IOException ignored) {
                }
            }
            if (c != null) {
                c.disconnect();
            }
            connection = null;
        }
    }

    /**
     * Sets success, stamps the time and posts IHttpNotifyFinish; fail below does the same with
     * success false and IHttpNotifyFailed.
     */
    private void finish(final HttpNotifyListener listener, final ResponseData r, long begin) {
        r.success = true;
        r.updateTime = System.currentTimeMillis();
        r.elapsedTime = r.updateTime - begin;
        deliver(new Runnable() {
            @Override
            public void run() {
                listener.IHttpNotifyFinish(HttpClient.this, r);
            }
        });
    }

    private void fail(final HttpNotifyListener listener, final ResponseData r, long begin) {
        r.success = false;
        r.updateTime = System.currentTimeMillis();
        r.elapsedTime = r.updateTime - begin;
        deliver(new Runnable() {
            @Override
            public void run() {
                listener.IHttpNotifyFailed(HttpClient.this, r);
            }
        });
    }
}
