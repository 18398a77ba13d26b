/*
 * Looks up each required child of the fragment's inflated root view by resource id, checks its
 * type and stores it in a field of UserCenterFragment. Ten of those views also get a debounced
 * click listener that forwards the clicked view to target.onViewClicked. The constructor must run
 * on the UI thread once the layout exists. Later, unbind clears the fragment's view fields and
 * removes every listener, and it can succeed only once per binding.
 */
package cn.zenrevik.boom.ui.mine;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.zenrevik.boom.R;

public class UserCenterFragment_ViewBinding implements Unbinder {
  /**
   * Holds the fragment until unbind; unbind sets it to null and uses that null as its "already
   * cleared" marker.
   */
  private UserCenterFragment target;

  /**
   * These view fields keep each clickable view so that unbind can detach its listener after the
   * fragment's own field has been nulled.
   */
  private View viewUserPic;

  private View viewBlur;

  private View viewFocus;

  private View viewFocusCount;

  private View viewFansCount;

  private View viewMessage;

  private View viewPriseCount;

  private View viewSetting;

  private View viewBingMobile;

  private View viewCloseBind;

  @UiThread
  public UserCenterFragment_ViewBinding(final UserCenterFragment target, View source) {
    this.target = target;

    View view;
    // If the id is absent, findRequiredView throws, and the description string is used only to
    // name the field and method in that error.
    view = Utils.findRequiredView(source, R.id.iv_user_pic, "field 'mIvUserPic' and method 'onViewClicked'");
    // castView checks that the found view is an ImageView and throws with the field description on
    // a mismatch, so a layout change to another widget type fails here at bind time.
    target.mIvUserPic = Utils.castView(view, R.id.iv_user_pic, "field 'mIvUserPic'", ImageView.class);
    viewUserPic = view;
    // DebouncingOnClickListener drops a repeated click that arrives before the previous one has
    // been handled, so a fast double tap calls onViewClicked only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_blur, "field 'mIvBlur' and method 'onViewClicked'");
    target.mIvBlur = Utils.castView(view, R.id.iv_blur, "field 'mIvBlur'", ImageView.class);
    viewBlur = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // findRequiredViewAsType combines the lookup and the cast for views that need a field but no
    // listener.
    target.mTvUserName = Utils.findRequiredViewAsType(source, R.id.tv_user_name, "field 'mTvUserName'", TextView.class);
    target.mIvPendant = Utils.findRequiredViewAsType(source, R.id.iv_pendant, "field 'mIvPendant'", ImageView.class);
    target.mTvUserDesc = Utils.findRequiredViewAsType(source, R.id.tv_user_desc, "field 'mTvUserDesc'", TextView.class);
    target.mSpace = Utils.findRequiredViewAsType(source, R.id.space, "field 'mSpace'", Space.class);
    view = Utils.findRequiredView(source, R.id.btn_focus, "field 'mIvFocus' and method 'onViewClicked'");
    target.mIvFocus = Utils.castView(view, R.id.btn_focus, "field 'mIvFocus'", CheckedTextView.class);
    viewFocus = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_focus_count, "field 'mTvFocusCount' and method 'onViewClicked'");
    target.mTvFocusCount = Utils.castView(view, R.id.tv_focus_count, "field 'mTvFocusCount'", TextView.class);
    viewFocusCount = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_fans_count, "field 'mTvFansCount' and method 'onViewClicked'");
    target.mTvFansCount = Utils.castView(view, R.id.tv_fans_count, "field 'mTvFansCount'", TextView.class);
    viewFansCount = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_message, "field 'mBtnMessage' and method 'onViewClicked'");
    // This is the com.rey.material TextView, a different class from android.widget.TextView, so it
    // is written fully qualified to avoid clashing with the import.
    target.mBtnMessage = Utils.castView(view, R.id.btn_message, "field 'mBtnMessage'", com.rey.material.widget.TextView.class);
    viewMessage = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // The badge view only gets a field and no click listener; taps on it are not forwarded.
    target.mTvMessageBadge = Utils.findRequiredViewAsType(source, R.id.tv_badge, "field 'mTvMessageBadge'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tv_prise_count, "field 'mTvPriseCount' and method 'onViewClicked'");
    target.mTvPriseCount = Utils.castView(view, R.id.tv_prise_count, "field 'mTvPriseCount'", TextView.class);
    viewPriseCount = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.mTabLayout = Utils.findRequiredViewAsType(source, R.id.tab_layout, "field 'mTabLayout'", TabLayout.class);
    view = Utils.findRequiredView(source, R.id.iv_setting, "field 'mIvSetting' and method 'onViewClicked'");
    // The setting view is stored without a cast, so mIvSetting must be a field that accepts a
    // plain View.
    target.mIvSetting = view;
    viewSetting = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_bing_mobile, "field 'mTvBingMobile' and method 'onViewClicked'");
    target.mTvBingMobile = Utils.castView(view, R.id.tv_bing_mobile, "field 'mTvBingMobile'", TextView.class);
    viewBingMobile = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.mIvNoWorkTip = Utils.findRequiredViewAsType(source, R.id.ivNoWorkTip, "field 'mIvNoWorkTip'", ImageView.class);
    target.mCoordinatorLayout = Utils.findRequiredViewAsType(source, R.id.content_view, "field 'mCoordinatorLayout'", CoordinatorLayout.class);
    target.mAppBarLayout = Utils.findRequiredViewAsType(source, R.id.app_bar, "field 'mAppBarLayout'", AppBarLayout.class);
    target.mCollapsingToolbarLayout = Utils.findRequiredViewAsType(source, R.id.collapsingToolbarLayout, "field 'mCollapsingToolbarLayout'", CollapsingToolbarLayout.class);
    target.mToolbarLayout = Utils.findRequiredViewAsType(source, R.id.toolbar_layout, "field 'mToolbarLayout'", LinearLayout.class);
    // The close-bind view gets only a listener and no fragment field; viewCloseBind is the only
    // reference kept to it.
    view = Utils.findRequiredView(source, R.id.iv_close_bind, "method 'onViewClicked'");
    viewCloseBind = view;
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
    // Reading the field into a local and nulling it before the clearing work makes a second unbind
    // call throw instead of touching already-null listener fields.
    UserCenterFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling these fields drops the fragment's references to the old view hierarchy, so after
    // unbind any fragment code that reads them gets null.
    target.mIvUserPic = null;
    target.mIvBlur = null;
    target.mTvUserName = null;
    target.mIvPendant = null;
    target.mTvUserDesc = null;
    target.mSpace = null;
    target.mIvFocus = null;
    target.mTvFocusCount = null;
    target.mTvFansCount = null;
    target.mBtnMessage = null;
    target.mTvMessageBadge = null;
    target.mTvPriseCount = null;
    target.mTabLayout = null;
    target.mIvSetting = null;
    target.mTvBingMobile = null;
    target.mIvNoWorkTip = null;
    target.mCoordinatorLayout = null;
    target.mAppBarLayout = null;
    target.mCollapsingToolbarLayout = null;
    target.mToolbarLayout = null;

    // Each anonymous listener captures target, so clearing it detaches the view from the fragment;
    // the view field is then nulled so this binding also releases the view.
    viewUserPic.setOnClickListener(null);
    viewUserPic = null;
    viewBlur.setOnClickListener(null);
    viewBlur = null;
    viewFocus.setOnClickListener(null);
    viewFocus = null;
    viewFocusCount.setOnClickListener(null);
    viewFocusCount = null;
    viewFansCount.setOnClickListener(null);
    viewFansCount = null;
    viewMessage.setOnClickListener(null);
    viewMessage = null;
    viewPriseCount.setOnClickListener(null);
    viewPriseCount = null;
    viewSetting.setOnClickListener(null);
    viewSetting = null;
    viewBingMobile.setOnClickListener(null);
    viewBingMobile = null;
    viewCloseBind.setOnClickListener(null);
    viewCloseBind = null;
  }
}
