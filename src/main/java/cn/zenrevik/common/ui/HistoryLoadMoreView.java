/*
 * Tells the adapter library's load-more footer which layout to inflate and which view inside it
 * stands for each footer state; every id returned here names a view in common_history_load_more.
 */
package cn.zenrevik.common.ui;

import com.chad.library.adapter.base.loadmore.LoadMoreView;

import cn.zenrevik.common.R;

/**
 * Load-more footer of the history-style lists (clips feed, comments, play history): a spinner with
 * "正在加载...", "加载失败，点击重试" when a page failed, and "没有更多了" at the end.
 */
public class HistoryLoadMoreView extends LoadMoreView {

    @Override
    public int getLayoutId() {
        return R.layout.common_history_load_more;
    }

    @Override
    protected int getLoadingViewId() {
        return R.id.history_load_more_loading;
    }

    @Override
    protected int getLoadFailViewId() {
        return R.id.history_load_more_fail;
    }

    @Override
    protected int getLoadEndViewId() {
        return R.id.history_load_more_end;
    }
}
