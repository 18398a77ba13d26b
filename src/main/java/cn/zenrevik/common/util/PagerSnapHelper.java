/*
 * Adds page-change reporting to the support library's PagerSnapHelper. attach installs the
 * snapping and a scroll listener; each time scrolling becomes idle, a posted check reads the first
 * visible position from the LinearLayoutManager. When that item differs from the last reported
 * page and its top sits at 0, the check calls the listener with the new and previous positions and
 * stores the new one. detach undoes attach and drops the listener, and needs attach to have run
 * first.
 */
package cn.zenrevik.common.util;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Snaphelper for view pager
 */

public class PagerSnapHelper {
    android.support.v7.widget.PagerSnapHelper snapHelper = new android.support.v7.widget.PagerSnapHelper();

    private RecyclerView recyclerView;
    private OnPageChangeListener pageChangeListener;
    /**
     * Starts at 0, so settling on position 0 first reports nothing and the first report gives 0 as
     * the previous position.
     */
    private int snapPosition;

    private RecyclerView.OnScrollListener scrollListener;

    public void attach(RecyclerView recyclerView) {
        snapHelper.attachToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
        this.scrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    checkPageChanged();
                }
            }
        };

        this.recyclerView.addOnScrollListener(scrollListener);
    }

    private void checkPageChanged() {
        // The check is queued on the view's UI thread instead of running inside the scroll
        // callback.
        recyclerView.post(() -> {
            if (!(recyclerView.getLayoutManager() instanceof LinearLayoutManager)) {
                throw new RuntimeException("RecyclerView LayoutManager must be LinearLayoutManager");
            }

            int position = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
            if (position == snapPosition) {
                return;
            }

            RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(position);
            if (viewHolder == null) {
                return;
            }

            // Only an item whose top is exactly 0 counts as settled; otherwise nothing changes and
            // the next idle state checks again.
            if (viewHolder.itemView.getTop() == 0) {
                if (pageChangeListener != null) {
                    pageChangeListener.onPageChanged(position, snapPosition, viewHolder);
                }
                snapPosition = position;
            }
        });
    }

    public void setPageChangeListener(OnPageChangeListener pageChangeListener) {
        this.pageChangeListener = pageChangeListener;
    }

    public void detach() {
        snapHelper.attachToRecyclerView(null);
        recyclerView.removeOnScrollListener(scrollListener);
        recyclerView.setOnFlingListener(null);
        pageChangeListener = null;
    }

    public interface OnPageChangeListener {
        void onPageChanged(int position, int previousPosition, RecyclerView.ViewHolder viewHolder);
    }
}
