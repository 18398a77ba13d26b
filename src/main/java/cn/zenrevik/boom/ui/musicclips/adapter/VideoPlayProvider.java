/*
 * Binds video clip items to a BoomVideoPlayer whose source is the audio cache's proxy URL for the
 * item, looping, or an empty source for deleted items. bindItem also fills title, topic, follow
 * and share buttons, avatar, pendant, like state and child click targets. Playback runs through
 * the Jzvd manager: updatePlayState starts or resumes, pausePlayback and releasePlayer stop it,
 * and a single tap on the like area goes to toggleVideo. toggleVideo records in userPaused whether
 * the tap paused a playing video, and updatePlayState(false) leaves the video alone while that is
 * set.
 */
package cn.zenrevik.boom.ui.musicclips.adapter;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.widget.ImageView;

import cn.jzvd.JZDataSource;
import cn.jzvd.Jzvd;
import cn.jzvd.JzvdMgr;
import cn.jzvd.JzvdStd;
import cn.zenrevik.boom.R;
import cn.zenrevik.boom.ui.musicclips.view.MusicClipsAnimView;
import cn.zenrevik.boom.ui.widget.FeedLikeLayout;
import cn.zenrevik.boom.ui.widget.SimpleLyricView;
import cn.zenrevik.boom.user.UserManager;
import cn.zenrevik.cache.AudioCacheManager;
import cn.zenrevik.common.app.App;
import cn.zenrevik.common.ui.GlideImageLoader;
import cn.zenrevik.common.ui.SpanStringBuilder;
import cn.zenrevik.common.view.MarqueeTextView;
import cn.zenrevik.player.bean.PhraseBean;
import cn.zenrevik.video.BoomVideoPlayer;
import cn.zenrevik.video.PlayerEventListener;

import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.chad.library.adapter.base.BaseViewHolder;
import com.rey.material.widget.CheckedImageView;

public class VideoPlayProvider extends BaseClipsProvider {

    private MusicClipsAdapter.AnimCallback clipsListener;
    private PlayerEventListener progressListener;
    /**
     * Set by toggleVideo to whether the video was playing when tapped, so true after a user pause;
     * updatePlayState(false) does nothing while it is true.
     */
    private boolean userPaused = false;

    /**
     * Passed as the favor argument of toggleVideo on a single tap.
     */
    private String videoKey;

    @Override
    public void convert(BaseViewHolder helper, PhraseBean data, int position) {
        bindItem(helper, data, position);
    }

    @Override
    public int layout() {
        return R.layout.fragment_video_play_item;
    }

    @Override
    public int viewType() {
        return 2;
    }

    public void setVideoKey(String videoKey) {
        this.videoKey = videoKey;
    }

    public void setClipsListener(MusicClipsAdapter.AnimCallback clipsListener) {
        this.clipsListener = clipsListener;
    }

    public void setProgressListener(PlayerEventListener progressListener) {
        this.progressListener = progressListener;
    }

