/*
 * Binds a MusicPlayFragment to its layout in the ButterKnife style. It assigns eight view fields
 * and wires two of them to click handlers through DebouncingOnClickListener, and unbind nulls
 * those fields and detaches both listeners; it may be called only once.
 */
package cn.zenrevik.boom.ui.musicplay;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.zenrevik.boom.R;
import cn.zenrevik.boom.ui.widget.DiscAnimView;
import cn.zenrevik.boom.ui.widget.VisualizerKwView;

public class MusicPlayFragment_ViewBinding implements Unbinder {
  private MusicPlayFragment target;

  /**
   * These two views keep their listeners reachable after unbind has nulled the fragment's fields,
   * so the listeners can be removed.
   */
  private View seekLayoutView;

  private View moreView;

  @UiThread
  public MusicPlayFragment_ViewBinding(final MusicPlayFragment target, View source) {
    this.target = target;

    View view;
    target.discView = Utils.findRequiredViewAsType(source, R.id.play_music_disc, "field 'discView'", DiscAnimView.class);
    target.rvPageView = Utils.findRequiredViewAsType(source, R.id.play_music_recyclerview, "field 'rvPageView'", RecyclerView.class);
    target.guideStub = Utils.findRequiredViewAsType(source, R.id.music_page_shake_guide_stub, "field 'guideStub'", ViewStub.class);
    target.fftView = Utils.findRequiredViewAsType(source, R.id.play_music_fftview, "field 'fftView'", VisualizerKwView.class);
    // mSeekLayout is a plain View, so the found view is stored directly with no cast.
    view = Utils.findRequiredView(source, R.id.play_music_touchSeekLayout, "field 'mSeekLayout' and method 'onTouchSeekLayoutClick'");
    target.mSeekLayout = view;
    seekLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onTouchSeekLayoutClick(v);
      }
    });
    target.tvTouchPosTime = Utils.findRequiredViewAsType(source, R.id.play_music_touch_play_time, "field 'tvTouchPosTime'", TextView.class);
    // imgPlayState is bound without a click handler, unlike its namesake in the page binding.
    target.imgPlayState = Utils.findRequiredViewAsType(source, R.id.play_music_touch_state, "field 'imgPlayState'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.play_music_more, "field 'imgMoreBtn' and method 'onMoreBtnClick'");
    target.imgMoreBtn = Utils.castView(view, R.id.play_music_more, "field 'imgMoreBtn'", ImageView.class);
    moreView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onMoreBtnClick(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    MusicPlayFragment target = this.target;
    // A second unbind throws here, because the target was cleared by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.discView = null;
    target.rvPageView = null;
    target.guideStub = null;
    target.fftView = null;
    target.mSeekLayout = null;
    target.tvTouchPosTime = null;
    target.imgPlayState = null;
    target.imgMoreBtn = null;

    seekLayoutView.setOnClickListener(null);
    seekLayoutView = null;
    moreView.setOnClickListener(null);
    moreView = null;
  }
}
