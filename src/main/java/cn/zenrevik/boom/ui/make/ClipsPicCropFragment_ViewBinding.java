/*
 * Connects the fragment to its inflated layout by looking up each view by id and storing it in the
 * fragment's fields. The continue, cover-check, rotate and cancel views get debouncing click
 * listeners that forward to the fragment's handlers. unbind reverses this once, clearing the
 * fields and detaching the listeners.
 */
package cn.zenrevik.boom.ui.make;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.zenrevik.boom.R;
import cn.zenrevik.boom.ui.widget.crop.CropView;

public class ClipsPicCropFragment_ViewBinding implements Unbinder {
  private ClipsPicCropFragment target;

  /**
   * The four clickable views are kept so that unbind can detach their listeners.
   */
  private View viewContinue;

  private View viewCheck;

  private View viewRotate;

  private View viewCancel;

  /**
   * Each findRequired lookup fails with an exception naming the field or method from its
   * description string when the id is absent from the layout. The cancel image is stored in no
   * fragment field and only receives a click handler.
   */
  @UiThread
  public ClipsPicCropFragment_ViewBinding(final ClipsPicCropFragment target, View source) {
    this.target = target;

    View view;
    target.tvBackBtn = Utils.findRequiredViewAsType(source, R.id.tv_cancel, "field 'tvBackBtn'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tv_continue, "field 'tvContinue' and method 'clickCropFinish'");
    target.tvContinue = Utils.castView(view, R.id.tv_continue, "field 'tvContinue'", TextView.class);
    viewContinue = view;
    // DebouncingOnClickListener drops further clicks that arrive before the first one has been
    // handled, so a double tap on Continue starts one crop run.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickCropFinish();
      }
    });
    target.ivArrow = Utils.findRequiredView(source, R.id.iv_folder_arrow, "field 'ivArrow'");
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_folder_title, "field 'tvTitle'", TextView.class);
    target.mPreviewList = Utils.findRequiredViewAsType(source, R.id.as_crop_preview_container, "field 'mPreviewList'", RecyclerView.class);
    target.tvEditHint = Utils.findRequiredViewAsType(source, R.id.tv_edit_hint, "field 'tvEditHint'", TextView.class);
    target.cbCheckBox = Utils.findRequiredViewAsType(source, R.id.cb_photo_check_status, "field 'cbCheckBox'", CheckBox.class);
    view = Utils.findRequiredView(source, R.id.cb_photo_check, "field 'cbCheckLayout' and method 'coverCheckClick'");
    target.cbCheckLayout = view;
    viewCheck = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.coverCheckClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.cv_ratotebtn, "field 'rotateBtn' and method 'rotateCropView'");
    target.rotateBtn = view;
    viewRotate = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.rotateCropView();
      }
    });
    target.mCropView = Utils.findRequiredViewAsType(source, R.id.cv_cropview, "field 'mCropView'", CropView.class);
    view = Utils.findRequiredView(source, R.id.img_cancel, "method 'onBackBtnClick'");
    viewCancel = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBackBtnClick(p0);
      }
    });
  }

  /**
   * Can be called only once: target is cleared first, and a second call throws
   * IllegalStateException. The listeners are removed so the views no longer call into the
   * fragment.
   */
  @Override
  @CallSuper
  public void unbind() {
    ClipsPicCropFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvBackBtn = null;
    target.tvContinue = null;
    target.ivArrow = null;
    target.tvTitle = null;
    target.mPreviewList = null;
    target.tvEditHint = null;
    target.cbCheckBox = null;
    target.cbCheckLayout = null;
    target.rotateBtn = null;
    target.mCropView = null;

    viewContinue.setOnClickListener(null);
    viewContinue = null;
    viewCheck.setOnClickListener(null);
    viewCheck = null;
    viewRotate.setOnClickListener(null);
    viewRotate = null;
    viewCancel.setOnClickListener(null);
    viewCancel = null;
  }
}
