/*
 * Routes every RxJava callback of a request into optional hooks, each a no-op by default, so a
 * subclass overrides only what it needs. Values and failures take separate paths, and both end in
 * onFinish, which runs once whichever way the request ends.
 */
package cn.zenrevik.boom.http;

import android.support.annotation.Nullable;

import cn.zenrevik.boom.http.exception.ApiException;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import retrofit2.HttpException;

/**
 * Observer of {@link HttpManager}'s requests. A value goes to onNext, which hands it to
 * onSuccess; any failure (a failed status, no network, an empty or unreadable body) becomes an
 * ApiException that goes to onError(ApiException), then onApiError, then onFailure, so a caller
 * overrides whichever of them it uses. onFinish follows both the end and the failure.
 */
public abstract class ApiObserver<T> implements Observer<T> {

    /** Local codes, the same as the app's other request helpers use. */
    private static final int CODE_NO_NETWORK = 1002;
    private static final int CODE_BAD_ANSWER = 1004;

    // The parameters are marked @Nullable so that Kotlin subclasses may take them as nullable or
    // not (Kotlin sees a platform type where this and Observer's @NonNull disagree).
    @Override
    public void onSubscribe(@Nullable Disposable d) {
    }

    /**
     * Each emitted value is handed on as is; an Observable that emits several values calls
     * onSuccess each time.
     */
    @Override
    public void onNext(@Nullable T t) {
        onSuccess(t);
    }

    public void onSuccess(T t) {
    }

    @Override
    public void onError(Throwable e) {
        // The static type ApiException of toApiException's result selects the ApiException
        // overload, so this is not a recursive call; passing a Throwable-typed value would loop
        // back into this method.
        onError(toApiException(e));
        // Runs after the whole failure chain, so cleanup in onFinish sees the error already
        // reported.
        onFinish();
    }

    public void onError(ApiException e) {
        onApiError(e);
    }

    public void onApiError(ApiException e) {
        onFailure(e);
    }

    public void onFailure(ApiException e) {
    }

    @Override
    public void onComplete() {
        onFinish();
    }

    public void onFinish() {
    }

    /**
     * An ApiException as it is; an HTTP error status with its code; a connection failure as
     * 1002; anything else (an empty or unparsable body included) as 1004.
     */
    public static ApiException toApiException(Throwable e) {
        if (e instanceof ApiException) {
            return (ApiException) e;
        }
        // For example a 404 response becomes code 404 with the message 服务器错误(404).
        if (e instanceof HttpException) {
            HttpException he = (HttpException) e;
            return new ApiException(e, he.code(), "服务器错误(" + he.code() + ")");
        }
        // A timeout counts as no network, just like a refused connection or an unresolvable host.
        if (e instanceof ConnectException || e instanceof UnknownHostException
                || e instanceof SocketTimeoutException) {
            return new ApiException(e, CODE_NO_NETWORK, "网络未连接");
        }
        // Everything else lands here, such as a failure to parse the body.
        return new ApiException(e, CODE_BAD_ANSWER, "获取服务器数据失败");
    }
}
