/*
 * Owns the process-wide network setup: one OkHttpClient with cache, timeouts and the app's
 * interceptors, a Retrofit instance using GsonConverterFactory and RxJava 2 call adapters, and the
 * ApiService made from it. Callers get the service through getApiService and run its observables
 * through subscribe2 or subscribeWithoutMapping. Both require an ApiObserver, optionally unwrap
 * BaseHttpResult envelopes with ResultMapper, and do the work on the io scheduler with results on
 * the main thread.
 */
package cn.zenrevik.boom.http;

import android.util.Log;

import cn.zenrevik.boom.bases.BoomApp;
import cn.zenrevik.boom.http.bean.BaseHttpResult;
import cn.zenrevik.boom.http.exception.ApiException;

import com.blankj.utilcode.util.NetworkUtils;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.functions.Function;

import java.io.File;
import java.net.ConnectException;
import java.util.concurrent.TimeUnit;

import me.jessyan.progressmanager.ProgressManager;

import okhttp3.Cache;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

public class HttpManager {

    private Retrofit retrofit;
    private ApiService apiService;


    /**
     * Holds the lazily created singleton.
     */
    private static class SingletonHolder {
        private static final HttpManager INSTANCE = new HttpManager();
    }

    public static HttpManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public static ApiService getApiService() {
        return getInstance().apiService;
    }

    public HttpManager() {
        retrofit = new Retrofit.Builder()
                .baseUrl(server("http://api.example/"))
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(createClient())
                .build();
        apiService = retrofit.create(ApiService.class);
    }

    /**
     * Puts the scheme, host and port of the system property boom.server (e.g.
     * http://127.0.0.1:8080/) in place of those of url; url as it is when the property is unset.
     */
    public static String server(String url) {
        HttpUrl s = HttpUrl.parse(System.getProperty("boom.server", url)), u = HttpUrl.parse(url);
        return u.newBuilder().scheme(s.scheme()).host(s.host()).port(s.port()).build().toString();
    }


    private OkHttpClient createClient() {
        File cacheDir = BoomApp.getInstance().getCacheDir();
        Log.d("cacheDir", cacheDir.getAbsolutePath());
        // 100 * 1024 * 1024 = 104857600 bytes, well within int range.
        int cacheSize = 100 * 1024 * 1024; // 100 MiB
        Cache cache = new Cache(new File(cacheDir, "responses"), cacheSize);

        // Wrapping the builder with ProgressManager lets listeners registered by URL, as in
        // Downloader, receive read progress.
        OkHttpClient.Builder b = ProgressManager.getInstance().with(new OkHttpClient.Builder());
        // Application interceptors run in the order added: logging, RequestCleaningInterceptor,
        // EncryptInterceptor, then FallbackInterceptor, so fallback lookups see the encoded URL.
        // The network interceptor runs later, and only for requests that reach the network rather
        // than the cache.
        b.addInterceptor(createLoggingInterceptor());
        b.addNetworkInterceptor(new NetworkConnectedInterceptor());
        b.addInterceptor(new RequestCleaningInterceptor());
        b.addInterceptor(new EncryptInterceptor());
        b.addInterceptor(new FallbackInterceptor());
        b.connectTimeout(20, TimeUnit.SECONDS);
        b.readTimeout(40, TimeUnit.SECONDS);
        b.writeTimeout(40, TimeUnit.SECONDS);
        b.cache(cache);
        b.retryOnConnectionFailure(true);

        return b.build();
    }

    /**
     * Log设置
     * level adb log不再打印
     *
     * @return HttpLoggingInterceptor
     */
    private HttpLoggingInterceptor createLoggingInterceptor() {
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
        // Level NONE makes this interceptor log nothing.
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.NONE);
        return loggingInterceptor;
    }


    public void subscribe2(Observable observable, Observer subscriber) {
        subscribeInternal(observable, subscriber, true);
    }

    public void subscribeWithoutMapping(Observable observable, Observer subscriber) {
        subscribeInternal(observable, subscriber, false);
    }

    private <T> void subscribeInternal(Observable<T> observable, Observer<T> subscriber, boolean needResultMapper) {
        // A null subscriber passes this check; any other observer must be an ApiObserver.
        if (subscriber != null && !(subscriber instanceof ApiObserver)) {
            throw new RuntimeException("observer must use CustomObserver");
        }
        // map is applied before compose, so unwrapping runs on the io thread and its exceptions
        // reach the observer as errors.
        Observable ob = needResultMapper ? observable.map(new ResultMapper<>()) : observable;
        // onTerminateDetach drops the references to upstream and observer once the stream ends or
        // is disposed.
        ob.onTerminateDetach().compose(new SchedulerTransformer<>()).subscribe(subscriber);
    }

    public static class ResultMapper<T> implements Function {
        @Override
        public Object apply(Object result) throws ConnectException {
            // Values that are not envelopes, such as payloads already unwrapped by
            // GsonConverterFactory, pass through unchanged.
            return result instanceof BaseHttpResult ? unwrap((BaseHttpResult) result) : result;
        }

        public T unwrap(final BaseHttpResult<T> result) throws ConnectException {
            if (result.isSuccess()) {
                final T data = result.getData();
                // A successful envelope with null data still counts as an error and carries the
                // status.
                if (data == null) {
                    throw new ApiException(null, result.getStatus(), "返回data为空");
                }
                return data;
            } else {
                // A failed status becomes ConnectException when the device has no connection,
                // otherwise ApiException with the server's status and message.
                if (NetworkUtils.isConnected()) {
                    throw new ApiException(null, result.getStatus(), result.getMsg());
                } else {
                    throw new ConnectException("网络不可用");
                }
            }
        }
    }
}
