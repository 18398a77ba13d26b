/*
 * Implementers write only the abstract pair; the defaults forward subscribe and unsubscribe to
 * them, so overriding a default would break that equivalence. The interface does not extend
 * BasePresenter.
 */
package cn.zenrevik.common.base;

/**
 * A presenter that its screen starts and stops: {@link #showEmptyState()} is called when the
 * screen begins to use it (the presenter then starts its work, such as the first load) and
 * {@link #showContentState()} when the screen is done with it (the presenter releases what it
 * holds). {@link #subscribe()} and {@link #unsubscribe()} are the same two calls under the names
 * of {@link BasePresenter}.
 */
public interface ContentStateView {

    void showEmptyState();

    void showContentState();

    default void subscribe() {
        showEmptyState();
    }

    default void unsubscribe() {
        showContentState();
    }
}
