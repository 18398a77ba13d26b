/*
 * Wires CollectMusicFragment's views: the constructor finds each required view by id in source,
 * casts it and stores it in the fragment's field, and gives the play-all, delete, filter and
 * import buttons debouncing click listeners that all call onViewClicked. unbind undoes this by
 * nulling the fields and removing those listeners; it can run only once, since a second call finds
 * target null and throws.
 */
package cn.zenrevik.boom.ui.mine;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CheckBox;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.zenrevik.boom.R;

import com.rey.material.widget.Button;

public class CollectMusicFragment_ViewBinding implements Unbinder {
  private CollectMusicFragment target;

  /**
   * Kept only so unbind can detach the click listeners from these four views.
   */
  private View playAllView;
  private View deleteView;
  private View filterView;
  private View importOtherListView;

  @UiThread
  public CollectMusicFragment_ViewBinding(final CollectMusicFragment target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.btn_play_all, "field 'mTvPlayAll' and method 'onViewClicked'");
    target.mTvPlayAll = Utils.castView(view, R.id.btn_play_all, "field 'mTvPlayAll'", Button.class);
    playAllView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // These three views get no listener here; the fragment attaches its own in setupListeners.
    target.mRbSelectAll = Utils.findRequiredViewAsType(source, R.id.rb_select_all, "field 'mRbSelectAll'", CheckBox.class);
    target.mBtnManager = Utils.findRequiredViewAsType(source, R.id.btn_manage, "field 'mBtnManager'", Button.class);
    target.mBtnFinish = Utils.findRequiredViewAsType(source, R.id.btn_finish, "field 'mBtnFinish'", Button.class);
    view = Utils.findRequiredView(source, R.id.btn_delete, "field 'mBtnDelete' and method 'onViewClicked'");
    target.mBtnDelete = Utils.castView(view, R.id.btn_delete, "field 'mBtnDelete'", Button.class);
    deleteView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
      view = Utils.findRequiredView(source, R.id.btn_filter, "field 'mBtnFilter' and method 'onViewClicked'");
      target.mBtnFilter = Utils.castView(view, R.id.btn_filter, "field 'mBtnFilter'", Button.class);
      filterView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
          @Override
          public void doClick(View v) {
              target.onViewClicked(v);
          }
      });
      view = Utils.findRequiredView(source, R.id.btn_import_other_list, "field 'mBtnImportOtherList' and method 'onViewClicked'");
      target.mBtnImportOtherList = Utils.castView(view, R.id.btn_import_other_list, "field 'mBtnImportOtherList'", Button.class);
      importOtherListView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
          @Override
          public void doClick(View v) {
              target.onViewClicked(v);
          }
      });
  }

  @CallSuper
  @Override
  public void unbind() {
    CollectMusicFragment target = this.target;
    // target doubles as the bound flag and is cleared before the fields, so a repeated call fails
    // at once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTvPlayAll = null;
    target.mRbSelectAll = null;
    target.mBtnManager = null;
    target.mBtnFinish = null;
    target.mBtnDelete = null;
    target.mBtnFilter = null;
    target.mBtnImportOtherList = null;

    playAllView.setOnClickListener(null);
    playAllView = null;
    deleteView.setOnClickListener(null);
    deleteView = null;
      filterView.setOnClickListener(null);
      filterView = null;
      importOtherListView.setOnClickListener(null);
      importOtherListView = null;
  }
}
