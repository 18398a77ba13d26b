/*
 * Binds the views of FindFragment: the constructor looks up the three required views by id, stores
 * them in the fragment's fields and routes search-bar clicks to onSearchViewClick through a
 * debouncing listener. unbind reverses this once, nulling the fields and detaching the click
 * listener.
 */
package cn.zenrevik.boom.ui.search;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.zenrevik.boom.R;

public class FindFragment_ViewBinding implements Unbinder {
    private FindFragment target;

    /**
     * Kept so that unbind can remove the click listener set in the constructor.
     */
    private View searchBarView;

    @UiThread
    public FindFragment_ViewBinding(final FindFragment target, View source) {
        this.target = target;

        View view;
        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.find_list, "field 'mRecyclerView'", RecyclerView.class);
        view = Utils.findRequiredView(source, R.id.find_searchbar_search, "field 'mSearchView' and method 'onSearchViewClick'");
        target.mSearchView = Utils.castView(view, R.id.find_searchbar_search, "field 'mSearchView'", TextView.class);
        searchBarView = view;
        // DebouncingOnClickListener drops clicks that arrive in quick succession, so a double tap
        // opens one result page.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onSearchViewClick(clicked);
            }
        });
        target.mSwipeRefreshLayout = Utils.findRequiredViewAsType(source, cn.zenrevik.video.R.id.swipe_refresh_layout, "field 'mSwipeRefreshLayout'", SwipeRefreshLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        FindFragment target = this.target;
        // A second unbind fails here because the first one cleared target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mRecyclerView = null;
        target.mSearchView = null;
        target.mSwipeRefreshLayout = null;

        searchBarView.setOnClickListener(null);
        searchBarView = null;
    }
}
