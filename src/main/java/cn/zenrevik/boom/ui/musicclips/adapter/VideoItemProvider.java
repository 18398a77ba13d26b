/*
 * Binds one phrase item to a video play row and drives that row's player. bindItem fills the
 * views, wires the tap and click handlers, and subscribes to player events. Play-state changes go
 * through handlePlayState, which sends play logs, posts buffering events on EventBus and starts or
 * pauses the album animation. resume, pause, release and stop are called from outside the bind
 * path; each finds the player in a holder by view id and returns early on a null holder. The
 * referrer and double-click listener are read from fields when an event fires, so values set after
 * binding still take effect.
 */
package cn.zenrevik.boom.ui.musicclips.adapter;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.widget.ImageView;

import cn.zenrevik.boom.R;
import cn.zenrevik.boom.event.VideoBufferEvent;
import cn.zenrevik.boom.log.LogHelper;
import cn.zenrevik.boom.ui.musicclips.view.MusicClipsAnimView;
import cn.zenrevik.boom.ui.widget.FeedLikeLayout;
import cn.zenrevik.common.util.ImageLoader;
import cn.zenrevik.common.util.Spanny;
import cn.zenrevik.common.view.MarqueeTextView;
import cn.zenrevik.player.bean.PhraseBean;
import cn.zenrevik.video.KwBaseVideoPlayer;
import cn.zenrevik.video.KwVideoPlayer;

import com.blankj.utilcode.util.ToastUtils;
import com.chad.library.adapter.base.BaseViewHolder;
import com.rey.material.widget.CheckedImageView;

import org.greenrobot.eventbus.EventBus;

public class VideoItemProvider extends MusicClipsItemProvider {
    /**
     * Optional; every use is guarded by a null check, so leaving it unset just drops double-tap
     * notifications.
     */
    private MusicClipsAdapter.OnDoubleClickListener doubleClickListener;
    /**
     * Passed unchanged to every play log sent from this provider, and is null until setReferrer is
     * called.
     */
    private String referrer;

    @Override
    public int viewType() {
        return 2;
    }

    @Override
    public int layout() {
        return R.layout.fragment_video_play_item;
    }

    @Override
    public void convert(BaseViewHolder holder, PhraseBean data, int position) {
        // The adapter routes PhraseBean items to view type 2.
        bindItem(holder, data,  position);
    }


    public void setReferrer(String referrer) {
        this.referrer = referrer;
    }

    public void setOnDoubleClickListener(MusicClipsAdapter.OnDoubleClickListener listener) {
        doubleClickListener = listener;
    }

    /**
     * Listeners are created again on each bind and capture this holder, so the callbacks always
     * act on the row they were bound with.
     */
    public void bindItem(BaseViewHolder holder, PhraseBean data, int position) {
        KwVideoPlayer videoPlayer = holder.getView(R.id.video_player);
        videoPlayer.setUp(data, 1);
        videoPlayer.setLoop(true);
        videoPlayer.setVideoSize(data.getWidth(), data.getHeight());

        // The blurred backdrop is loaded only for landscape videos; square or portrait sizes (for
        // example 720x1280) skip it.
        if (data.getWidth() > data.getHeight()) {
            ImageLoader.displayImage(holder.getView(R.id.iv_blur), data.getStaticImg(), R.drawable.video_full_screen_bg);
        }
        Spanny spanny = new Spanny();
        // When the item is marked best, a coloured prefix at 0.88 of the text size is placed
        // before the info text in the same title.
        if (data.isBestAudio()) {
            spanny.appendSpans("精选  ", new ForegroundColorSpan(Color.parseColor("#FE2865")), new RelativeSizeSpan(0.88f) );
        }
        MarqueeTextView marqueeTextView = holder.getView(R.id.tv_title);
        marqueeTextView.setText(spanny.append(data.getInfo()));
        // The marquee stays stopped after binding; only resume starts it, so rows that are not
        // playing do not scroll their titles.
        marqueeTextView.stopMarquee();
        holder.setText(R.id.tv_topic_name, data.getTopicName());
        // The text is set even when empty, but the view is shown only when the topic name is
        // non-empty.
        holder.setVisible(R.id.tv_topic_name, !TextUtils.isEmpty(data.getTopicName()));
        ImageLoader.displayImage(holder.getView(R.id.iv_head), data.getPic());
        ImageLoader.displayImage(holder.getView(R.id.iv_anim_view), data.getAlbumPic());
        CheckedImageView ivCollect = holder.getView(R.id.btn_collect);
        // Only the value 1 counts as liked; any other value leaves the button unchecked.
        ivCollect.setChecked(data.getIsLike() == 1);

        // only the item at the current play position keeps its animation
        if (this.position != holder.getAdapterPosition()) {
            MusicClipsAnimView animView = holder.getView(R.id.music_clips_anim_view);
            animView.stopAnim();
        }

        // These register the ids with the adapter's item-child click dispatch, so taps are handled
        // by the adapter's listener rather than here.
        holder.addOnClickListener(R.id.btn_share);
        holder.addOnClickListener(R.id.btn_collect);
        holder.addOnClickListener(R.id.btn_focus_user);
        holder.addOnClickListener(R.id.tv_topic_name);
        holder.addOnClickListener(R.id.iv_head);
        holder.addOnClickListener(R.id.iv_anim_view);

        holder.addOnClickListener(R.id.ivFocusAnim);

        FeedLikeLayout priseAnimView = holder.getView(R.id.priseAnimView);
        priseAnimView.setOnMultipleClickListener(new FeedLikeLayout.OnMultipleClickListener() {
            @Override
            public void onSingleClick() {
                // A single tap stops playback of this row.
                stop(holder, true, referrer);
            }

            @Override
            public void onMultipleClick(float x, float y, int click_type) {
                // Only click type 2 notifies the listener; other multiple-click types are ignored
                // here.
                if (doubleClickListener != null && click_type == 2) {
                    doubleClickListener.onDoubleClick();
                }
            }
        });

        // player event codes
        videoPlayer.setEventListener((code, mediaPlayer) -> {
            switch (code) {
                case 1:
                    // Code 1 carries a state change, which handlePlayState decodes from the player
                    // itself.
                    handlePlayState(holder, mediaPlayer);
                    break;
                case 31:
                    ToastUtils.showShort("播放错误");
                    break;
                case 37:
                    if (doubleClickListener != null) {
                        doubleClickListener.onDoubleClick();
                    }
                    break;
                case 38:
                    // Logged with flag 1, the same flag that play state 6 uses.
                    LogHelper.sendPlayLog((PhraseBean) mediaPlayer.getPlayItem(), mediaPlayer.getLastPlayPosition(), 1, referrer);
                    break;
            }
        });
    }

