/*
 * Drives one paged list through its life. onViewCreated finds the views, takes the adapter from
 * createAdapter, hangs a status view off it as the empty view, and wires pull-to-refresh, retry
 * and load-more to refresh and loadMore before asking for the first page. Subclass requests answer
 * into showData, appendData, onRequestError or showErrorMessage. Each of these first stops the
 * refresh spinner, then picks between the status view and the adapter's load-more footer. The
 * total from showData is kept so updateLoadMore can end paging once the rows reach it.
 */
package cn.zenrevik.common.base;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.ArrayList;
import java.util.List;

import cn.zenrevik.common.R;
import cn.zenrevik.common.ui.HistoryLoadMoreView;
import cn.zenrevik.common.view.MultipleStatusView;

/**
 * A page showing one paged list: a toolbar (id toolbar, shown when {@link #useToolbar()}), a
 * SwipeRefreshLayout (id swipe_refresh_layout) around a RecyclerView (id recycler_view) whose
 * adapter the subclass makes in {@link #createAdapter()}. The loading, empty and error states are
 * shown by a MultipleStatusView set as the adapter's empty view ({@link #statusView}), so they
 * take the list's place while it has no rows.
 * <p>
 * The first page is asked for with {@link #refresh(boolean)} (false) once the view is made, and
 * again (true) on pull-to-refresh or a tap on the error state; by default that calls
 * {@link #toggleBackNavigation(boolean)}, where subclasses load it. The next pages are asked for
 * with {@link #loadMore()} when the list is scrolled to its end. Answers come back through
 * {@link #showData(List, int)} (first page, with the total), {@link #appendData(List)} (later
 * pages) and {@link #onRequestError(int, String)}.
 * <p>
 * Subclasses may inflate their own layout holding those ids instead of calling
 * super.onCreateView.
 */
public abstract class BasePagingFragment extends BaseFragment {

    /**
     * Each pair of fields (the two SwipeRefreshLayout fields, the two RecyclerView fields and the
     * two adapter fields) holds the same object, assigned together in onViewCreated, so either
     * name may be read.
     */
    protected SwipeRefreshLayout swipeRefreshLayout;
    protected SwipeRefreshLayout mSwipeRefreshLayout;
    protected RecyclerView recyclerView;
    protected RecyclerView mRecyclerView;
    @SuppressWarnings("rawtypes")
    protected BaseQuickAdapter adapter;
    @SuppressWarnings("rawtypes")
    protected BaseQuickAdapter mAdapter;
    /** The loading, empty and error states, inside the adapter's empty view. */
    protected MultipleStatusView statusView;

