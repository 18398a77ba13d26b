/*
 * Looks up every view the fragment declares by resource id, failing with a message naming the
 * field when a view is missing or has the wrong type. It also connects three clickable views to
 * the fragment's click handlers. The clickable views are kept so unbind can detach their listeners
 * after nulling the fragment's fields, and a second unbind throws.
 */
package cn.zenrevik.boom.ui.search;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.zenrevik.boom.R;

public class FindResultFragment_ViewBinding implements Unbinder {
  /**
   * Set in the constructor; unbind nulls it, which marks the bindings as cleared.
   */
  private FindResultFragment target;

  /**
   * The three clickable views are kept only so unbind can remove their listeners.
   */
  private View cancelView;
  private View clearHistoryView;
  private View clearInputView;

  @UiThread
  public FindResultFragment_ViewBinding(final FindResultFragment target, View source) {
    this.target = target;

    View view;
    target.layout_Content = Utils.findRequiredView(source, R.id.find_result_content, "field 'layout_Content'");
    target.layout_history = Utils.findRequiredView(source, R.id.find_result_history, "field 'layout_history'");
    target.mHistoryTitleLayout = Utils.findRequiredView(source, R.id.find_result_history_title_layout, "field 'mHistoryTitleLayout'");
    target.mTipListView = Utils.findRequiredViewAsType(source, R.id.find_result_tip, "field 'mTipListView'", RecyclerView.class);
    target.mHistoryGrid = Utils.findRequiredViewAsType(source, R.id.find_result_history_list, "field 'mHistoryGrid'", RecyclerView.class);
    target.mHotGrid = Utils.findRequiredViewAsType(source, R.id.find_result_hot_list, "field 'mHotGrid'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.search_result_cancel, "field 'btnCancel' and method 'onCancelBtnClick'");
    target.btnCancel = view;
    cancelView = view;
    // DebouncingOnClickListener drops clicks that follow too closely and forwards the rest through
    // doClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCancelBtnClick(p0);
      }
    });
    target.historySplitView = Utils.findRequiredView(source, R.id.header_music_split, "field 'historySplitView'");
    view = Utils.findRequiredView(source, R.id.find_result_history_cancel, "field 'btnCancelView' and method 'onClearHistoryClick'");
    // The same view is cast to TextView for the field and kept uncast for listener removal.
    target.btnCancelView = Utils.castView(view, R.id.find_result_history_cancel, "field 'btnCancelView'", TextView.class);
    clearHistoryView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClearHistoryClick(p0);
      }
    });
    target.tvHotTitle = Utils.findRequiredViewAsType(source, R.id.header_music_hot_title, "field 'tvHotTitle'", TextView.class);
    target.mInputEdit = Utils.findRequiredViewAsType(source, R.id.search_bar_et, "field 'mInputEdit'", EditText.class);
    view = Utils.findRequiredView(source, R.id.search_bar_btn_clear, "field 'clearBtn' and method 'onClearInputBtnClick'");
    target.clearBtn = view;
    clearInputView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClearInputBtnClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    FindResultFragment target = this.target;
    // A repeated unbind fails here, before any field is touched.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.layout_Content = null;
    target.layout_history = null;
    target.mHistoryTitleLayout = null;
    target.mTipListView = null;
    target.mHistoryGrid = null;
    target.mHotGrid = null;
    target.btnCancel = null;
    target.historySplitView = null;
    target.btnCancelView = null;
    target.tvHotTitle = null;
    target.mInputEdit = null;
    target.clearBtn = null;

    // Listeners are detached so the views stop referencing the fragment through the anonymous
    // handlers.
    cancelView.setOnClickListener(null);
    cancelView = null;
    clearHistoryView.setOnClickListener(null);
    clearHistoryView = null;
    clearInputView.setOnClickListener(null);
    clearInputView = null;
  }
}
