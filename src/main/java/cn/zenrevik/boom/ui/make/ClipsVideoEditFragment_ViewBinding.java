/*
 * Generated ButterKnife binding that fills the fragment's @BindView fields from the inflated
 * layout and clears them again on unbind. ButterKnife.bind in onCreateView creates it on the UI
 * thread.
 */
package cn.zenrevik.boom.ui.make;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.zenrevik.boom.R;
import cn.zenrevik.boom.ui.widget.VideoFrameRankbar;

public class ClipsVideoEditFragment_ViewBinding implements Unbinder {
  private ClipsVideoEditFragment target;

  @UiThread
  public ClipsVideoEditFragment_ViewBinding(ClipsVideoEditFragment target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing from the layout, naming the field in the message.
    // The typed lookups also cast the view to the field's declared class.
    target.mVideoPlayer = Utils.findRequiredViewAsType(source, R.id.video_player, "field 'mVideoPlayer'", VideoView.class);
    target.mVideoCoverImage = Utils.findRequiredViewAsType(source, R.id.image_cover, "field 'mVideoCoverImage'", ImageView.class);
    target.mVideoPlayFlag = Utils.findRequiredViewAsType(source, R.id.iv_play_flag, "field 'mVideoPlayFlag'", ImageView.class);
    target.mDesText = Utils.findRequiredViewAsType(source, R.id.tv_des, "field 'mDesText'", TextView.class);
    target.mErrorLayout = Utils.findRequiredView(source, R.id.fl_error_panel, "field 'mErrorLayout'");
    target.mTab1 = Utils.findRequiredView(source, R.id.ll_tab1, "field 'mTab1'");
    target.mTab2 = Utils.findRequiredView(source, R.id.ll_tab2, "field 'mTab2'");
    target.mTab3 = Utils.findRequiredView(source, R.id.ll_tab3, "field 'mTab3'");
    target.mDesTopLine = Utils.findRequiredView(source, R.id.v_l, "field 'mDesTopLine'");
    target.mDesPanelV = Utils.findRequiredView(source, R.id.fl_text_panel, "field 'mDesPanelV'");
    target.tvPubBtn = Utils.findRequiredViewAsType(source, R.id.btn_pub, "field 'tvPubBtn'", TextView.class);
    target.mVideoFrameRankBar = Utils.findRequiredViewAsType(source, R.id.video_frame_rankbar, "field 'mVideoFrameRankBar'", VideoFrameRankbar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ClipsVideoEditFragment target = this.target;
    // target is cleared on the first call, so a second unbind throws instead of running twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields lets the fragment's null checks, as in the size and cover listeners, skip
    // work once the views are gone.
    target.mVideoPlayer = null;
    target.mVideoCoverImage = null;
    target.mVideoPlayFlag = null;
    target.mDesText = null;
    target.mErrorLayout = null;
    target.mTab1 = null;
    target.mTab2 = null;
    target.mTab3 = null;
    target.mDesTopLine = null;
    target.mDesPanelV = null;
    target.tvPubBtn = null;
    target.mVideoFrameRankBar = null;
  }
}