    /** The total the server gave with the first page; 0 or less when unknown. */
    private int total;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment's host adds the returned view itself.
        return inflater.inflate(R.layout.fragment_base_paging, container, false);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        swipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout);
        mSwipeRefreshLayout = swipeRefreshLayout;
        recyclerView = view.findViewById(R.id.recycler_view);
        mRecyclerView = recyclerView;

        // toolbar is inherited and may be null, in which case the toolbar setup is skipped.
        if (toolbar != null) {
            if (useToolbar()) {
                toolbar.setVisibility(View.VISIBLE);
                applyToolbar(toolbar, null, true);
            } else {
                toolbar.setVisibility(View.GONE);
            }
        }

        adapter = createAdapter();
        mAdapter = adapter;
        // Runs before the adapter is bound, so the RecyclerView already has its layout manager
        // when rows first arrive.
        initLayoutManager();
        if (adapter != null) {
            adapter.setEmptyView(R.layout.multiple_status_view, recyclerView);
            // statusView is looked up inside the adapter's empty view, so it stays null when
            // createAdapter gave no adapter; every later use checks it for null.
            statusView = (MultipleStatusView) adapter.getEmptyView().findViewById(R.id.multiple_status_view);
            // A retry shows the loading state at once, then asks again with force true, as a pull
            // does.
            statusView.setOnRetryClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    statusView.showLoading();
                    refresh(true);
                }
            });
            // Loading stays on screen until the first answer replaces it.
            statusView.showLoading();
            adapter.setLoadMoreView(new HistoryLoadMoreView());
            // loadMore's answer must end in appendData or onRequestError, since those are what
            // move the footer out of its loading state.
            adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
                @Override
                public void onLoadMoreRequested() {
                    loadMore();
                }
            }, recyclerView);
            adapter.bindToRecyclerView(recyclerView);
        }
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    refresh(true);
                }
            });
        }
        // Asked only after the adapter, statusView and listeners are set, so an answer that comes
        // back at once still finds them.
        refresh(false);
    }

    @Override
    public void onDestroyView() {
        // Stops the spinner and drops the listener before the view goes, so a pull cannot call
        // refresh on a torn-down list.
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
            swipeRefreshLayout.setOnRefreshListener(null);
        }
        super.onDestroyView();
    }

    /** The list's adapter; it starts empty and is filled by showData and appendData. */
    @NonNull
    protected abstract BaseQuickAdapter createAdapter();

    /** Asks for the page after the last one shown; its rows go to appendData. */
    protected abstract void loadMore();

    /** Sets the RecyclerView's layout manager: a vertical list by default. */
    protected void initLayoutManager() {
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
    }

    /** Whether the toolbar is shown (with a back arrow); hidden by default. */
    protected boolean useToolbar() {
        return false;
    }

    /**
     * Asks for the first page: when the view is made (false) and on pull-to-refresh or a retry
     * (true). Calls {@link #toggleBackNavigation(boolean)} unless overridden.
     */
    protected void refresh(boolean force) {
        toggleBackNavigation(force);
    }

    /** Where subclasses ask for the first page (see {@link #refresh(boolean)}). */
    protected void toggleBackNavigation(boolean force) {
    }

    /** Whether the "no more" footer is taken away once the last page is shown. */
    protected boolean isLoadMoreEndHidden() {
        return false;
    }

    /** The text of the empty state; {@link #getEmptyHint()} unless overridden. */
    protected CharSequence getEmptyMessage() {
        return getEmptyHint();
    }

    protected CharSequence getEmptyHint() {
        return "暂无数据";
    }

    // ---------------------------------------------------------------- answers

    /**
     * Shows the first page (replacing the rows; the list is copied) with the total count of rows;
     * an empty page shows the empty state.
     */
    @SuppressWarnings("unchecked")
    protected void showData(List<?> data, int total) {
        // total is stored even when adapter is null, so updateLoadMore always reads the latest
        // count.
        this.total = total;
        stopRefreshing();
        if (adapter == null) {
            return;
        }
        // A null page becomes an empty list, and the copy keeps later changes to the caller's list
        // out of the adapter.
        adapter.setNewData(data == null ? new ArrayList<>() : new ArrayList<>(data));
        if (adapter.getData().isEmpty()) {
            showEmpty();
        } else if (statusView != null) {
            statusView.showContent();
        }
        // pageEmpty comes from the page given, not the adapter. For example, total 25 with 20 rows
        // leaves paging open.
        updateLoadMore(data == null || data.isEmpty());
    }

    /** Adds the rows of a later page; an empty page ends the paging. */
    @SuppressWarnings("unchecked")
    protected void appendData(List<?> data) {
        stopRefreshing();
        if (adapter == null) {
            return;
        }
        // An empty page ends paging without looking at total.
        if (data == null || data.isEmpty()) {
            adapter.loadMoreEnd(isLoadMoreEndHidden());
            return;
        }
        adapter.addData(data);
        // Passing false leaves only the total able to end paging. With total 25, pages of 20 then
        // 5 give size 25, so the footer turns to its end state.
        updateLoadMore(false);
    }

    /** Shows the empty state with {@link #getEmptyMessage()}. */
    protected void showEmpty() {
        stopRefreshing();
        if (statusView != null) {
            statusView.showEmpty(getEmptyMessage());
        }
    }

    private void updateLoadMore(boolean pageEmpty) {
        int size = adapter.getData().size();
        // A total of 0 or less means unknown, so then only an empty page ends paging. A size at or
        // past total ends it even if the server sent more rows than it counted.
        if (pageEmpty || (total > 0 && size >= total)) {
            adapter.loadMoreEnd(isLoadMoreEndHidden());
        } else {
            adapter.loadMoreComplete();
        }
    }

    /**
     * A request failed: with rows shown the load-more footer offers a retry, otherwise the error
     * (or no-network) state takes the list's place.
     */
    @Override
    public void onRequestError(int code, String message) {
        dismissLoadingDialog();
        stopRefreshing();
        // With rows on screen the error must not hide them, so only the footer shows the failure.
        if (adapter != null && !adapter.getData().isEmpty()) {
            adapter.loadMoreFail();
            return;
        }
        // Without a statusView the base class handles the error.
        if (statusView == null) {
            super.onRequestError(code, message);
        } else if (isNoNetwork(code)) {
            statusView.showNoNetwork();
        } else {
            statusView.showError(TextUtils.isEmpty(message) ? null : message);
        }
    }

    /** Shows the message in the error state while the list is empty, else as a toast. */
    @Override
    public void showErrorMessage(CharSequence message) {
        stopRefreshing();
        // The error state is used only when nothing is listed, so rows already shown are never
        // covered by it.
        if (statusView != null && (adapter == null || adapter.getData().isEmpty())) {
            statusView.showError(message);
        } else {
            super.showErrorMessage(message);
        }
    }

    private void stopRefreshing() {
        // Checking isRefreshing first skips the call when no spinner is running.
        if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }
}