    // maps the player's state to play logs, buffering events and the album animation
    private void handlePlayState(BaseViewHolder holder, KwBaseVideoPlayer playState) {
        // Returns early on a null player. Any state not listed below is ignored and leaves the
        // animation as it is.
        if (playState == null) {
            return;
        }
        int playStateValue = playState.getPlayState();
        if (6 == playStateValue) {
            LogHelper.sendPlayLog((PhraseBean) playState.getPlayItem(), playState.getLastPlayPosition(), 1, referrer);
        } else if (9 == playStateValue) {
            LogHelper.sendPlayLog((PhraseBean) playState.getPlayItem(), playState.getLastPlayPosition(), 0, referrer);
        } else if (1 == playStateValue) {
            // State 1 reports buffering as started; states 2 and 5 both report it as ended, then
            // start or pause the album animation respectively.
            EventBus.getDefault().post(new VideoBufferEvent(true));
        } else if (2 == playStateValue) {
            EventBus.getDefault().post(new VideoBufferEvent(false));
            MusicClipsAnimView musicClipsAnimView = holder.getView(R.id.music_clips_anim_view);
            musicClipsAnimView.startAnim();
        } else if (5 == playStateValue) {
            EventBus.getDefault().post(new VideoBufferEvent(false));
            MusicClipsAnimView musicClipsAnimView = holder.getView(R.id.music_clips_anim_view);
            musicClipsAnimView.pauseAnim();
        }
    }

    public void resume(RecyclerView.ViewHolder holder, boolean isResume) {
        if (holder == null) {
            return;
        }
        KwVideoPlayer videoPlayer = holder.itemView.findViewById(R.id.video_player);
        // With isResume false, a player that is already playing is left alone and its marquee is
        // not restarted; with true, playback and the marquee always restart.
        if (isResume || !videoPlayer.isPlaying()) {
            videoPlayer.startPlay();
            MarqueeTextView marqueeTextView = holder.itemView.findViewById(R.id.tv_title);
            marqueeTextView.startMarquee(3000);
        }
    }

    public void pause(RecyclerView.ViewHolder holder) {
        if (holder == null) {
            return;
        }
        KwVideoPlayer videoPlayer = holder.itemView.findViewById(R.id.video_player);
        // Only the player is paused; the title marquee keeps whatever state it had.
        videoPlayer.pausePlay(false);
    }

    public void release(RecyclerView.ViewHolder holder) {
        if (holder == null) {
            return;
        }
        KwVideoPlayer videoPlayer = holder.itemView.findViewById(R.id.video_player);
        // Releases the player and also stops the marquee started by resume.
        videoPlayer.release();
        MarqueeTextView marqueeTextView = holder.itemView.findViewById(R.id.tv_title);
        marqueeTextView.stopMarquee();
    }

    public void stop(RecyclerView.ViewHolder holder, boolean mobilePlayHint, String referrer) {
        if (holder == null) {
            return;
        }
        KwVideoPlayer videoPlayer = holder.itemView.findViewById(R.id.video_player);
        // Only the player is stopped; the two extra arguments are not read here.
        videoPlayer.stopPlay();
    }

    public void recycle(BaseViewHolder viewHolder) {

    }
}
