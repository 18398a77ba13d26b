package cn.zenrevik.common.base;

import com.trello.rxlifecycle2.LifecycleTransformer;
import com.trello.rxlifecycle2.android.FragmentEvent;

/**
 * A screen that a presenter talks to. Requests the presenter makes for it are bound to the
 * screen's lifecycle through {@link #bindUntilEvent}, so an answer arriving after that event (for
 * example FragmentEvent.DESTROY_VIEW) is dropped. {@link BaseFragment} implements it.
 */
public interface BaseView {

    <T> LifecycleTransformer<T> bindUntilEvent(FragmentEvent event);
}
