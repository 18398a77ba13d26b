/*
 * Binds a MusicPageFragment to its layout in the ButterKnife style. The constructor looks up each
 * view by id under source, casts it to the field's type and stores it in the fragment. For the
 * nine clickable views it also sets a DebouncingOnClickListener that calls the matching fragment
 * handler. unbind reverses all of this: it nulls the fragment's fields and detaches the listeners,
 * and the object is unusable afterwards.
 */
package cn.zenrevik.boom.ui.musicplay;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.zenrevik.boom.R;
import cn.zenrevik.boom.ui.widget.SimpleLyricView;
import cn.zenrevik.common.view.CustomToolbar;
import cn.zenrevik.video.BoomVideoPlayer;

import com.rey.material.widget.CheckedImageView;

public class MusicPageFragment_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind, and also serves as the marker that unbind has already
   * run.
   */
  private MusicPageFragment target;

  /**
   * Each clickable view is kept here as well as in the fragment, so unbind can detach its listener
   * after it has already nulled the fragment's fields.
   */
  private View blurView;

  private View shareView;

  private View favView;

  private View makeView;

  private View modeView;

  private View listView;

  private View playView;

  private View prevView;

  private View nextView;

  @UiThread
  public MusicPageFragment_ViewBinding(final MusicPageFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is missing or the view has another type; the quoted
    // text only names the field in that error.
    target.mVideoPlayer = Utils.findRequiredViewAsType(source, R.id.video_player, "field 'mVideoPlayer'", BoomVideoPlayer.class);
    // The untyped view is kept for the click listener, and castView gives the typed reference
    // stored in imgBgBlur.
    view = Utils.findRequiredView(source, R.id.iv_blur, "field 'imgBgBlur' and method 'onScreenClick'");
    target.imgBgBlur = Utils.castView(view, R.id.iv_blur, "field 'imgBgBlur'", ImageView.class);
    blurView = view;
    // The debouncing listener drops a click that comes while another debounced click is still
    // pending on the main thread, so a quick double tap calls the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onScreenClick(v);
      }
    });
    target.customToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'customToolbar'", CustomToolbar.class);
    // btnShare is a plain View field, so no cast is needed and the same reference serves as both
    // field and listener holder.
    view = Utils.findRequiredView(source, R.id.item_play_music_share, "field 'btnShare' and method 'onShareBtnClick'");
    target.btnShare = view;
    shareView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onShareBtnClick(v);
      }
    });
    target.lyricView = Utils.findRequiredViewAsType(source, R.id.item_play_music_lyric, "field 'lyricView'", SimpleLyricView.class);
    // Bound without a listener, and it gets no handler here.
    target.bottomLayout = Utils.findRequiredView(source, R.id.item_play_music_bottom, "field 'bottomLayout'");
    view = Utils.findRequiredView(source, R.id.item_play_music_fav, "field 'chkBtnFav' and method 'onFavBtnClick'");
    target.chkBtnFav = Utils.castView(view, R.id.item_play_music_fav, "field 'chkBtnFav'", CheckedImageView.class);
    favView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onFavBtnClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.item_play_music_make, "field 'btnMake' and method 'onMakeBtnClick'");
    target.btnMake = view;
    makeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onMakeBtnClick(v);
      }
    });
    target.tvName = Utils.findRequiredViewAsType(source, R.id.item_play_music_name, "field 'tvName'", TextView.class);
    target.tvArtist = Utils.findRequiredViewAsType(source, R.id.item_play_music_artist, "field 'tvArtist'", TextView.class);
    target.tvStartTime = Utils.findRequiredViewAsType(source, R.id.item_play_music_stime, "field 'tvStartTime'", TextView.class);
    target.tvEndTime = Utils.findRequiredViewAsType(source, R.id.item_play_music_etime, "field 'tvEndTime'", TextView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.item_play_music_seekbar, "field 'progressBar'", SeekBar.class);
    view = Utils.findRequiredView(source, R.id.item_play_music_mode, "field 'imgMode' and method 'onModeBtnClick'");
    target.imgMode = Utils.castView(view, R.id.item_play_music_mode, "field 'imgMode'", ImageView.class);
    modeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onModeBtnClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.item_play_music_list, "field 'imgPlayList' and method 'onListBtnClick'");
    target.imgPlayList = Utils.castView(view, R.id.item_play_music_list, "field 'imgPlayList'", ImageView.class);
    listView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onListBtnClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.item_play_music_play, "field 'imgPlayState' and method 'onPlayStateClick'");
    target.imgPlayState = Utils.castView(view, R.id.item_play_music_play, "field 'imgPlayState'", ImageView.class);
    playView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onPlayStateClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.item_play_music_prv, "field 'imgPlayPrv' and method 'onPrvBtnClick'");
    target.imgPlayPrv = Utils.castView(view, R.id.item_play_music_prv, "field 'imgPlayPrv'", ImageView.class);
    prevView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onPrvBtnClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.item_play_music_next, "field 'imgPlayNext' and method 'onNextBtnClick'");
    target.imgPlayNext = Utils.castView(view, R.id.item_play_music_next, "field 'imgPlayNext'", ImageView.class);
    nextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onNextBtnClick(v);
      }
    });
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    // The ViewStub itself is bound, so the field refers to the stub rather than to the layout it
    // later inflates.
    target.guideStub = Utils.findRequiredViewAsType(source, R.id.music_page_shake_guide_stub, "field 'guideStub'", ViewStub.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // The target is taken and cleared before any other work, so a second unbind fails at the check
    // instead of touching nulled fields.
    MusicPageFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Every bound field is nulled so the fragment holds no view references after its view is gone.
    target.mVideoPlayer = null;
    target.imgBgBlur = null;
    target.customToolbar = null;
    target.btnShare = null;
    target.lyricView = null;
    target.bottomLayout = null;
    target.chkBtnFav = null;
    target.btnMake = null;
    target.tvName = null;
    target.tvArtist = null;
    target.tvStartTime = null;
    target.tvEndTime = null;
    target.progressBar = null;
    target.imgMode = null;
    target.imgPlayList = null;
    target.imgPlayState = null;
    target.imgPlayPrv = null;
    target.imgPlayNext = null;
    target.tvTitle = null;
    target.guideStub = null;

    // Each stored view loses its listener, which still refers to the fragment, and then the
    // reference is dropped.
    blurView.setOnClickListener(null);
    blurView = null;
    shareView.setOnClickListener(null);
    shareView = null;
    favView.setOnClickListener(null);
    favView = null;
    makeView.setOnClickListener(null);
    makeView = null;
    modeView.setOnClickListener(null);
    modeView = null;
    listView.setOnClickListener(null);
    listView = null;
    playView.setOnClickListener(null);
    playView = null;
    prevView.setOnClickListener(null);
    prevView = null;
    nextView.setOnClickListener(null);
    nextView = null;
  }
}
