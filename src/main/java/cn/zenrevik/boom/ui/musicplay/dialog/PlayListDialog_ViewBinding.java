/*
 * ButterKnife binding for PlayListDialog. The constructor finds each required view by id in the
 * source, assigns the dialog's fields, and routes clicks on the mode, clear and close views to the
 * dialog's handlers. The clicked views are kept so unbind can detach their listeners. unbind
 * clears the target first, so a second call throws instead of running twice.
 */
package cn.zenrevik.boom.ui.musicplay.dialog;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.zenrevik.boom.R;

public class PlayListDialog_ViewBinding implements Unbinder {
  private PlayListDialog target;

  private View modeView;

  private View clearView;

  private View closeView;

  @UiThread
  public PlayListDialog_ViewBinding(final PlayListDialog target, View source) {
    this.target = target;

    // One local is reused for each view that needs a field, a listener or both; the close view has
    // only a listener, so the dialog has no field for it.
    View view;
    view = Utils.findRequiredView(source, R.id.tv_playlist_mode, "field 'imgPlayMode' and method 'onModeBtnClick'");
    target.imgPlayMode = Utils.castView(view, R.id.tv_playlist_mode, "field 'imgPlayMode'", ImageView.class);
    modeView = view;
    // DebouncingOnClickListener collapses rapid repeat taps into one handler call.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onModeBtnClick(p0);
      }
    });
    target.mRecyclerView = Utils.findRequiredViewAsType(source, cn.zenrevik.video.R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.tv_playlist_clear, "field 'imgClearBtn' and method 'onClearBtnClick'");
    target.imgClearBtn = Utils.castView(view, R.id.tv_playlist_clear, "field 'imgClearBtn'", ImageView.class);
    clearView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClearBtnClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.img_close, "method 'onCloseBtnClick'");
    closeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCloseBtnClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    PlayListDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imgPlayMode = null;
    target.mRecyclerView = null;
    target.imgClearBtn = null;

    // Detaching the listeners releases the dialog reference held by each anonymous listener.
    modeView.setOnClickListener(null);
    modeView = null;
    clearView.setOnClickListener(null);
    clearView = null;
    closeView.setOnClickListener(null);
    closeView = null;
  }
}
