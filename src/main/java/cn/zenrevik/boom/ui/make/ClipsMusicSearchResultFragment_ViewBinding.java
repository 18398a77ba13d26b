/*
 * Looks up the search result fragment's views by id, stores them in its fields and wires the clear
 * and cancel buttons to its click methods through debouncing listeners. ButterKnife.bind in the
 * fragment's onCreateView creates this binding. Every lookup is required, so a layout missing any
 * of these ids makes binding throw. unbind clears the fields and listeners and may run only once.
 */
package cn.zenrevik.boom.ui.make;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.zenrevik.boom.R;

public class ClipsMusicSearchResultFragment_ViewBinding implements Unbinder {
    private ClipsMusicSearchResultFragment target;

    /**
     * The two button views are kept so that unbind can remove their click listeners.
     */
    private View clearBtnView;
    private View cancelBtnView;

    @UiThread
    public ClipsMusicSearchResultFragment_ViewBinding(final ClipsMusicSearchResultFragment target, View source) {
        this.target = target;

        View view;
        target.mInputEdit = Utils.findRequiredViewAsType(source, R.id.search_bar_et, "field 'mInputEdit'", EditText.class);
        view = Utils.findRequiredView(source, R.id.search_bar_btn_clear, "field 'clearBtn' and method 'onClearInputBtnClick'");
        target.clearBtn = view;
        clearBtnView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClearInputBtnClick(v);
            }
        });
        target.layout_Content = Utils.findRequiredView(source, R.id.find_result_content, "field 'layout_Content'");
        target.layout_history = Utils.findRequiredView(source, R.id.find_result_history, "field 'layout_history'");
        target.mTipListView = Utils.findRequiredViewAsType(source, R.id.find_result_tip, "field 'mTipListView'", RecyclerView.class);
        // The cancel button is bound only to onCancelBtnClick; no fragment field receives it.
        view = Utils.findRequiredView(source, R.id.search_result_cancel, "method 'onCancelBtnClick'");
        cancelBtnView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onCancelBtnClick(v);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        ClipsMusicSearchResultFragment target = this.target;
        // A second unbind throws, because the first one clears target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mInputEdit = null;
        target.clearBtn = null;
        target.layout_Content = null;
        target.layout_history = null;
        target.mTipListView = null;

        // The listeners are removed so these views no longer hold the fragment through them.
        clearBtnView.setOnClickListener(null);
        clearBtnView = null;
        cancelBtnView.setOnClickListener(null);
        cancelBtnView = null;
    }
}
