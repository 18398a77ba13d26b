/*
 * Binds MainActivity's view fields to views found by id under a source view, and clears them again
 * on unbind. The constructor stores the target and assigns each field, casting to the declared
 * widget type where one is given. unbind drops the stored target before nulling every bound field.
 */
package cn.zenrevik.boom.ui.main;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import android.support.v7.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.zenrevik.boom.R;

import com.airbnb.lottie.LottieAnimationView;

public class MainActivity_ViewBinding implements Unbinder {
  private MainActivity target;

  public MainActivity_ViewBinding(MainActivity target, View source) {
    this.target = target;

    target.mPlayLayout = Utils.findRequiredViewAsType(source, R.id.music_play_layout, "field 'mPlayLayout'", ViewGroup.class);
    target.mContainer = Utils.findRequiredViewAsType(source, R.id.container_id, "field 'mContainer'", ViewGroup.class);
    target.mIvPlayState = Utils.findRequiredViewAsType(source, R.id.iv_play_state, "field 'mIvPlayState'", ImageView.class);
    target.mLottieAnimationView = Utils.findRequiredViewAsType(source, R.id.musicLottieAnimationView, "field 'mLottieAnimationView'", LottieAnimationView.class);
    target.mGuideView = Utils.findRequiredView(source, R.id.first_guide_view, "field 'mGuideView'");
    target.mRvPlayList = Utils.findRequiredViewAsType(source, R.id.rvPlayList, "field 'mRvPlayList'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    MainActivity target = this.target;
    // A second unbind throws here because the first call already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mPlayLayout = null;
    target.mContainer = null;
    target.mIvPlayState = null;
    target.mLottieAnimationView = null;
    target.mGuideView = null;
    target.mRvPlayList = null;
  }
}
