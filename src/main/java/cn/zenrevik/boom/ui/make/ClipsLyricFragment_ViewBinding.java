/*
 * Connects ClipsLyricFragment's annotated fields to views found in the inflated layout, and routes
 * clicks on the picture, add and sub buttons to its handler methods through debouncing listeners.
 * The constructor fills every field and fails if a required view is missing or has the wrong type.
 * unbind reverses this once, nulling the fields and detaching the listeners.
 */
package cn.zenrevik.boom.ui.make;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.zenrevik.boom.R;
import cn.zenrevik.boom.ui.widget.AudioFrameView;
import cn.zenrevik.boom.ui.widget.AudioLineView;
import cn.zenrevik.boom.ui.widget.AudioLyricView;
import cn.zenrevik.boom.ui.widget.AudioSpecLayout;

public class ClipsLyricFragment_ViewBinding implements Unbinder {
  /**
   * Null after unbind, so a second unbind call throws.
   */
  private ClipsLyricFragment target;

  /**
   * The three view fields keep the clickable views so that unbind can still detach their listeners
   * after the target's own references are cleared.
   */
  private View view2131231268;

  private View view2131231239;

  private View view2131231232;

  @UiThread
  public ClipsLyricFragment_ViewBinding(final ClipsLyricFragment target, View source) {
    this.target = target;

    View view;
    target.tvStartTime = Utils.findRequiredViewAsType(source, R.id.tv_start_time, "field 'tvStartTime'", TextView.class);
    target.mSeekbar = Utils.findRequiredViewAsType(source, R.id.lyricedit_seekbar, "field 'mSeekbar'", SeekBar.class);
    target.tvEndTime = Utils.findRequiredViewAsType(source, R.id.tv_end_time, "field 'tvEndTime'", TextView.class);
    // Plain findRequiredView is enough for View-typed fields; the description string names the
    // field and method for the error raised when the view is missing.
    view = Utils.findRequiredView(source, R.id.lyricedit_selpicbtn, "field 'btnSelectPic' and method 'onViewClicked'");
    target.btnSelectPic = view;
    view2131231268 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked();
      }
    });
    target.mSpectrumView = Utils.findRequiredViewAsType(source, R.id.sv_spectrum, "field 'mSpectrumView'", AudioSpecLayout.class);
    target.lineView = Utils.findRequiredViewAsType(source, R.id.dv_line, "field 'lineView'", AudioLineView.class);
    target.frameView = Utils.findRequiredViewAsType(source, R.id.fv_frame, "field 'frameView'", AudioFrameView.class);
    target.mTimeView = Utils.findRequiredViewAsType(source, R.id.tv_time, "field 'mTimeView'", TextView.class);
    target.mLyricView = Utils.findRequiredViewAsType(source, R.id.lyricedit_lyricview, "field 'mLyricView'", AudioLyricView.class);
    // Add and sub share one handler, which tells them apart by the clicked view's id.
    view = Utils.findRequiredView(source, R.id.ll_add, "field 'btnAddTime' and method 'onCutTimeChangeClick'");
    target.btnAddTime = view;
    view2131231239 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCutTimeChangeClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_sub, "field 'btnSubTime' and method 'onCutTimeChangeClick'");
    target.btnSubTime = view;
    view2131231232 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCutTimeChangeClick(p0);
      }
    });
    target.tvCurTime = Utils.findRequiredViewAsType(source, R.id.tv_cut_time, "field 'tvCurTime'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ClipsLyricFragment target = this.target;
    // Bindings can be cleared only once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvStartTime = null;
    target.mSeekbar = null;
    target.tvEndTime = null;
    target.btnSelectPic = null;
    target.mSpectrumView = null;
    target.lineView = null;
    target.frameView = null;
    target.mTimeView = null;
    target.mLyricView = null;
    target.btnAddTime = null;
    target.btnSubTime = null;
    target.tvCurTime = null;

    // Listeners are detached through the kept references, because the target's fields were nulled
    // above.
    view2131231268.setOnClickListener(null);
    view2131231268 = null;
    view2131231239.setOnClickListener(null);
    view2131231239 = null;
    view2131231232.setOnClickListener(null);
    view2131231232 = null;
  }
}
