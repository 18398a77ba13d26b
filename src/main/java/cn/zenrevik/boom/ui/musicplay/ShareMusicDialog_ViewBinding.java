/*
 * Wires the share dialog's seven views to its ShareMusicDialog. The constructor looks each id up
 * in source, stores the view in the matching field of the target, and gives it a click listener.
 * Every listener sends the click to the same target.onViewClicked, which must tell the views apart
 * by the View it receives. Each view is also kept in a private field so unbind can later detach
 * its listener. unbind can run once: after it the target's fields are null, and a second call
 * throws.
 */
package cn.zenrevik.boom.ui.musicplay;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.zenrevik.boom.R;

import com.rey.material.widget.Button;

public class ShareMusicDialog_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and cleared by unbind; a null value marks the bindings as already
   * released, which is what the check in unbind relies on.
   */
  private ShareMusicDialog target;

  /**
   * These view fields hold the same objects that were cast into the target, kept here only so
   * unbind can remove their click listeners after the target's fields are nulled.
   */
  private View viewShareTo;

  private View viewShareToWechat;

  private View viewShareToWechatFriend;

  private View viewShareToQq;

  private View viewShareToQqSpace;

  private View viewShareToQqWeibo;

  private View viewBtnClose;

  @UiThread
  public ShareMusicDialog_ViewBinding(final ShareMusicDialog target, View source) {
    this.target = target;

    View view;
    // ButterKnife's findRequiredView throws, quoting this text, when source has no view with this
    // id, so a layout missing any of the seven ids fails here rather than on first use.
    view = Utils.findRequiredView(source, R.id.tv_share_to, "field 'mTvShareTo' and method 'onViewClicked'");
    target.mTvShareTo = Utils.castView(view, R.id.tv_share_to, "field 'mTvShareTo'", TextView.class);
    viewShareTo = view;
    // DebouncingOnClickListener drops clicks that arrive in quick succession, so a double tap
    // reaches onViewClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_share_to_wechat, "field 'mTvShareToWechat' and method 'onViewClicked'");
    target.mTvShareToWechat = Utils.castView(view, R.id.tv_share_to_wechat, "field 'mTvShareToWechat'", TextView.class);
    viewShareToWechat = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_share_to_wechat_friend, "field 'mTvShareToWechatFriend' and method 'onViewClicked'");
    target.mTvShareToWechatFriend = Utils.castView(view, R.id.tv_share_to_wechat_friend, "field 'mTvShareToWechatFriend'", TextView.class);
    viewShareToWechatFriend = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_share_to_qq, "field 'mTvShareToQq' and method 'onViewClicked'");
    target.mTvShareToQq = Utils.castView(view, R.id.tv_share_to_qq, "", TextView.class);
    viewShareToQq = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_share_to_qq_space, "field 'mTvShareToQqSpace' and method 'onViewClicked'");
    target.mTvShareToQqSpace = Utils.castView(view, R.id.tv_share_to_qq_space, "field 'mTvShareToQqSpace'", TextView.class);
    viewShareToQqSpace = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_share_to_qq_weibo, "field 'mTvShareToQqWeibo' and method 'onViewClicked'");
    target.mTvShareToQqWeibo = Utils.castView(view, R.id.tv_share_to_qq_weibo, "field 'mTvShareToQqWeibo'", TextView.class);
    viewShareToQqWeibo = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // Unlike the six share entries, the close control is cast to the material Button class, so the
    // target's mBtnClose field must accept that type.
    view = Utils.findRequiredView(source, R.id.btn_close, "field 'mBtnClose' and method 'onViewClicked'");
    target.mBtnClose = Utils.castView(view, R.id.btn_close, "field 'mBtnClose'", Button.class);
    viewBtnClose = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @CallSuper
  @Override
  public void unbind() {
    ShareMusicDialog target = this.target;
    // A second unbind finds a null target and fails at once instead of touching views that were
    // already released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // The target's fields are nulled first; listeners are then removed through this binding's own
    // copies of the views, which stay valid after the target lets go.
    target.mTvShareTo = null;
    target.mTvShareToWechat = null;
    target.mTvShareToWechatFriend = null;
    target.mTvShareToQq = null;
    target.mTvShareToQqSpace = null;
    target.mTvShareToQqWeibo = null;
    target.mBtnClose = null;

    viewShareTo.setOnClickListener(null);
    viewShareTo = null;
    viewShareToWechat.setOnClickListener(null);
    viewShareToWechat = null;
    viewShareToWechatFriend.setOnClickListener(null);
    viewShareToWechatFriend = null;
    viewShareToQq.setOnClickListener(null);
    viewShareToQq = null;
    viewShareToQqSpace.setOnClickListener(null);
    viewShareToQqSpace = null;
    viewShareToQqWeibo.setOnClickListener(null);
    viewShareToQqWeibo = null;
    viewBtnClose.setOnClickListener(null);
    viewBtnClose = null;
  }
}
