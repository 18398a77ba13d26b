/*
 * Connects ShareDialog's views to its fields and click handler, and undoes that on unbind. The
 * constructor looks up each id in the given source view and fails at once if one is absent. It
 * assigns the two view fields on the target and gives each clickable view a debouncing listener
 * that forwards to target.onViewClicked. Each such view is also kept in its own field so unbind
 * can detach the listener, and unbind may run only once.
 */
package cn.zenrevik.boom.ui.musicclips.dialog;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.zenrevik.boom.R;

public class ShareDialog_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind; a second unbind call detects this and throws.
   */
  private ShareDialog target;

  /**
   * One field per clickable view, held only so unbind can clear that view's listener.
   */
  private View view2131231639;
  private View view2131231644;
  private View view2131231645;
  private View view2131231641;
  private View view2131231642;
  private View view2131231643;
  private View view2131231640;
  private View view2131231609;
  private View view2131231637;
  private View view2131231636;
  private View view2131230828;
  private View view2131231593;

  @UiThread
  public ShareDialog_ViewBinding(final ShareDialog target, View source) {
    this.target = target;

    // findRequiredView throws an IllegalStateException naming the field when the id is missing
    // from source, so a layout without other_layout fails here rather than later through a null
    // field.
    target.mTvOtherBtnLayout = Utils.findRequiredView(source, R.id.other_layout, "field 'mTvOtherBtnLayout'");
    View view;
    // tv_del_self is both a bound field and a click source, so the same view is stored on the
    // target and in its listener field.
    view = Utils.findRequiredView(source, R.id.tv_del_self, "field 'mTvDelItem' and method 'onViewClicked'");
    target.mTvDelItem = view;
    view2131231593 = view;
    // DebouncingOnClickListener drops clicks, on any view using it, that arrive before its queued
    // re-enable runs, so a quick double tap reaches onViewClicked once. p0 is the tapped view, and
    // its id selects the case there.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // The eleven views from here on follow the same pattern: look up, remember, then attach a
    // forwarding listener.
    view = Utils.findRequiredView(source, R.id.tv_share_to, "method 'onViewClicked'");
    view2131231639 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_share_to_wechat, "method 'onViewClicked'");
    view2131231644 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_share_to_wechat_friend, "method 'onViewClicked'");
    view2131231645 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_share_to_qq, "method 'onViewClicked'");
    view2131231641 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_share_to_qq_space, "method 'onViewClicked'");
    view2131231642 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_share_to_qq_weibo, "method 'onViewClicked'");
    view2131231643 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_share_to_boom, "method 'onViewClicked'");
    view2131231640 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_how_make, "method 'onViewClicked'");
    view2131231609 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_save, "method 'onViewClicked'");
    view2131231637 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_report, "method 'onViewClicked'");
    view2131231636 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // btn_dismiss also goes through onViewClicked, so the interceptor sees close taps before the
    // dialog dismisses.
    view = Utils.findRequiredView(source, R.id.btn_dismiss, "method 'onViewClicked'");
    view2131230828 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // The target is read into a local and the field cleared first, so a second call hits the
    // exception instead of touching fields that are already null.
    ShareDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the target's view fields keeps it from holding views of a destroyed hierarchy.
    target.mTvOtherBtnLayout = null;
    target.mTvDelItem = null;

    // Each listener is removed before its field is dropped, which breaks the link from each view
    // back to the target through its anonymous listener.
    view2131231593.setOnClickListener(null);
    view2131231593 = null;
    view2131231639.setOnClickListener(null);
    view2131231639 = null;
    view2131231644.setOnClickListener(null);
    view2131231644 = null;
    view2131231645.setOnClickListener(null);
    view2131231645 = null;
    view2131231641.setOnClickListener(null);
    view2131231641 = null;
    view2131231642.setOnClickListener(null);
    view2131231642 = null;
    view2131231643.setOnClickListener(null);
    view2131231643 = null;
    view2131231640.setOnClickListener(null);
    view2131231640 = null;
    view2131231609.setOnClickListener(null);
    view2131231609 = null;
    view2131231637.setOnClickListener(null);
    view2131231637 = null;
    view2131231636.setOnClickListener(null);
    view2131231636 = null;
    view2131230828.setOnClickListener(null);
    view2131230828 = null;
  }
}
