/*
 * ButterKnife binding that finds the cancel button and the off, 15, 30, 60 and 90 minute options
 * by id in the source and assigns them to the dialog's fields; the dialog wires their clicks
 * itself.
 */
package cn.zenrevik.boom.ui.musicplay.dialog;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.zenrevik.boom.R;

public class TimeCloseSelectDialog_ViewBinding implements Unbinder {
  private TimeCloseSelectDialog target;

  @UiThread
  public TimeCloseSelectDialog_ViewBinding(TimeCloseSelectDialog target, View source) {
    this.target = target;

    target.cancelBtn = Utils.findRequiredView(source, R.id.time_select_cancel, "field 'cancelBtn'");
    // The off option shares the time_confirm_content id with the confirm dialog's content text and
    // is bound here as tvUnselect.
    target.tvUnselect = Utils.findRequiredViewAsType(source, R.id.time_confirm_content, "field 'tvUnselect'", TextView.class);
    target.tvTime15 = Utils.findRequiredViewAsType(source, R.id.time_select_15, "field 'tvTime15'", TextView.class);
    target.tvTime30 = Utils.findRequiredViewAsType(source, R.id.time_select_30, "field 'tvTime30'", TextView.class);
    target.tvTime60 = Utils.findRequiredViewAsType(source, R.id.time_select_60, "field 'tvTime60'", TextView.class);
    target.tvTime90 = Utils.findRequiredViewAsType(source, R.id.time_select_90, "field 'tvTime90'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TimeCloseSelectDialog target = this.target;
    // Clearing target first makes a second unbind throw rather than null the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.cancelBtn = null;
    target.tvUnselect = null;
    target.tvTime15 = null;
    target.tvTime30 = null;
    target.tvTime60 = null;
    target.tvTime90 = null;
  }
}
