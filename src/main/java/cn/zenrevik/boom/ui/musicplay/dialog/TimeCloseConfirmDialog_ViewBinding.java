/*
 * ButterKnife binding that finds the cancel, OK and content views by id in the source and assigns
 * them to the dialog's fields; the dialog wires their clicks itself. unbind nulls the fields and
 * throws if called a second time.
 */
package cn.zenrevik.boom.ui.musicplay.dialog;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.zenrevik.boom.R;

public class TimeCloseConfirmDialog_ViewBinding implements Unbinder {
  private TimeCloseConfirmDialog target;

  @UiThread
  public TimeCloseConfirmDialog_ViewBinding(TimeCloseConfirmDialog target, View source) {
    this.target = target;

    // Cancel is bound as a plain View with no cast, while the other two are checked as TextView.
    target.cancelBtn = Utils.findRequiredView(source, R.id.time_confirm_cancel, "field 'cancelBtn'");
    target.okBtn = Utils.findRequiredViewAsType(source, R.id.time_confirm_ok, "field 'okBtn'", TextView.class);
    target.tvContent = Utils.findRequiredViewAsType(source, R.id.time_confirm_content, "field 'tvContent'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TimeCloseConfirmDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.cancelBtn = null;
    target.okBtn = null;
    target.tvContent = null;
  }
}
