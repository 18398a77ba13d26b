/* Stand-in for BaseRecyclerViewAdapterHelper 2.x (com.chad.library), not served by any registry: only
 * the members this app calls, written from its callers. */
package com.chad.library.adapter.base.loadmore;

import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;

import com.chad.library.adapter.base.BaseViewHolder;

/**
 * The load-more footer of a {@link com.chad.library.adapter.base.BaseQuickAdapter}. A subclass names
 * its layout and the three views inside it (loading, failed, no more data); the adapter moves the
 * status and this class shows the view of the current status.
 */
public abstract class LoadMoreView {

    public static final int STATUS_DEFAULT = 1;
    public static final int STATUS_LOADING = 2;
    public static final int STATUS_FAIL = 3;
    public static final int STATUS_END = 4;

    private int mLoadMoreStatus = STATUS_DEFAULT;
    private boolean mLoadMoreEndGone = false;

    public void setLoadMoreStatus(int loadMoreStatus) {
        this.mLoadMoreStatus = loadMoreStatus;
    }

    public int getLoadMoreStatus() {
        return mLoadMoreStatus;
    }

    /** Shows the view of the current status and hides the other two. */
    public void convert(BaseViewHolder holder) {
        switch (mLoadMoreStatus) {
            case STATUS_LOADING:
                show(holder, getLoadingViewId(), true);
                show(holder, getLoadFailViewId(), false);
                show(holder, getLoadEndViewId(), false);
                break;
            case STATUS_FAIL:
                show(holder, getLoadingViewId(), false);
                show(holder, getLoadFailViewId(), true);
                show(holder, getLoadEndViewId(), false);
                break;
            case STATUS_END:
                show(holder, getLoadingViewId(), false);
                show(holder, getLoadFailViewId(), false);
                show(holder, getLoadEndViewId(), true);
                break;
            case STATUS_DEFAULT:
            default:
                show(holder, getLoadingViewId(), false);
                show(holder, getLoadFailViewId(), false);
                show(holder, getLoadEndViewId(), false);
                break;
        }
    }

    private static void show(BaseViewHolder holder, int viewId, boolean visible) {
        // A layout without the view is skipped here; the library calls setGone on the loading and
        // fail ids directly, which fails when the layout lacks them, and only skips an end id of
        // 0.
        if (viewId != 0 && holder.itemView.findViewById(viewId) != null) {
            holder.setGone(viewId, visible);
        }
    }

    /** When true, loadMoreEnd removes the footer instead of showing the "no more data" view. */
    public final void setLoadMoreEndGone(boolean loadMoreEndGone) {
        this.mLoadMoreEndGone = loadMoreEndGone;
    }

    public final boolean isLoadEndGone() {
        return mLoadMoreEndGone;
    }

    /** The footer's layout. */
    public abstract @LayoutRes int getLayoutId();

    /** The view shown while the next page loads. */
    protected abstract @IdRes int getLoadingViewId();

    /** The view shown when loading failed; tapping the footer then loads again. */
    protected abstract @IdRes int getLoadFailViewId();

    /** The view shown when there is no more data (0 if the layout has none). */
    protected abstract @IdRes int getLoadEndViewId();
}
