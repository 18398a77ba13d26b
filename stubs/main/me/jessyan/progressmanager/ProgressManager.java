/* Stand-in for ProgressManager (me.jessyan.progressmanager), not served by any registry: only the
   members this app calls, written from its callers. */
package me.jessyan.progressmanager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import me.jessyan.progressmanager.body.ProgressResponseBody;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Response;

/**
 * Keeps listeners per URL and, through an interceptor added to a client builder, reports how much
 * of each matching response body has been read.
 */
public final class ProgressManager {

    private static final long REFRESH_INTERVAL_MS = 150;

    private static volatile ProgressManager instance;

    /** Keys are held weakly: a URL nobody refers to any more drops its listeners. */
    private final Map<String, List<ProgressListener>> responseListeners = new WeakHashMap<>();

    private final Interceptor interceptor = new Interceptor() {
        @Override
        public Response intercept(Chain chain) throws IOException {
            String url = chain.request().url().toString();
            // Only the response is wrapped and the request body goes out unwatched, unlike
            // ProgressManager, which also wraps request bodies for upload listeners.
            return wrapResponseBody(url, chain.proceed(chain.request()));
        }
    };

    private ProgressManager() {
    }

    public static ProgressManager getInstance() {
        if (instance == null) {
            synchronized (ProgressManager.class) {
                if (instance == null) {
                    instance = new ProgressManager();
                }
            }
        }
        return instance;
    }

    /**
     * Adds the progress interceptor to the builder and returns the same builder.
     */
    public OkHttpClient.Builder with(OkHttpClient.Builder builder) {
        return builder.addInterceptor(interceptor);
    }

    /**
     * Registers a listener for the download (response body) of the given URL.
     */
    public void addResponseListener(String url, ProgressListener listener) {
        if (url == null || listener == null) {
            return;
        }
        synchronized (responseListeners) {
            List<ProgressListener> list = responseListeners.get(url);
            if (list == null) {
                list = new ArrayList<>();
                responseListeners.put(url, list);
            }
            if (!list.contains(listener)) {
                list.add(listener);
            }
        }
    }

    /** Matched on the URL the caller asked for, before any redirect. */
    private Response wrapResponseBody(String url, Response response) {
        if (response == null || response.body() == null) {
            return response;
        }
        List<ProgressListener> listeners;
        synchronized (responseListeners) {
            listeners = new ArrayList<>();
            for (Map.Entry<String, List<ProgressListener>> e : responseListeners.entrySet()) {
                if (sameUrl(e.getKey(), url)) {
                    listeners.addAll(e.getValue());
                }
            }
        }
        if (listeners.isEmpty()) {
            return response;
        }
        return response.newBuilder()
                .body(new ProgressResponseBody(response.body(), listeners, REFRESH_INTERVAL_MS))
                .build();
    }

    /** The registered key as written, or as OkHttp writes the same URL (e.g. with a trailing "/"). */
    private static boolean sameUrl(String key, String requestUrl) {
        if (key == null) {
            return false;
        }
        if (key.equals(requestUrl)) {
            return true;
        }
        // A key also matches when HttpUrl rewrites it into the request's form, for instance
        // gaining a trailing slash; ProgressManager itself looks the key up only as written.
        HttpUrl parsed = HttpUrl.parse(key);
        return parsed != null && parsed.toString().equals(requestUrl);
    }
}
