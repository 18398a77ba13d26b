/*
 * Builds one Retrofit client and ApiService on first access to getInstance, using an OkHttpClient
 * with progress tracking, a disk cache and a set of interceptors. Callers pass an ApiService
 * Observable and a CustomObserver to request, which maps BaseHttpResult wrappers to their data
 * through ServerResponseFunc, or to requestRaw, which leaves values as they are. Both paths detach
 * on termination and apply SchedulerTransformer before subscribing.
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
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

/**
 * RetrofitBase基类
 */

public class RetrofitClient {

    private Retrofit retrofit;
    private ApiService apiService;

    /**
     * The holder class is loaded on the first getInstance call, and JVM class initialization runs
     * the constructor only once, even across threads.
     */
    private static class SingletonHolder {
        private static final RetrofitClient instance = new RetrofitClient();
    }

    public static RetrofitClient getInstance() {
        return SingletonHolder.instance;
    }

    public static ApiService getApiService() {
        return getInstance().apiService;
    }

    /**
     * Unwraps a BaseHttpResult into its data, turning every non-success into an exception the
     * observer sees as onError; a payload the converter has already unwrapped passes as it is.
     */
    public static class ServerResponseFunc<T> implements Function<Object, T> {
        @Override
        public T apply(Object result) throws ConnectException {
            // A BaseHttpResult is unwrapped; any other value, such as a raw ResponseBody, is
            // returned after an unchecked cast.
            return result instanceof BaseHttpResult ? extractData((BaseHttpResult<T>) result) : (T) result;
        }

        public T extractData(BaseHttpResult<T> baseHttpResult) throws ConnectException {
            // Success with null data still fails with an ApiException. A failed result becomes a
            // ConnectException when the device is offline, and an ApiException carrying the server
            // status and message otherwise.
            if (baseHttpResult.isSuccess()) {
                if (baseHttpResult.getData() == null) {
                    throw new ApiException(null, baseHttpResult.getStatus(), "返回data为空");
                } else {
                    return baseHttpResult.getData();
                }
            } else if (!NetworkUtils.isConnected()) {
                throw new ConnectException("网络不可用");
            } else {
                throw new ApiException(
                        null, baseHttpResult.getStatus(), baseHttpResult.getMsg());
            }
        }
    }

    private RetrofitClient() {
        retrofit = new Retrofit.Builder().baseUrl(HttpManager.server("http://music-api.example/"))
                .addConverterFactory(JsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create()).client(createClient())
                .build();
        apiService = retrofit.create(ApiService.class);
    }

    /**
     * 创建OkHttpClient
     */
    private OkHttpClient createClient() {
        File cacheDir = BoomApp.getInstance().getCacheDir();
        Log.d("cacheDir", cacheDir.getAbsolutePath());
        // The cache lives in the app cache dir under "responses" and holds at most 100 * 1024 *
        // 1024 = 104,857,600 bytes.
        Cache cache = new Cache(new File(cacheDir, "responses"), 100 * 1024 * 1024);

        // Wrapping the builder with ProgressManager lets listeners registered by URL, as in
        // Downloader, receive upload and download progress.
        OkHttpClient.Builder builder =
                ProgressManager.getInstance().with(new OkHttpClient.Builder());
        // Application interceptors run in the order added: logging, Base, Encrypt, then
        // KWTCPProxy. KWTCPProxy therefore sees the response coming back from the cache and
        // network, and its replacement passes back up through the earlier interceptors.
        // CacheInterceptor is a network interceptor and runs only when a request reaches the
        // network.
        builder.addInterceptor(createLoggingInterceptor());
        builder.addNetworkInterceptor(new CacheInterceptor());
        builder.addInterceptor(new BaseInterceptor());
        builder.addInterceptor(new EncryptInterceptor());
        builder.addInterceptor(new KWTCPProxyInterceptor());
        builder.connectTimeout(20L, TimeUnit.SECONDS);
        builder.readTimeout(40L, TimeUnit.SECONDS);
        builder.writeTimeout(40L, TimeUnit.SECONDS);
        builder.cache(cache);
        builder.retryOnConnectionFailure(true);
        return builder.build();
    }

    /**
     * 创建LoggingInterceptor
     */
    private HttpLoggingInterceptor createLoggingInterceptor() {
        HttpLoggingInterceptor logInterceptor = new HttpLoggingInterceptor();
        // Level.NONE makes this interceptor log nothing.
        logInterceptor.setLevel(HttpLoggingInterceptor.Level.NONE);
        return logInterceptor;
    }

    /**
     * 外部统一请求调用接口
     */
    public void request(Observable observable, Observer observer) {
        doRequest(observable, observer, true);
    }

    /**
     * 外部统一请求调用接口
     */
    public void requestRaw(Observable observable, Observer observer) {
        doRequest(observable, observer, false);
    }

    /**
     * 外部统一请求调用接口
     */
    private <T> void doRequest(
            Observable<T> observable, Observer<T> observer, boolean doServerResponse) {
        // A null observer passes this check, but any observer that is not a CustomObserver is
        // rejected before subscribing. The raw Function cast lets map change the element type from
        // the wrapper to its data.
        if (observer != null && !(observer instanceof CustomObserver)) {
            throw new RuntimeException("observer must use CustomObserver");
        }
        (doServerResponse ? observable.map((Function) new ServerResponseFunc<>()) : observable).onTerminateDetach()
               .compose(new SchedulerTransformer<>()).subscribe(observer);
    }
}
