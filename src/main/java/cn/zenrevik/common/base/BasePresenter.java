/*
 * Only the two lifecycle calls are declared; each implementer decides what starting and releasing
 * mean for its own screen.
 */
package cn.zenrevik.common.base;

/**
 * A presenter with a start and a stop: the screen calls {@link #subscribe()} once it is ready for
 * the presenter's work and {@link #unsubscribe()} when it goes away, after which the presenter
 * releases what it holds.
 */
public interface BasePresenter {

    void subscribe();

    void unsubscribe();
}
