/*
 * Assigns CommentDialog's three view fields from views found by id in the source, and puts a
 * debounced click listener on the close icon that calls onViewClicked. unbind clears the fields
 * and the listener, and it may run only once.
 */
package cn.zenrevik.boom.ui.musicclips.dialog;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.zenrevik.boom.R;

public class CommentDialog_ViewBinding implements Unbinder {
  private CommentDialog target;

  /**
   * Kept so that unbind can remove its click listener.
   */
  private View viewClose;

  @UiThread
  public CommentDialog_ViewBinding(final CommentDialog target, View source) {
    this.target = target;

    View view;
    // Each lookup is required, so a missing id or a wrong view type fails at bind time, and the
    // string names the field in the error.
    target.mTvCommentCount = Utils.findRequiredViewAsType(source, R.id.tv_comment_count, "field 'mTvCommentCount'", TextView.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, cn.zenrevik.video.R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
    target.mBtnInputComment = Utils.findRequiredViewAsType(source, R.id.btn_input_comment, "field 'mBtnInputComment'", Button.class);
    view = Utils.findRequiredView(source, R.id.iv_close, "method 'onViewClicked'");
    viewClose = view;
    // The debounced listener ignores rapid repeat taps before passing the click to the dialog.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    CommentDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes it double as the already-unbound flag for a second call.
    this.target = null;

    target.mTvCommentCount = null;
    target.mRecyclerView = null;
    target.mBtnInputComment = null;

    viewClose.setOnClickListener(null);
    viewClose = null;
  }
}
