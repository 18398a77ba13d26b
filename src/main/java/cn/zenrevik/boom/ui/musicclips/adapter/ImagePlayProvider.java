/*
 * Binds image clip items in the feed and drives their audio and animated image together. bindItem
 * fills text, avatars, like state and click targets, and loadCoverGif loads the image through
 * Glide, re-wrapping GIFs so they can be paused and seeked. Playback goes through the shared
 * MakePlayerManager with audioKey: startPlayback and togglePlayback start or resume audio and GIF
 * and hide the play-state icon, while stopPlayback pauses both and shows it. That icon's
 * visibility is the paused marker onLikeAreaClick reads, and autoPlaying, set by a pause from the
 * like area, keeps updatePlayState(false) from restarting the item.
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
import cn.zenrevik.boom.ui.make.player.MakePlayerManager;
import cn.zenrevik.boom.ui.widget.FeedLikeLayout;
import cn.zenrevik.boom.ui.widget.SimpleLyricView;
import cn.zenrevik.cache.AudioCacheManager;
import cn.zenrevik.common.app.App;
import cn.zenrevik.common.ui.GlideImageLoader;
import cn.zenrevik.common.ui.SpanStringBuilder;
import cn.zenrevik.common.view.MarqueeTextView;
import cn.zenrevik.player.bean.PhraseBean;

import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.NetworkUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.blankj.utilcode.util.Utils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.chad.library.adapter.base.BaseViewHolder;
import com.rey.material.widget.CheckedImageView;

import java.io.IOException;

import me.jessyan.progressmanager.ProgressListener;
import me.jessyan.progressmanager.ProgressManager;
import me.jessyan.progressmanager.body.ProgressInfo;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class ImagePlayProvider extends BaseClipsProvider {

    /**
     * Receives double taps on the like area; while null, double taps are ignored.
     */
    private MusicClipsAdapter.AnimCallback clipsListener;
    /**
     * Key passed with every playPhrase call in startPlayback; null until setAudioKey is called.
     */
    private String audioKey;
    /**
     * True after the like area paused the item; while set, updatePlayState with isPlaying false
     * leaves it paused. Cleared by updatePlayState(true), togglePlayback and a resume from the
     * like area.
     */
    private boolean autoPlaying;
    /**
     * One instance shared by every bound item and registered per image URL in bindItem; it only
     * logs download percent and errors.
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

    @Override
    public int layout() {
        return R.layout.fragment_image_play_item;
    }

    @Override
    public int viewType() {
        // Type 1 identifies image items; the video provider returns 2 and the title provider 3, so
        // each value must stay distinct.
        return 1;
    }

    public void setClipsListener(MusicClipsAdapter.AnimCallback clipsListener) {
        this.clipsListener = clipsListener;
    }

    public void setAudioKey(String audioKey) {
        this.audioKey = audioKey;
    }

    /**
     * Resets every view of the holder from item, because a recycled holder still carries the
     * previous item's title, GIF, lyric text, icons and like state.
     */
    public void bindItem(BaseViewHolder helper, PhraseBean item, int position) {
        SpanStringBuilder spanStringBuilder = new SpanStringBuilder();
        // Items flagged best audio get a label prefix in a fixed color at 88% of the title's text
        // size; others get the bare info text.
        if (item.isBestAudio()) {
            spanStringBuilder.appendWithSpans("精选  ", new ForegroundColorSpan(Color.parseColor("#FE2865")), new RelativeSizeSpan(0.88f));
        }
        ImageView imageView = helper.getView(R.id.iv_blur);
        // The blurred static image fills the backdrop behind the animated image loaded into
        // iv_works_gif.
        GlideImageLoader.showBlurImage(imageView, item.getStaticImg(), R.drawable.video_full_screen_bg);
        final GifImageView gifImageView = helper.getView(R.id.iv_works_gif);

        // The load is asynchronous; its result lands in onResourceReady only if the view still
        // carries this item's URL tag.
        loadCoverGif(item, gifImageView);

        // Progress is reported per URL, so the shared listener is attached to this item's image
        // URL on each bind.
        ProgressManager.getInstance().addResponseListener(item.getImg(), getProgressListener());
        // If the view holds a GifDrawable at this point it is stopped, so an idle item does not
        // animate until resumeGif starts it; a resource that arrives later through onResourceReady
        // starts itself.
        if (gifImageView.getDrawable() instanceof GifDrawable) {
            GifDrawable animatedDrawable = (GifDrawable) gifImageView.getDrawable();
            animatedDrawable.stop();
        }

        MarqueeTextView userInfoTv = helper.getView(R.id.tv_title);
        // Label (if any) followed by the item info.
        userInfoTv.setText(spanStringBuilder.append(item.getInfo()));
        // Scrolling starts only in updatePlayState(true), so a freshly bound or recycled title
        // stands still.
        userInfoTv.stopMarquee();

        helper.setText(R.id.tv_topic_name, "#" + item.getTopicName());
        // setGone hides the topic view entirely when the topic is empty, so no lone "#" is shown.
        helper.setGone(R.id.tv_topic_name, !TextUtils.isEmpty(item.getTopicName()));
        // The play-state icon starts hidden; stopPlayback shows it and onLikeAreaClick reads it as
        // the paused marker.
        helper.setGone(R.id.iv_play_state, false);
        helper.setGone(R.id.as_preview_lyric, item.isShowLyric());

        SimpleLyricView unifiedLyricView = helper.getView(R.id.as_preview_lyric);
        // Both lyric lines are cleared so a recycled view shows no text from the previous item.
        unifiedLyricView.setTopText("");
        unifiedLyricView.setDownText("");


        ImageView portrait = helper.getView(R.id.iv_avatar);
        GlideImageLoader.showAvatar(portrait, item.getPic());

        ImageView cover = helper.getView(R.id.iv_anim_view);
        GlideImageLoader.showAvatar(cover, item.getCoverImage());


        CheckedImageView collectButton = helper.getView(R.id.btn_collect);
        // Only an isLike value of 1 shows as liked; any other value unchecks the button.
        collectButton.setChecked(item.getIsLike() == 1 ? true : false);

        // These child views report taps to the adapter's child click listener instead of being
        // handled here.
        helper.addOnClickListener(R.id.btn_share);
        helper.addOnClickListener(R.id.iv_comment);
        helper.addOnClickListener(R.id.iv_avatar);
        helper.addOnClickListener(R.id.btn_collect);
        helper.addOnClickListener(R.id.btn_focus_user);
        helper.addOnClickListener(R.id.tv_topic_name);
        helper.addOnClickListener(R.id.iv_anim_view);
        helper.addOnClickListener(R.id.tv_trans_anim_view);
        FeedLikeLayout priseAnimView = helper.getView(R.id.priseAnimView);
        // A single tap toggles playback through onLikeAreaClick; a double tap goes to
        // clipsListener.
        priseAnimView.setOnMultipleClickListener(new FeedLikeLayout.OnMultipleClickListener() {
            @Override
            public void onSingleClick() {
                onLikeAreaClick(helper, true, "");
            }

            @Override
            public void onMultipleClick(float x, float y, int count) {
                // Only exactly two taps notify the callback; three or more do nothing.
                if (clipsListener != null && count == 2) {
                    clipsListener.onDoubleClick();
                }
            }
        });
    }

    /**
     * Loads the item's image into a custom target that keeps the scale type in step with the
     * image's shape and swaps Glide's GIF for one that pauseGif, resumeGif and resetGif can
     * control.
     */
    private void loadCoverGif(PhraseBean item, GifImageView gifImageView) {
        final String url = item.getImg();
        // The URL tag marks which item the view currently shows; onResourceReady compares against
        // it to drop results meant for an earlier bind.
        gifImageView.setTag(R.id.image_url, url);
        com.bumptech.glide.request.target.CustomViewTarget target = new com.bumptech.glide.request.target.CustomViewTarget<GifImageView, Drawable>(gifImageView) {

            @Override
            protected void onResourceLoading(@Nullable Drawable errorDrawable) {
                super.onResourceLoading(errorDrawable);
                // Replaces the view's image with the drawable Glide passes at load start, so a
                // recycled view does not keep showing the previous item while loading.
                gifImageView.setImageDrawable(errorDrawable);
            }

            @Override
            public void onResourceReady(@NonNull Drawable resource,
                          @Nullable com.bumptech.glide.request.transition.Transition<? super Drawable> transition) {
                // the view may have been rebound to another url meanwhile
                if (gifImageView.getTag(R.id.image_url) == null || url != gifImageView.getTag(R.id.image_url)) {
                    return;
                }
                int width = resource.getIntrinsicWidth();
                int height = resource.getIntrinsicHeight();
                // Portrait images fill the view by cropping, others fit whole: 720x1280 gives
                // CENTER_CROP, 1280x720 and a square 500x500 give FIT_CENTER.
                if (height > width) {
                    view.setScaleType(ImageView.ScaleType.CENTER_CROP);
                } else {
                    view.setScaleType(ImageView.ScaleType.FIT_CENTER);
                }

                // Glide's GIF is rebuilt from its buffer as a pl.droidsonroids GifDrawable, the
                // only type the pause, resume and reset helpers act on.
                if (resource instanceof com.bumptech.glide.load.resource.gif.GifDrawable) {
                    GifDrawable gifDrawable = null;
                    try {
                        gifDrawable = new GifDrawable(((com.bumptech.glide.load.resource.gif.GifDrawable) resource).getBuffer());
                        view.setImageDrawable(gifDrawable);
                        // A freshly loaded GIF starts animating at once; bindItem and stopPlayback
                        // are what hold it still.
                        gifDrawable.start();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        // If decoding threw, gifDrawable is still null and Glide's own drawable is
                        // shown instead, which the pause and resume helpers then skip.
                        if (gifDrawable == null) {
                            view.setImageDrawable(resource);
                        }
                    }
                } else {
                    view.setImageDrawable(resource);
                }
            }

            // A failed load or a cleared request leaves the view showing whatever it last
            // displayed.
            @Override
            public void onLoadFailed(@Nullable Drawable placeholder) {

            }

            @Override
            protected void onResourceCleared(@Nullable Drawable placeholder) {
            }
        };
        // Placeholder 0 sets no placeholder resource; DiskCacheStrategy.ALL keeps both the source
        // and the decoded data on disk.
        RequestOptions options = new RequestOptions().placeholder(0).diskCacheStrategy(DiskCacheStrategy.ALL);
        // Loads with the application context, so the request is not tied to an activity or
        // fragment lifecycle.
        Glide.with(App.getInstance()).asDrawable().load(url).apply(options).into(target);
    }

    /**
     * With isPlaying true it starts the title marquee, clears autoPlaying and starts this item
     * from the beginning. With isPlaying false it calls togglePlayback, which resumes or restarts
     * the item, unless autoPlaying shows the like area paused it.
     */
    public void updatePlayState(RecyclerView.ViewHolder viewHolder, PhraseBean item, boolean isPlaying) {
        if (viewHolder == null) {
            return;
        }
        if (isPlaying) {
            MarqueeTextView marqueeTextView = viewHolder.itemView.findViewById(R.id.tv_title);
            marqueeTextView.startMarquee(3000);
            autoPlaying = false;
            startPlayback(viewHolder, item);
        } else if (!autoPlaying) {
            togglePlayback(viewHolder);
        }
    }

    /**
     * Plays only when the audio can be had: cached in AudioCacheManager or the network is
     * connected. Otherwise it falls back to the paused state and shows a network toast.
     */
    private void startPlayback(RecyclerView.ViewHolder viewHolder, PhraseBean item) {
        if (viewHolder == null) {
            return;
        }
        if (AudioCacheManager.getInstance(Utils.getApp()).isCached(item.getAudio()) || NetworkUtils.isConnected()) {
            MakePlayerManager.getInstance().playPhrase(item, audioKey);
            viewHolder.itemView.findViewById(R.id.iv_play_state).setVisibility(View.GONE);
            // isNew true rewinds the GIF to frame 0 so picture and freshly started audio begin
            // together.
            resumeGif(viewHolder, true);
        } else {
            stopPlayback(viewHolder);
            ToastUtils.showShort("网络不可用，请检查网络设置");
        }
    }

    /**
     * Pauses audio and GIF and shows the play-state icon, the marker onLikeAreaClick reads to
     * resume next time.
     */
    public void stopPlayback(RecyclerView.ViewHolder viewHolder) {
        if (viewHolder == null) {
            return;
        }
        MakePlayerManager.getInstance().pause();
        pauseGif(viewHolder);
        viewHolder.itemView.findViewById(R.id.iv_play_state).setVisibility(View.VISIBLE);
    }

    /**
     * Acts only when the holder sits at the stored position, so deactivating a holder other than
     * the one set through setPosition does nothing.
     */
    public void onItemInactive(RecyclerView.ViewHolder viewHolder, boolean isScrolling) {
        if (viewHolder == null) {
            return;
        }
        int adapterPosition = viewHolder.getAdapterPosition();
        if (adapterPosition == position) {
            // Calls the manager's stop instead of pause, and hides the icon unlike stopPlayback,
            // so the inactive item shows no paused marker.
            MakePlayerManager.getInstance().stop();
            pauseGifView(viewHolder);
            viewHolder.itemView.findViewById(R.id.iv_play_state).setVisibility(View.GONE);
            MarqueeTextView marqueeTextView = viewHolder.itemView.findViewById(R.id.tv_title);
            marqueeTextView.stopMarquee();
        }
    }

    /**
     * Resumes when the player's current phrase equals this holder's item, keeping both audio
     * position and GIF frame; otherwise it starts this item from the beginning via startPlayback.
     */
    public void togglePlayback(RecyclerView.ViewHolder viewHolder) {
        if (viewHolder == null) {
            return;
        }
        autoPlaying = false;
        int adapterPosition = viewHolder.getAdapterPosition();
        // The item is looked up in the adapter data by the holder's current adapter position.
        PhraseBean music = mData.get(adapterPosition);
        if (music.equals(MakePlayerManager.getInstance().getPhrase())) {
            MakePlayerManager.getInstance().resume();
            resumeGif(viewHolder, false);
            viewHolder.itemView.findViewById(R.id.iv_play_state).setVisibility(View.GONE);
        } else {
            startPlayback(viewHolder, music);
        }
    }

    /**
     * Uses the play-state icon as the state: visible (left by stopPlayback) means paused, so the
     * tap resumes; hidden means playing, so the tap pauses and sets autoPlaying to keep
     * updatePlayState(false) from undoing it.
     */
    public void onLikeAreaClick(RecyclerView.ViewHolder viewHolder, boolean isPraise, String favor) {
        if (viewHolder == null) {
            return;
        }
        boolean playing = viewHolder.itemView.findViewById(R.id.iv_play_state).getVisibility() == View.VISIBLE;
        if (playing) {
            autoPlaying = false;
            togglePlayback(viewHolder);
        } else {
            autoPlaying = true;
            stopPlayback(viewHolder);
        }
    }

    /**
     * Pauses the animation at its current frame; any exception from the drawable is swallowed.
     * GIFs not rebuilt as pl.droidsonroids drawables are left alone.
     */
    private void pauseGif(RecyclerView.ViewHolder viewHolder) {
        if (viewHolder == null) {
            return;
        }
        ImageView gif = viewHolder.itemView.findViewById(R.id.iv_works_gif);
        GifDrawable drawable;
        if (gif.getDrawable() instanceof GifDrawable) {
            drawable = (GifDrawable) gif.getDrawable();
            try {
                drawable.pause();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Same steps as pauseGif, used when the item goes inactive.
     */
    private void pauseGifView(RecyclerView.ViewHolder viewHolder) {
        if (viewHolder == null) {
            return;
        }
        ImageView gif = viewHolder.itemView.findViewById(R.id.iv_works_gif);
        GifDrawable drawable;
        if (gif.getDrawable() instanceof GifDrawable) {
            drawable = (GifDrawable) gif.getDrawable();
            try {
                drawable.pause();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Starts the GIF only if it is not already running; isNew also rewinds to frame 0 first.
     * Exceptions from the drawable are swallowed.
     */
    private void resumeGif(RecyclerView.ViewHolder viewHolder, boolean isNew) {
        if (viewHolder == null) {
            return;
        }
        ImageView gif = viewHolder.itemView.findViewById(R.id.iv_works_gif);
        GifDrawable drawable;
        if (gif.getDrawable() instanceof GifDrawable) {
            drawable = (GifDrawable) gif.getDrawable();
            try {
                if (isNew) {
                    drawable.seekToFrame(0);
                }
                if (!drawable.isRunning()) {
                    drawable.start();
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Rewinds the GIF to frame 0; if seeking throws it tries to start the drawable instead,
     * swallowing any second failure.
     */
    public void resetGif(BaseViewHolder viewHolder) {
        if (viewHolder == null) {
            return;
        }
        ImageView gif = viewHolder.itemView.findViewById(R.id.iv_works_gif);
        GifDrawable drawable;
        if (gif.getDrawable() instanceof GifDrawable) {
            drawable = (GifDrawable) gif.getDrawable();
            try {
                drawable.seekToFrame(0);
            } catch (Exception e) {
                try {
                    drawable.start();
                } catch (Exception e2) {
                }
            }
        }
    }

    /**
     * Returns the single listener instance that bindItem registers for every image URL.
     */
    public ProgressListener getProgressListener() {
        return progressListener;
    }
}
