/*
 * Binds a feed item of view type 1 that shows an image or animated GIF over a blurred background,
 * and drives that item's audio through the shared play control. bindItem resets a recycled row to
 * a quiet state, loads the cover and wires clicks; the play, stop, toggle and pause methods then
 * switch audio, GIF animation, marquee title and play-state icon together. The icon's visibility
 * doubles as the stopped flag: visible means stopped. The playing field records that a tap stopped
 * the clip, so a later non-playing state change does not restart it.
 */
package cn.zenrevik.boom.ui.musicclips.adapter;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.ImageView;

import cn.zenrevik.boom.R;
import cn.zenrevik.boom.ui.make.player.MakePlayControl;
import cn.zenrevik.boom.ui.widget.FeedLikeLayout;
import cn.zenrevik.boom.ui.widget.SimpleLyricView;
import cn.zenrevik.cache.CacheManager;
import cn.zenrevik.common.app.App;
import cn.zenrevik.common.util.ImageLoader;
import cn.zenrevik.common.util.Spanny;
import cn.zenrevik.common.view.MarqueeTextView;
import cn.zenrevik.player.bean.PhraseBean;

import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.NetworkUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.blankj.utilcode.util.Utils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomViewTarget;
import com.bumptech.glide.request.transition.Transition;
import com.chad.library.adapter.base.BaseViewHolder;
import com.rey.material.widget.CheckedImageView;

import java.io.IOException;

