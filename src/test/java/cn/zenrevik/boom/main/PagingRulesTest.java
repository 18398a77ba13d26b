/*
 * Tests BasePagingFragment's paging rules on Page, a minimal subclass holding a string list that
 * is started on the running activity. Page opens up the protected showData, appendData and
 * mAdapter, so the test feeds rows and totals directly and nothing is fetched. The adapter's
 * load-more view is replaced by a HistoryLoadMoreView kept in a field, whose status shows whether
 * the base class kept paging, ended or failed.
 */
package cn.zenrevik.boom.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.loadmore.LoadMoreView;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.zenrevik.boom.AppDriver;
import cn.zenrevik.common.base.BasePagingFragment;
import cn.zenrevik.common.ui.HistoryLoadMoreView;
import cn.zenrevik.common.view.MultipleStatusView;
import me.yokeyword.fragmentation.SupportActivity;

/** The rules of the list pages (BasePagingFragment): the end of paging, the empty and error states. */
@RunWith(RobolectricTestRunner.class)
public class PagingRulesTest {

    /**
     * Its rows are plain strings shown in the platform's one-line list item.
     */
    public static class Page extends BasePagingFragment {
        @Override
        protected BaseQuickAdapter createAdapter() {
            return new BaseQuickAdapter<String, BaseViewHolder>(android.R.layout.simple_list_item_1) {
                @Override
                protected void convert(BaseViewHolder helper, String item) {
                    ((TextView) helper.itemView).setText(item);
                }
            };
        }

        @Override
        protected void loadMore() {
        }

        void show(java.util.List<String> rows, int total) {
            showData(rows, total);
        }

        void append(java.util.List<String> rows) {
            appendData(rows);
        }

        BaseQuickAdapter rows() {
            return mAdapter;
        }
    }

    private AppDriver app;
    private Page page;
    private final LoadMoreView more = new HistoryLoadMoreView();

    @Before
    public void openPage() throws Exception {
        app = new AppDriver().start();
        page = new Page();
        ((SupportActivity) app.current()).start(page);
        app.settle();
        // The load-more view is set after settle, once the page's view and adapter exist.
        page.rows().setLoadMoreView(more);
    }

    @Test
    public void pagingEndsWhenAllRowsOrAnEmptyPageArrived() {
        // Two of three rows leave paging open; appending the third reaches the total of 3 and ends
        // it.
        page.show(Arrays.asList("a", "b"), 3);
        assertEquals(LoadMoreView.STATUS_DEFAULT, more.getLoadMoreStatus());
        page.append(Collections.singletonList("c"));
        assertEquals(LoadMoreView.STATUS_END, more.getLoadMoreStatus());

        // With a total of 0, the empty append still ends paging and keeps the 2 rows, so an empty
        // page alone closes the list.
        page.show(Arrays.asList("a", "b"), 0);
        page.append(Collections.emptyList());
        assertEquals(LoadMoreView.STATUS_END, more.getLoadMoreStatus());
        assertEquals(2, page.rows().getData().size());
    }

    @Test
    public void emptyAndErrorStatesTakeTheListsPlaceOnlyWhenItHasNoRows() {
        MultipleStatusView status = page.getView().findViewById(cn.zenrevik.boom.R.id.multiple_status_view);
        page.show(Collections.emptyList(), 0);
        app.settle();
        assertEquals(MultipleStatusView.STATUS_EMPTY, status.getViewStatus());
        assertTrue(app.texts().contains("暂无数据"));

        // With no rows, a request error replaces the list with the error state.
        page.onRequestError(500, "服务器开小差了");
        app.settle();
        assertEquals(MultipleStatusView.STATUS_ERROR, status.getViewStatus());

        // Once a row is shown, the same error only marks load-more as failed and leaves the list
        // in place.
        page.show(Collections.singletonList("a"), 5);
        page.onRequestError(500, "服务器开小差了");
        assertEquals(LoadMoreView.STATUS_FAIL, more.getLoadMoreStatus());
    }
}
