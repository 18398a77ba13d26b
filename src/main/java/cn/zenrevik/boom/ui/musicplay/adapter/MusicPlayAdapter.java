/*
 * Drives a paged list of songs, where each page shows a song's name, artist, favourite state,
 * lyric lines and an optional muted, looping background video. Creation and binding go through
 * MusicViewHolder: the adapter's overrides cast every holder to it, and bindMusic fills each page
 * and starts its video when the song has a video background. Updates from outside (lyric text,
 * favourite state, video background, video play state) reach only the first visible page, which is
 * found through a LinearLayoutManager. A page's video player is released when the page leaves the
 * window, and setNewData repeats the first song at the end of the list.
 */
package cn.zenrevik.boom.ui.musicplay.adapter;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.jzvd.JZDataSource;
import cn.jzvd.JZMediaManager;
import cn.jzvd.JzvdStd;
import cn.zenrevik.cache.AudioCacheManager;
import cn.zenrevik.boom.R;
import cn.zenrevik.boom.http.bean.music.FavDataBean;
import cn.zenrevik.boom.ui.widget.SimpleLyricView;
import cn.zenrevik.boom.ui.widget.TouchConstraintLayout;
import cn.zenrevik.common.app.App;
import cn.zenrevik.common.ui.GlideImageLoader;
import cn.zenrevik.player.bean.Music;
import cn.zenrevik.player.bean.PhraseBean;
import cn.zenrevik.player.modulemgr.ModuleManager;
import cn.zenrevik.video.BoomVideoPlayer;
import cn.zenrevik.video.PlayerEventListener;

import com.blankj.utilcode.util.ObjectUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.rey.material.widget.CheckedImageView;

import java.util.List;

public class MusicPlayAdapter extends BaseQuickAdapter {


    /**
     * Drag listener handed to each page's touch layout at bind time; pages already bound keep the
     * listener they got, so set it before items bind.
     */
    protected TouchConstraintLayout.DragListener touchListener;

    public MusicPlayAdapter(@Nullable List data) {
        super(R.layout.item_play_music_page, data);
    }

    protected MusicViewHolder createMusicViewHolder(ViewGroup parent, int viewType) {
        // the raw adapter names no holder class for the library to make: the page holder is made here
        return new MusicViewHolder(getItemView(mLayoutResId, parent));
    }


    /**
     * Runs the base class binding, which calls convert and so bindMusic for a song item; both
     * onBindViewHolder overloads route here.
     */
    public void bindMusicViewHolder(MusicViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
    }


    protected void bindMusic(MusicViewHolder holder, Music item) {
        // The holder may be recycled from another song, so the music is set before the lyric lines
        // are cleared, because setTopText and setDownText return early while music is null.
        holder.setTouchListener(touchListener);
        holder.setMusic(item);
        holder.setTopText("");
        holder.setDownText("");
        // Without a video background the video view is hidden and the placeholder drawable shown;
        // an OutOfMemoryError raised while setting up either branch is caught, so the title,
        // artist and buttons below still bind.
        try {
            if (item.videoBg == null) {
                holder.setVisible(R.id.item_play_music_video_bg, false);
                holder.setImageResource(R.id.item_play_music_bg, R.drawable.video_full_screen_bg);
            } else {
                holder.playVideo();
            }
        } catch (OutOfMemoryError e) {
        }
        holder.setText(R.id.item_play_music_name, item.getName());
        holder.setText(R.id.item_play_music_artist, item.getArtist());
        CheckedImageView fav = holder.getView(R.id.item_play_music_fav);
        fav.setChecked(item.isFaved());
        // These buttons are registered as child clicks, so taps reach the adapter's child-click
        // listener with this item's position instead of being handled here.
        holder.addOnClickListener(R.id.item_play_music_fav);
        holder.addOnClickListener(R.id.item_play_music_make);
        holder.addOnClickListener(R.id.item_play_music_play_list);
    }

    @Override
    protected void convert(BaseViewHolder holder, Object item) {
        bindMusic((MusicViewHolder) holder, (Music) item);
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        bindMusicViewHolder((MusicViewHolder) holder, position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindMusicViewHolder((MusicViewHolder) holder, position);
    }

    @Override
    protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
        return createMusicViewHolder(parent, viewType);
    }