import me.jessyan.progressmanager.ProgressListener;
import me.jessyan.progressmanager.ProgressManager;
import me.jessyan.progressmanager.body.ProgressInfo;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class ImageItemProvider extends MusicClipsItemProvider {

    private MusicClipsAdapter.OnDoubleClickListener doubleClickListener;

    /**
     * Passed to the play control with every clip started here; the owner sets it before playback.
     */
    private String playSource;

    /**
     * True only after a tap has stopped playback; onPlayStateChanged(false) then leaves the clip
     * stopped instead of toggling it back on. Every play or toggle path resets it to false.
     */
    private boolean playing;

    /**
     * Only logs download percentage and errors; bindItem registers it against each cover URL.
     */
    private ProgressListener progressListener = new ProgressListener() {
        @Override
        public void onProgress(ProgressInfo progressInfo) {
            LogUtils.d("progressInfo :" + progressInfo.getPercent());
        }

        @Override
        public void onError(long id, Exception e) {
            LogUtils.d("progressInfo error:" + e.getMessage());
        }
    };

    @Override
    public void convert(BaseViewHolder helper, PhraseBean data, int position) {
        bindItem(helper, data, position);
    }

    public void setDoubleClickListener(MusicClipsAdapter.OnDoubleClickListener listener) {
        doubleClickListener = listener;
    }

    public void setPlaySource(String source) {
        playSource = source;
    }



    public void bindItem(BaseViewHolder helper, PhraseBean item, int position) {
        Spanny spanny = new Spanny();
        // 精选逻辑
        if(item.isBestAudio()){
            spanny.appendSpans("精选  ", new ForegroundColorSpan(Color.parseColor("#FE2865")), new RelativeSizeSpan(0.88f));
        }

        ImageLoader.showBlurImage(helper.getView(R.id.iv_blur), item.getStaticImg(), R.drawable.video_full_screen_bg);
        GifImageView gifImageView = helper.getView(R.id.iv_works_gif);
        loadGifCover(item, gifImageView);

        ProgressManager.getInstance().addResponseListener(item.getImg(), getProgressListener());
        // A recycled row may still hold the previous item's running GIF; stopping it keeps the new
        // row still until playback begins.
        if(gifImageView.getDrawable() instanceof GifDrawable){
            GifDrawable gifDrawable = (GifDrawable) gifImageView.getDrawable();
            gifDrawable.stop();
        }

        MarqueeTextView marqueeTextView = helper.getView(R.id.tv_title);
        marqueeTextView.setText(spanny.append(item.getInfo()));
        marqueeTextView.stopMarquee();

        helper.setText(R.id.tv_topic_name, item.getTopicName());
        // setGone shows the view when its flag is true, so the topic appears only for a non-empty
        // name.
        helper.setGone(R.id.tv_topic_name, !TextUtils.isEmpty(item.getTopicName()));

        // Hides the play-state icon and the lyric view; a hidden icon is what onItemClick reads as
        // playing.
        helper.setGone(R.id.iv_play_state, false);
        helper.setGone(R.id.as_preview_lyric, false);

        ImageLoader.showUserIcon(helper.getView(R.id.iv_user_icon), item.getPic());
        ImageLoader.showUserIcon(helper.getView(R.id.iv_anim_view), item.getAlbumPic());

        CheckedImageView collectBtn = helper.getView(R.id.btn_collect);
        // The collect button is checked only when the like flag is exactly 1.
        collectBtn.setChecked(item.getIsLike() == 1);

        helper.addOnClickListener(R.id.btn_share);
        helper.addOnClickListener(R.id.btn_comment);
        helper.addOnClickListener(R.id.iv_user_icon);
        helper.addOnClickListener(R.id.btn_collect);
        helper.addOnClickListener(R.id.btn_focus_user);
        helper.addOnClickListener(R.id.tv_topic_name);
        helper.addOnClickListener(R.id.iv_anim_view);

        FeedLikeLayout feedLikeLayout = helper.getView(R.id.priseAnimView);
        // A single tap toggles playback; a multiple tap is forwarded only when it counts exactly
        // two, so triple or longer taps do nothing here.
        feedLikeLayout.setOnMultipleClickListener(new FeedLikeLayout.OnMultipleClickListener() {
            @Override
            public void onSingleClick() {
                onItemClick(helper, true, "");
            }

            @Override
            public void onMultipleClick(float x, float y, int count) {
                if (doubleClickListener != null && count == 2) {
                    doubleClickListener.onDoubleClick();
                }
            }
        });

    }


    /**
     * Loads the cover as a GIF with full disk caching into a custom target, tagging the view with
     * the URL so a late result for a recycled view can be recognised.
     */
    private void loadGifCover(PhraseBean item, GifImageView imageView) {
        final String imageUrl = item.getImg();
        imageView.setTag(R.id.image_url, imageUrl);
        CustomViewTarget customViewTarget = new CustomViewTarget<GifImageView, Drawable>(imageView) {

            @Override
            public void onLoadFailed(@Nullable Drawable resource) {

            }

            // Applies the result only if the view still carries the URL string this call stored;
            // the tag is compared by reference, so an equal URL stored by a later bind also counts
            // as stale.
            @Override
            public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {

                // the view may have been rebound to another url while loading
                if (imageView.getTag(R.id.image_url) != null && imageUrl == imageView.getTag(R.id.image_url)) {

                    int imageWidth = resource.getIntrinsicWidth();
                    int imageHeight = resource.getIntrinsicHeight();
                    // Portrait images fill the view by cropping and others fit whole: 720x1280
                    // gets CENTER_CROP, while 1280x720 or a 500x500 square gets FIT_CENTER.
                    if (imageHeight > imageWidth) {
                        view.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    } else {
                        view.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    }


                    // Glide's GIF is rebuilt from its raw buffer as a pl.droidsonroids
                    // GifDrawable, because the pause, seek and start helpers below only act on
                    // that type.
                    if (resource instanceof com.bumptech.glide.load.resource.gif.GifDrawable) {
                        GifDrawable _gifDrawable = null;
                        try {
                            _gifDrawable = new GifDrawable(((com.bumptech.glide.load.resource.gif.GifDrawable) resource).getBuffer());
                            view.setImageDrawable(_gifDrawable);
                            _gifDrawable.start();
                        } catch (IOException e) {
                            e.printStackTrace();
                        } finally {
                            // If rebuilding failed, the Glide drawable is shown as is, and the GIF
                            // helpers then find no matching drawable and do nothing.
                            if (_gifDrawable == null)
                                view.setImageDrawable(resource);
                        }
                    } else
                        view.setImageDrawable(resource);
                }
            }

            @Override
            protected void onResourceCleared(@Nullable Drawable result) {

            }

            @Override
            protected void onResourceLoading(@Nullable Drawable errorDrawable) {
                super.onResourceLoading(errorDrawable);
                // Replaces whatever the recycled view showed with the drawable Glide supplies for
                // the loading state.
                imageView.setImageDrawable(errorDrawable);
            }
        };


        RequestOptions options = new RequestOptions().placeholder(0).diskCacheStrategy(DiskCacheStrategy.ALL);

        Glide.with(App.getInstance())
                .asGif()
                .load(imageUrl)
                .apply(options)
                .into(customViewTarget);
    }

    @Override
    public int viewType() {
        return 1;
    }

    @Override
    public int layout() {
        return R.layout.fragment_image_play_item;
    }

    /**
     * With true it passes 3000 to startMarquee, clears the stopped flag and plays the item at the
     * holder's adapter position; with false it resumes or restarts the item unless a tap had
     * stopped it.
     */
    public void onPlayStateChanged(RecyclerView.ViewHolder helper, boolean playing) {
        if (playing) {
            MarqueeTextView marqueeTextView = helper.itemView.findViewById(R.id.tv_title);
            marqueeTextView.startMarquee(3000);

            this.playing = false;
            int index = helper.getAdapterPosition();
            PhraseBean clips = mData.get(index);
            playClip(helper, clips);
        } else if(!this.playing){
            togglePlayback(helper);
        }
    }


    /**
     * Needs the clip's audio either cached or reachable over the network; otherwise it stops
     * playback, shows the play icon and shows a toast.
     */
    private void playClip(RecyclerView.ViewHolder helper, PhraseBean clipsBean) {

        boolean isCache = CacheManager.getInstance(Utils.getApp()).isCached(clipsBean.getAudio());

        if (!isCache && !NetworkUtils.isConnected()) {
            stopPlayback(helper);
            ToastUtils.showShort("网络不可用，请检查网络设置");
            return;
        }


        MakePlayControl.getInstance().playPhrase(clipsBean, playSource);
        View playStateView = helper.itemView.findViewById(R.id.iv_play_state);
        playStateView.setVisibility(View.GONE);

        // A fresh clip rewinds the GIF to frame 0 so picture and audio start together.
        updateGifPlayback(helper, true);
    }

    /**
     * Stops the audio, freezes the GIF on its current frame and shows the play-state icon, which
     * marks the item as stopped for onItemClick.
     */
    public void stopPlayback(RecyclerView.ViewHolder helper) {
        MakePlayControl.getInstance().stop();
        pauseGif(helper);
        View playStateView = helper.itemView.findViewById(R.id.iv_play_state);
        playStateView.setVisibility(View.VISIBLE);
    }

    /**
     * Acts only on the holder at the position last given to setPosition: pauses the audio and GIF,
     * hides the play-state icon and stops the marquee.
     */
    public void resumePlayback(RecyclerView.ViewHolder helper) {
        if(helper.getAdapterPosition()==position){
            MakePlayControl.getInstance().pause();
            pauseGifPreview(helper);
            View playStateView = helper.itemView.findViewById(R.id.iv_play_state);
            playStateView.setVisibility(View.GONE);

            MarqueeTextView marqueeTextView = helper.itemView.findViewById(R.id.tv_title);
            marqueeTextView.stopMarquee();
        }
    }

    public void togglePlayback(RecyclerView.ViewHolder helper) {
        playing = false;
        int index = helper.getAdapterPosition();
        PhraseBean clips = mData.get(index);
        // If this item is already the loaded phrase, audio resumes where it was and the GIF
        // continues without rewinding; any other item starts fresh through playClip.
        if (clips.equals(MakePlayControl.getInstance().getCurrentPhrase())) {
            MakePlayControl.getInstance().resume();
            updateGifPlayback(helper, false);
            View playState = helper.itemView.findViewById(R.id.iv_play_state);
            playState.setVisibility(View.GONE);
        } else{
            playClip(helper, clips);
        }
    }


    /**
     * Reads the play-state icon as the current state: visible means stopped, so the tap plays;
     * hidden means playing, so the tap stops and sets the flag that keeps
     * onPlayStateChanged(false) from resuming.
     */
    public void onItemClick(RecyclerView.ViewHolder helper, boolean isDoubleClick, String source) {
        View playState = helper.itemView.findViewById(R.id.iv_play_state);
        if (playState.getVisibility() == View.VISIBLE) {
            playing = false;
            togglePlayback(helper);
        } else{
            playing = true;
            stopPlayback(helper);
        }
    }

    /**
     * Pausing keeps the current frame; exceptions from the drawable are swallowed so a broken GIF
     * does not interrupt audio control.
     */
    private void pauseGif(RecyclerView.ViewHolder helper) {
        ImageView gifImageView = helper.itemView.findViewById(R.id.iv_works_gif);
        if(gifImageView.getDrawable()instanceof GifDrawable){
            GifDrawable gifDrawable = (GifDrawable) gifImageView.getDrawable();
            try {
                gifDrawable.pause();
            }catch (Exception e){
            }
        }
    }
    private void pauseGifPreview(RecyclerView.ViewHolder helper) {
        ImageView gifImageView = helper.itemView.findViewById(R.id.iv_works_gif);
        if(gifImageView.getDrawable()instanceof GifDrawable){
            GifDrawable gifDrawable = (GifDrawable) gifImageView.getDrawable();
            try {
                gifDrawable.pause();
            }catch (Exception e){
            }
        }
    }

    /**
     * With reset true the GIF jumps to frame 0 first; it is started only when not already running,
     * so repeated calls don't restart it.
     */
    private void updateGifPlayback(RecyclerView.ViewHolder helper, boolean reset) {
        ImageView gifImageView = helper.itemView.findViewById(R.id.iv_works_gif);
        if(gifImageView.getDrawable()instanceof GifDrawable){
            GifDrawable gifDrawable = (GifDrawable) gifImageView.getDrawable();
            try {
                if (reset) {
                    gifDrawable.seekToFrame(0);
                }
                if(!gifDrawable.isRunning()){
                    gifDrawable.start();
                }
            }catch (Exception e){
            }
        }
    }


    /**
     * Rewinds to frame 0; only if the seek throws does it try start instead.
     */
    public void restartGif(BaseViewHolder helper) {
        ImageView gifImageView = helper.itemView.findViewById(R.id.iv_works_gif);
        if(gifImageView.getDrawable() instanceof GifDrawable){
            GifDrawable gifDrawable = (GifDrawable) gifImageView.getDrawable();
            try {
                gifDrawable.seekToFrame(0);
            }catch (Exception e){
                try {
                    gifDrawable.start();
                }catch (Exception ex){
                }
            }

        }
    }

    public ProgressListener getProgressListener() {
        return progressListener;
    }

    /**
     * Shows the lyric view and sets its upper line; the lower line keeps its previous text.
     */
    public void showTopLyric(String text, RecyclerView.ViewHolder helper) {
        View view = helper.itemView.findViewById(R.id.as_preview_lyric);
        view.setVisibility(View.VISIBLE);
        SimpleLyricView lyricView = helper.itemView.findViewById(R.id.as_preview_lyric);
        lyricView.setTopText(text);
    }

    public void showBottomLyric(String text, RecyclerView.ViewHolder helper) {
        View view = helper.itemView.findViewById(R.id.as_preview_lyric);
        view.setVisibility(View.VISIBLE);
        SimpleLyricView lyricView = helper.itemView.findViewById(R.id.as_preview_lyric);
        lyricView.setDownText(text);
    }

}
