/* Stand-in for ProgressManager (me.jessyan.progressmanager), not served by any registry: only the
   members this app calls, written from its callers. */
package me.jessyan.progressmanager.body;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.IOException;
import java.util.List;

import me.jessyan.progressmanager.ProgressListener;
import okhttp3.MediaType;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

/**
 * Wraps a response body and reports the bytes read through it to the listeners, at most every
 * refreshInterval ms and once more at the end.
 */
public class ProgressResponseBody extends ResponseBody {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final ResponseBody delegate;
    private final ProgressListener[] listeners;
    private final long refreshInterval;
    private final ProgressInfo info = new ProgressInfo(System.currentTimeMillis());
    private BufferedSource bufferedSource;

    public ProgressResponseBody(ResponseBody delegate, List<ProgressListener> listeners, long refreshInterval) {
        this.delegate = delegate;
        this.listeners = listeners.toArray(new ProgressListener[0]);
        this.refreshInterval = refreshInterval;
    }

    @Override
    public MediaType contentType() {
        return delegate.contentType();
    }

    @Override
    public long contentLength() {
        return delegate.contentLength();
    }

    @Override
    public BufferedSource source() {
        if (bufferedSource == null) {
            bufferedSource = Okio.buffer(counting(delegate.source()));
        }
        return bufferedSource;
    }

    private Source counting(Source source) {
        return new ForwardingSource(source) {
            private long total;
            private long lastReport;

            @Override
            public long read(Buffer sink, long byteCount) throws IOException {
                long read;
                try {
                    read = super.read(sink, byteCount);
                } catch (IOException e) {
                    reportError(e);
                    throw e;
                }
                if (read != -1) {
                    total += read;
                }
                long now = SystemClock.elapsedRealtime();
                boolean finished = read == -1 || total == contentLength();
                if (finished || now - lastReport >= refreshInterval) {
                    lastReport = now;
                    info.update(total, contentLength());
                    report(info.copy());
                }
                return read;
            }
        };
    }

    private void report(final ProgressInfo snapshot) {
        for (final ProgressListener listener : listeners) {
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    listener.onProgress(snapshot);
                }
            });
        }
    }

    private void reportError(final Exception e) {
        for (final ProgressListener listener : listeners) {
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    listener.onError(info.getId(), e);
                }
            });
        }
    }
}