    /**
     * Detaching keeps the video's progress listener; only releaseFirstVisibleVideo also clears it.
     */
    @Override
    public void onViewDetachedFromWindow(@NonNull RecyclerView.ViewHolder holder) {
        detachMusicViewHolder((MusicViewHolder) holder);
    }

    public void detachMusicViewHolder(@NonNull MusicViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        releaseVideoPlayer(holder, false);
    }

    public void releaseVideoPlayer(RecyclerView.ViewHolder holder, boolean needRemoveObserver) {
        if (holder == null) {
            return;
        }
        BoomVideoPlayer videoPlayer = holder.itemView.findViewById(R.id.item_play_music_video_bg);
        // a page without a video background never set its player up (Jzvd.release needs a source)
        if (videoPlayer != null && videoPlayer.jzDataSource != null) {
            videoPlayer.release();
            // Clearing the tag matters: playVideo skips setup when the tag equals the video URL,
            // so a stale tag would leave a released player unstarted on the next bind.
            videoPlayer.setTag(null);
            if (needRemoveObserver) {
                videoPlayer.setMOnVideoProgressChange(null);
            }
        }
    }

    public void releaseFirstVisibleVideo() {
        releaseVideoPlayer(findFirstVisibleHolder(), true);
    }

    public void setTouchListener(TouchConstraintLayout.DragListener touchListener) {
        this.touchListener = touchListener;
    }

    /**
     * Returns null when the layout manager is not a LinearLayoutManager, when nothing is visible
     * (position -1), or when the holder at that position is not laid out yet; the setters below
     * then do nothing.
     */
    private MusicViewHolder findFirstVisibleHolder() {
        RecyclerView recyclerView = getRecyclerView();
        if (recyclerView != null && recyclerView.getLayoutManager() != null && recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            int position = layoutManager.findFirstVisibleItemPosition();
            RecyclerView.ViewHolder viewHolderForLayoutPosition = null;
            if (position >= 0) {
                viewHolderForLayoutPosition = recyclerView.findViewHolderForAdapterPosition(position);
            }
            if (viewHolderForLayoutPosition != null && viewHolderForLayoutPosition instanceof MusicViewHolder) {
                return (MusicViewHolder) viewHolderForLayoutPosition;
            }
            return null;
        } else {
            return null;
        }
    }

    /**
     * Matches the string form of each song's mid, so "42" finds a song whose mid is 42; returns
     * the first match, or null for an empty list or an empty mid.
     */
    private Music findMusicByMid(String mid) {
        if (mData == null || mData.size() < 1 || TextUtils.isEmpty(mid)) {
            return null;
        }
        for (int index = 0; index < mData.size(); index++) {
            if (mid.equals(String.valueOf(((Music) mData.get(index)).getMid()))) {
                return (Music) mData.get(index);
            }
        }
        return null;
    }

    public void setTopText(String value) {
        MusicViewHolder viewHolder = findFirstVisibleHolder();
        if (viewHolder != null) {
            viewHolder.setTopText(value);
        }
    }

    public void setDownText(String value) {
        MusicViewHolder viewHolder = findFirstVisibleHolder();
        if (viewHolder != null) {
            viewHolder.setDownText(value);
        }
    }

    public void updateFav(String mid, FavDataBean data, boolean favResult) {
        MusicViewHolder viewHolder = findFirstVisibleHolder();
        if (viewHolder != null) {
            viewHolder.updateFav(mid, data, favResult);
        }
    }

    public void setFavEnabled(String mid, boolean enable) {
        MusicViewHolder viewHolder = findFirstVisibleHolder();
        if (viewHolder != null) {
            viewHolder.setFavEnabled(mid, enable);
        }
    }

    /**
     * Because setNewData repeats the first song at the end, this finds the copy: for [A, B, C, A]
     * and A it returns 3, while indexOfMusic returns 0.
     */
    public int lastIndexOfMusic(Music music) {
        if (music == null || !ObjectUtils.isNotEmpty(getData())) {
            return -1;
        }
        return getData().lastIndexOf(music);
    }

