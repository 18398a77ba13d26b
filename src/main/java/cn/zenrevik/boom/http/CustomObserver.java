/*
 * Sends a reactive request's callbacks through a chain of hooks that can be overridden. A value
 * goes to handle. A failure is converted once and then passed down onError, onApiError and
 * onFailure. A subclass overrides the step it needs, and overriding a step without calling super
 * stops the chain there.
 */
package cn.zenrevik.boom.http;

import cn.zenrevik.boom.http.exception.ApiException;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * Observer of {@link RetrofitClient}'s requests. A value goes to onNext, which hands it to
 * handle; a failure becomes an ApiException (see {@link ApiObserver#toApiException}) that goes to
 * onError(ApiException), then onApiError, then onFailure.
 */
public abstract class CustomObserver<T> implements Observer<T> {

    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onNext(T t) {
        handle(t);
    }

    public void handle(T t) {
    }

    @Override
    public void onError(Throwable e) {
        // The argument is an ApiException, so overload resolution picks the more specific
        // onError(ApiException) here and does not call this method again.
        onError(ApiObserver.toApiException(e));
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
    }
}