    public void bindItem(BaseViewHolder helper, PhraseBean item, int position) {
        BoomVideoPlayer videoPlayer = helper.getView(R.id.video_player);
        LogUtils.d("status:"+item.getStatus());
        // The delete view shows only when status is above zero.
        helper.setGone(R.id.tv_delete,item.getStatus()>0);
        JZDataSource dataSource;
        // Deleted items get an empty source and skip the ratio, cover and blur setup, so a
        // recycled view keeps those from its previous item.
        if (item.isDelete()) {
            dataSource = new JZDataSource("");
        } else {
            adjustVideoRatio(videoPlayer, item.getWidth(), item.getHeight());
            // The video is played from the cache manager's proxy URL for the item's audio field
            // and loops until stopped.
            dataSource = new JZDataSource(AudioCacheManager.getInstance(App.getInstance()).getProxyUrl(item.getAudio()));
            dataSource.looping = true;
            GlideImageLoader.showImageWithSize(videoPlayer.thumbImageView, item.getCoverImage(), R.drawable.video_full_screen_bg, item.getWidth(), item.getHeight());
            // Only landscape items get the blurred backdrop; 1280x720 does, 720x1280 and square
            // items do not.
            if (item.getWidth() > item.getHeight()) {
                GlideImageLoader.showBlurImage(helper.getView(R.id.iv_blur), item.getStaticImg(), R.drawable.video_full_screen_bg);
            }
        }
        // 0: normal (non-fullscreen) screen mode
        videoPlayer.setUp(dataSource, 0);

        SpanStringBuilder spanStringBuilder = new SpanStringBuilder();
        if (item.isBestAudio()) {
            spanStringBuilder.appendWithSpans("精选  ", new ForegroundColorSpan(Color.parseColor("#FE2865")), new RelativeSizeSpan(0.88f));
        }

        MarqueeTextView userInfoTv = helper.getView(R.id.tv_title);
        userInfoTv.setText(spanStringBuilder.append(item.getInfo()));
        userInfoTv.stopMarquee();

        helper.setText(R.id.tv_topic_name, "#" + item.getTopicName());
        // setVisible keeps the topic view's space when hidden (INVISIBLE), unlike the image
        // provider's setGone.
        helper.setVisible(R.id.tv_topic_name, !TextUtils.isEmpty(item.getTopicName()));


        //非本人的动态，关注按钮显示为没有点击关注状态
        if (UserManager.getInstance().isCurrentUser(item.getUid())) {
            helper.setVisible(R.id.btn_focus_user, false);
        } else {
            // For others' posts, the follow button shows only while the user is not followed.
            helper.setVisible(R.id.btn_focus_user, !item.isFocus());
        }
        helper.setGone(R.id.as_preview_lyric, item.isShowLyric());

        SimpleLyricView unifiedLyricView = helper.getView(R.id.as_preview_lyric);
        unifiedLyricView.setTopText("");
        unifiedLyricView.setDownText("");

        ImageView portrait = helper.getView(R.id.iv_avatar);
        GlideImageLoader.showAvatar(portrait, item.getPic());
        GlideImageLoader.showImageCrossFade(helper.getView(R.id.iv_pendant), item.getPendant(),0,null);

        ImageView cover = helper.getView(R.id.iv_anim_view);
        GlideImageLoader.showAvatar(cover, item.getCoverImage());

        CheckedImageView collectButton = helper.getView(R.id.btn_collect);
        collectButton.setChecked(item.getIsLike() == 1 ? true : false);

        ImageView shareBtn = helper.getView(R.id.btn_share);
        // The user's own posts show a "more" icon on the share button; others show the share icon.
        shareBtn.setImageResource(UserManager.getInstance().isCurrentUser(item.getUid()) ? R.drawable.video_play_item_more : R.drawable.video_play_item_share);

        MusicClipsAnimView animView = helper.getView(R.id.music_clips_anim_view);
        // The clip animation is reset only when the holder is bound at a position other than the
        // stored one, so rebinding the current item keeps its animation running.
        if (this.position != helper.getAdapterPosition()) {
            animView.resetAnimation();
        }

        helper.addOnClickListener(R.id.btn_share);
        helper.addOnClickListener(R.id.btn_collect);
        helper.addOnClickListener(R.id.btn_focus_user);
        helper.addOnClickListener(R.id.tv_topic_name);
        helper.addOnClickListener(R.id.iv_avatar);
        helper.addOnClickListener(R.id.iv_anim_view);
        helper.addOnClickListener(R.id.tv_trans_anim_view);
        helper.addOnClickListener(R.id.iv_comment);
        helper.addOnClickListener(R.id.tv_delete);
        // Attached on every bind; releasePlayer with isDestroy detaches it.
        videoPlayer.setMOnVideoProgressChange(progressListener);
        FeedLikeLayout priseAnimView = helper.getView(R.id.priseAnimView);
        priseAnimView.setOnMultipleClickListener(new FeedLikeLayout.OnMultipleClickListener() {
            @Override
            public void onSingleClick() {
                // A single tap toggles this holder's video through toggleVideo.
                toggleVideo(helper, true, videoKey);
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
     * Landscape videos, and videos taller in proportion than the screen, keep their own ratio;
     * others take the screen's. On a 1080x1920 screen (ratio 1.78): 1280x720 and 720x1600 (2.22)
     * keep their sizes, 720x1280 (1.78, not greater) takes 1080x1920. With both sizes 0 the
     * division gives NaN, the test fails and the screen ratio is used.
     */
    public void adjustVideoRatio(JzvdStd videoPlayer, int videoWidth, int videoHeight) {
        videoPlayer.thumbImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        if (videoWidth >videoHeight || (float)videoHeight/videoWidth> (float) ScreenUtils.getScreenHeight()/ScreenUtils.getScreenWidth()) {
            videoPlayer.widthRatio = videoWidth;
            videoPlayer.heightRatio = videoHeight;
        } else {
            videoPlayer.widthRatio = ScreenUtils.getScreenWidth();
            videoPlayer.heightRatio = ScreenUtils.getScreenHeight();
        }

    }

    /**
     * With isPlaying true it taps the player's start button, whose own handling decides what that
     * does in the current state, and starts the title marquee. With isPlaying false it acts only
     * if the user has not paused the video.
     */
    public void updatePlayState(RecyclerView.ViewHolder viewHolder, PhraseBean item, boolean isPlaying) {
        if (viewHolder == null) {
            return;
        }
        JzvdStd player = viewHolder.itemView.findViewById(R.id.video_player);
        if (isPlaying) {
            player.startButton.performClick();
            MarqueeTextView marqueeTextView = viewHolder.itemView.findViewById(R.id.tv_title);
            marqueeTextView.startMarquee(3000);
        } else if (!userPaused) {
            // Starts the video fresh unless this holder's player is the manager's current one,
            // which it resumes where it was paused (another page's player is left to that page).
            if (JzvdMgr.getCurrentJzvd() != player) {
                player.startVideo();
            } else {
                Jzvd.goOnPlayOnResume();
            }
        }
    }

    /**
     * The holder only needs to have a player view; the static call pauses whichever player the
     * Jzvd manager holds as current, which may belong to another holder.
     */
    public void pausePlayback(RecyclerView.ViewHolder viewHolder) {
        if (viewHolder == null || viewHolder.itemView.findViewById(R.id.video_player) == null) {
            return;
        }
        JzvdStd.goOnPlayOnPause();
    }

    /**
     * Releases this holder's player and stops its marquee; isDestroy also detaches the progress
     * listener set in bindItem.
     */
    public void releasePlayer(RecyclerView.ViewHolder viewHolder, boolean isDestroy) {
        if (viewHolder == null) {
            return;
        }
        BoomVideoPlayer player = viewHolder.itemView.findViewById(R.id.video_player);
        player.release();
        if (isDestroy) {
            player.setMOnVideoProgressChange(null);
        }
        MarqueeTextView marqueeTextView = viewHolder.itemView.findViewById(R.id.tv_title);
        marqueeTextView.stopMarquee();
    }

    /**
     * An errored player is retried through its retry button; otherwise userPaused records whether
     * it was playing before the start-button tap. Example: tapping a playing video sets userPaused
     * true, so a later updatePlayState(false) will not restart it; tapping a paused one sets it
     * false.
     */
    public void toggleVideo(RecyclerView.ViewHolder viewHolder, boolean isPraise, String favor) {
        if (viewHolder == null) {
            return;
        }
        JzvdStd videoPlayer = viewHolder.itemView.findViewById(R.id.video_player);
        if (videoPlayer == null) {
            return;
        }
        if (videoPlayer.currentState == Jzvd.CURRENT_STATE_ERROR) {
            videoPlayer.mRetryBtn.performClick();
        } else {
            userPaused = videoPlayer.currentState == Jzvd.CURRENT_STATE_PLAYING;
            videoPlayer.startButton.performClick();
        }
    }

    public void recycleItem(BaseViewHolder viewHolder) {
    }

}