    /**
     * Compares mids instead of using equals, and returns the first match.
     */
    public int indexOfMusic(Music music) {
        if (music == null || !ObjectUtils.isNotEmpty(getData())) {
            return -1;
        }
        for (int i = 0; i < getData().size(); i++) {
            if (((Music) getData().get(i)).getMid() == music.getMid()) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The model is written first because playVideo reads music.videoBg; the appended copy is the
     * same object as the first song, so both entries get the new background.
     */
    public void updateVideoBg(String mid, PhraseBean data) {
        Music music = findMusicByMid(mid);
        if (music != null) {
            music.videoBg = data;
        }
        MusicViewHolder viewHolder = findFirstVisibleHolder();
        if (viewHolder != null) {
            viewHolder.updateVideoBg(mid, data);
        }
    }

    public void setVideoPlaying(boolean isPlaying) {
        MusicViewHolder viewHolder = findFirstVisibleHolder();
        if (viewHolder != null) {
            viewHolder.setVideoPlaying(isPlaying);
        }
    }

    @Override
    public void setNewData(@Nullable List data) {
        // The first item is appended again at the end of the list
        if (data != null && data.size() > 0) {
            data.add(data.get(0));
        }
        super.setNewData(data);
    }

    public static class MusicViewHolder extends BaseViewHolder {

        private SimpleLyricView lyricView;
        private ImageView bgImage;
        private BoomVideoPlayer videoView;
        private TouchConstraintLayout touchLayout;
        private ImageView makeButton;
        private ImageView playListButton;
        private CheckedImageView favButton;
        private Music music;


        /**
         * Taps on the video thumbnail, video surface or retry area toggle the shared music player,
         * not the video.
         */
        private View.OnClickListener playPauseClickListener = view -> {
            if (ModuleManager.getPlayControl().isPlaying()) {
                ModuleManager.getPlayControl().pause();
            } else {
                ModuleManager.getPlayControl().resume();
            }
        };

        /**
         * On a video error the video view is set to GONE.
         */
        private PlayerEventListener videoProgressListener = new PlayerEventListener() {
            @Override
            public void onError(Exception e) {
                if (videoView != null) {
                    videoView.setVisibility(View.GONE);
                }
            }
        };


        public MusicViewHolder(View view) {
            super(view);
            lyricView = view.findViewById(R.id.item_play_music_lyric);
            touchLayout = view.findViewById(R.id.item_play_music_touchlayout);
            bgImage = view.findViewById(R.id.item_play_music_bg);
            videoView = view.findViewById(R.id.item_play_music_video_bg);
            makeButton = view.findViewById(R.id.item_play_music_make);
            playListButton = view.findViewById(R.id.item_play_music_play_list);
            favButton = view.findViewById(R.id.item_play_music_fav);
        }

        public void setTouchListener(TouchConstraintLayout.DragListener touchListener) {
            if (touchLayout != null) {
                touchLayout.setmExTouchListener(touchListener);
            }
        }

        public void setMusic(Music music) {
            this.music = music;
        }

        /**
         * A lyric line shows only on the page whose song has the same mid as the player's current
         * music; any other page is blanked.
         */
        public void setTopText(String value) {
            if (music == null) {
                return;
            }
            if (isCurrentMusic(music)) {
                lyricView.setTopText(value);
            } else {
                lyricView.setTopText("");
            }
        }

        public void setDownText(String value) {
            if (music == null) {
                return;
            }
            if (isCurrentMusic(music)) {
                lyricView.setDownText(value);
            } else {
                lyricView.setDownText("");
            }
        }

        private boolean isCurrentMusic(Music music) {
            Music currentMusic = ModuleManager.getPlayControl().getCurrentMusic();
            if (currentMusic == null || music == null) {
                return false;
            }
            return currentMusic.getMid() == music.getMid();
        }

        /**
         * A null mid applies the result to this page's song whatever it is, while a non-null mid
         * that differs from this song's mid as a string is ignored. Both the model flag and the
         * checkbox are set, so a later rebind shows the same state.
         */
        public void updateFav(String mid, FavDataBean data, boolean favResult) {
            if (music == null) {
                return;
            }
            if (mid != null && music != null && !mid.equals(music.getMid() + "")) {
                return;
            }
            music.setFaved(favResult);
            favButton.setChecked(favResult);
        }

        public void setFavEnabled(String mid, boolean enable) {
            if (music == null) {
                return;
            }
            if (mid != null && music != null && !mid.equals(music.getMid() + "")) {
                return;
            }
            favButton.setEnabled(enable);
        }

        /**
         * Unlike updateFav, a null mid is ignored here.
         */
        public void updateVideoBg(String mid, PhraseBean data) {
            if (music == null || mid == null || !mid.equals(music.getMid() + "")) {
                return;
            }
            playVideo();
        }

        private void playVideo() {
            if (videoView == null) {
                return;
            }
            if (music == null) {
                return;
            }
            PhraseBean videoBg = music.videoBg;
            if (videoBg == null) {
                return;
            }
            // The tag holds the URL this player was last set up with, so a rebind for the same URL
            // returns here instead of restarting the video.
            if (videoView.getTag() != null) {
                String mUrl = (String) videoView.getTag();
                if (mUrl != null && TextUtils.equals(mUrl, videoBg.getAudio())) {
                    return;
                }
            }
            if (videoBg != null && !TextUtils.isEmpty(videoBg.getAudio())) {
                setVideoRatio(videoView, videoBg.getWidth(), videoBg.getHeight());
                // Only landscape videos load a blurred still image into the background view.
                if (videoBg.getWidth() > videoBg.getHeight()) {
                    GlideImageLoader.showBlurImage(bgImage, videoBg.getStaticImg(), R.drawable.video_full_screen_bg);
                }
                // Playback goes through the audio cache's proxy URL, loops, and is muted.
                JZDataSource jzDataSource = new JZDataSource(AudioCacheManager.getInstance(App.getInstance()).getProxyUrl(videoBg.getAudio()));
                jzDataSource.looping = true;
                videoView.setMMute(true);
                // The tag is set before setUp so that the early-return check above sees it on the
                // next bind.
                videoView.setTag(videoBg.getAudio());
                videoView.setUp(jzDataSource, 0);
                GlideImageLoader.showImageWithSize(videoView.thumbImageView, videoBg.getCoverImage(), R.drawable.video_full_screen_bg, videoBg.getWidth(), videoBg.getHeight());
                videoView.thumbImageView.setOnClickListener(playPauseClickListener);
                videoView.textureViewContainer.setOnClickListener(playPauseClickListener);
                videoView.mRetryLayout.setOnClickListener(playPauseClickListener);
                videoView.setMOnVideoProgressChange(videoProgressListener);
                videoView.startPlayback();
                if (videoView.getVisibility() != View.VISIBLE) {
                    videoView.setVisibility(View.VISIBLE);
                }
            } else {
                // A video background with an empty URL leaves the view invisible but still laid
                // out.
                videoView.setVisibility(View.INVISIBLE);
            }

        }


        /**
         * Uses the video's own ratio when it is landscape or taller than the screen, otherwise the
         * screen's. With a 1080x1920 screen (1.78), a 720x1600 video (2.22) keeps 720:1600, a
         * 1280x720 video keeps 1280:720, and a 720x1280 video (1.78, not greater) takes 1080:1920.
         */
        private void setVideoRatio(JzvdStd video, int videoWidth, int videoHeight) {
            video.thumbImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            if (videoWidth > videoHeight || (float) videoHeight / videoWidth > (float) ScreenUtils.getScreenHeight() / ScreenUtils.getScreenWidth()) {
                video.widthRatio = videoWidth;
                video.heightRatio = videoHeight;
            } else {
                video.widthRatio = ScreenUtils.getScreenWidth();
                video.heightRatio = ScreenUtils.getScreenHeight();
            }
        }


        /**
         * Acts on JZMediaManager's shared media interface: playing starts it only if it is paused,
         * and not playing pauses it only if it is running. The start button is hidden in both
         * cases, and any exception is only logged.
         */
        public void setVideoPlaying(boolean isPlaying) {
            if (videoView != null) {
                if (isPlaying) {
                    try {
                        videoView.startButton.setVisibility(View.GONE);
                        if (JZMediaManager.instance().jzMediaInterface != null && !JZMediaManager.instance().jzMediaInterface.isPlaying()) {
                            JZMediaManager.instance().jzMediaInterface.start();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {
                    try {
                        videoView.startButton.setVisibility(View.GONE);
                        if (JZMediaManager.instance().jzMediaInterface != null && JZMediaManager.instance().jzMediaInterface.isPlaying()) {
                            JZMediaManager.instance().jzMediaInterface.pause();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
