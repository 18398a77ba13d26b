/*
 * Connects ClipsMusicSearchFragment's result list, search input, clear and cancel buttons, refresh
 * layout and tip list to views from its layout. Clicks on the input and the three buttons go to
 * the fragment's handlers through debouncing listeners. Construction fails on any missing or
 * mistyped required view, and unbind may run only once, nulling the fields and detaching the four
 * listeners.
 */
package cn.zenrevik.boom.ui.make;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.zenrevik.boom.R;

public class ClipsMusicSearchFragment_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind, so a second call finds null and throws.
   */
  private ClipsMusicSearchFragment target;

  private View view2131231015;

  private View view2131231199;

  private View view2131231110;

  private View view2131231153;

  @UiThread
  public ClipsMusicSearchFragment_ViewBinding(final ClipsMusicSearchFragment target,
      View source) {
    this.target = target;

    View view;
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.clips_musicsearch_list, "field 'mRecyclerView'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.search_bar_et, "field 'mInputEdit' and method 'onInputEditClick'");
    // The input is found as a plain View for the click listener and then cast to EditText for the
    // field, both under the same id.
    target.mInputEdit = Utils.castView(view, R.id.search_bar_et, "field 'mInputEdit'", EditText.class);
    view2131231015 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onInputEditClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.search_bar_btn_clear, "field 'clearBtn' and method 'onClearInputBtnClick'");
    target.clearBtn = view;
    view2131231199 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClearInputBtnClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.clips_musicsearch_searchbar_cancelbtn, "field 'btnSearchBarCancel' and method 'onSearchBarCancelClick'");
    target.btnSearchBarCancel = view;
    view2131231110 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSearchBarCancelClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.clips_music_search_cancel_btn, "field 'btnCancel' and method 'onCancelBtnClick'");
    target.btnCancel = view;
    view2131231153 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCancelBtnClick(p0);
      }
    });
    // This id comes from the cn.zenrevik.video module's R class rather than this app's own.
    target.mRefreshLayout = Utils.findRequiredViewAsType(source, cn.zenrevik.video.R.id.swipe_refresh_layout, "field 'mRefreshLayout'", SwipeRefreshLayout.class);
    target.mTipListView = Utils.findRequiredViewAsType(source, R.id.clips_search_music_tip, "field 'mTipListView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ClipsMusicSearchFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
    target.mInputEdit = null;
    target.clearBtn = null;
    target.btnSearchBarCancel = null;
    target.btnCancel = null;
    target.mRefreshLayout = null;
    target.mTipListView = null;

    // Listeners are removed through the kept references, since the target's fields are already
    // null at this point.
    view2131231015.setOnClickListener(null);
    view2131231015 = null;
    view2131231199.setOnClickListener(null);
    view2131231199 = null;
    view2131231110.setOnClickListener(null);
    view2131231110 = null;
    view2131231153.setOnClickListener(null);
    view2131231153 = null;
  }
}
