/*
 * A FrameLayout that lets the user choose a time range of a video on a scrolling thumbnail strip,
 * choose a cover frame inside that range and set the source volume, then exports the range to a
 * new file. setUp wires a VideoView and builds two FrameAdapters: one spans the whole video for
 * the crop strip, and one holds ten frames spanning the crop range for the cover strip. Scrolling
 * the strip or dragging the crop frame updates cropStartMs and cropDurationMs, seeks the video and
 * marks the cover range dirty. Thumbnails come from FrameLoader, which serves hits from a
 * size-checked LRU cache and extracts the rest on two worker threads with
 * FFmpegMediaMetadataRetriever, passing results back through callbacks that update the adapters. A
 * Timer task loops playback to the crop start, and CropVideoTask, started by startCropIfIdle,
 * saves the cover as a PNG, cuts the range with IjkUtil and adjusts volume or mixes audio,
 * reporting through CropListenerDispatcher.
 */
package cn.zenrevik.boom.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.MediaPlayer;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.annotation.StyleRes;
import android.support.v4.util.LruCache;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import cn.zenrevik.boom.R;
import cn.zenrevik.boom.ui.make.model.VideoInfo;
import cn.zenrevik.boom.ui.make.utils.MediaLoader;
import cn.zenrevik.boom.ui.widget.crop.HashUtil;

import cn.zenrevik.player.messagemgr.MessageCenter;
import cn.zenrevik.player.util.DensityUtils;
import cn.zenrevik.player.util.KwDirs;
import cn.zenrevik.player.util.ThreadUtil;

import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.blankj.utilcode.util.ToastUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.ijkplayer.IjkUtil;

import wseemann.media.FFmpegMediaMetadataRetriever;

public class VideoFrameRankbar extends FrameLayout implements View.OnClickListener {

    /**
     * Period of the PlaybackTimerTask checks, so the loop condition is tested five times a second
     * and playback can pass the crop end by up to about one interval before the seek happens.
     */
    private static int PROGRESS_INTERVAL_MS = 200;

    private CoverFrameListener coverFrameListener;

    /**
     * Created once by setOnCropVideoListener and held strongly here, which keeps it reachable for
     * CropVideoTask, since that task holds its listener only through a WeakReference.
     */
    private CropListenerDispatcher cropListener;
    private SeekCompleteListener seekCompleteListener;

    private LoopStartListener loopStartListener;

    private CropChangeListener cropChangeListener;

    private CropTimeUpdateListener cropTimeUpdateListener;

    private VideoSizeListener videoSizeListener;

    /**
     * Checked by extractFrameOption, the ProgressThread loop and loadCoverFramesRunnable; when
     * true they return early.
     */
    private boolean cancelled = false;
    private FrameLoader frameLoader;
    private FrameLoader coverLoader;
    /**
     * True when the crop range has changed since coverAdapter was last re-ranged; showCoverPanel
     * and startCropTask consume it. It starts true so the first cover show ranges the cover strip
     * over the current crop.
     */
    private boolean cropDirty = true;
    private FrameLoader bigCoverLoader;
    /**
     * Kept in a field because FrameLoader holds callbacks only through a WeakReference; without
     * this strong reference the callback could be collected before its frame arrives.
     */
    private FrameLoader.FrameCallback bigCoverCallback;
    /**
     * Requested size for the large cover frame; unless both values are positive, loadBigCoverFrame
     * is not called.
     */
    private int bigCoverWidth;
    private int bigCoverHeight;

    private VideoInfo videoInfo;
    private VideoView videoView;
    private View cropPanel;
    private RecyclerView frameRecycler;
    private FrameAdapter frameAdapter;
    /**
     * Width handed to setUp, which then rounds it down to a whole number of thumbnails.
     */
    private int stripWidth;
    private CropVideoFrameView frameView;

    /**
     * Height of each crop-strip thumbnail, set to 54dp in initViews.
     */
    private int frameHeight;
    private TextView startTimeText;
    private TextView durationText;
    private TextView endTimeText;

    private View coverPanel;
    private RecyclerView coverRecycler;
    private FrameAdapter coverAdapter;
    private CropVideoFrameView coverFrameView;

    private View volumePanel;
    private CropVideoSeekBar volumeSeekBar;
    /**
     * Seek-bar position from 0 to 100; getVolumeFromSeekProgress maps it to 0.0–1.0 for
     * MediaPlayer.setVolume and for the crop task's output volume.
     */
    private int volumeProgress = 0;
    /**
     * 0 until initViews runs showCropPanel, then 1 for crop, 2 for cover and 3 for volume; the
     * isXxxPanelShown methods read it.
     */
    private int panelState;

    /**
     * Crop start in video milliseconds; moved by strip scrolling and the left drag handle, and
     * used as the loop and completion restart point.
     */
    private long cropStartMs;
    private long cropDurationMs;
    /**
     * Number of extra thumbnails loaded on each side of the visible ones once the crop strip stops
     * scrolling.
     */
    private int visibleFramePadding;

    private CropVideoTask cropTask;

    private static String LOG_TAG = "VideoFrameRankbar";
    /**
     * Created on the first put or get; keyed by frame time only.
     */
    private BitmapLruCache bitmapCache;
    /**
     * Held weakly so this view does not keep the player alive once the VideoView lets it go.
     */
    private WeakReference<MediaPlayer> mediaPlayerRef;
    /**
     * Padding, in items, used when loading the visible cover frames.
     */
    private int coverSampleCount;
    private Timer playbackTimer;
    private PlaybackTimerTask playbackTimerTask;
    /**
     * Wall-clock time of the last loop start. 0 means playback has never been prepared, which
     * onAttachedToWindow uses to decide whether to restart the timer.
     */
    private long playStartTimeMs = 0;
    /**
     * Sum of pause lengths since the last loop start; added to the crop duration so paused time
     * does not count toward the loop point.
     */
    private long pausedTotalMs = 0;
    private long pauseStartTimeMs;
    private View coverTip;
    /**
     * Chooses the branch in showCoverPanel and startCropTask: when true the cover strip keeps its
     * range and all cover frames load in setUp; when false the strip follows the crop range.
     */
    private boolean coverSelectionMode = false;

    /**
     * Receives crop-strip thumbnails from FrameLoader, either on the caller's thread for cache
     * hits or on an extraction thread; failed frames are dropped, leaving the placeholder image in
     * the cell.
     */
    private FrameLoader.FrameCallback frameCallback = new FrameLoader.FrameCallback() {

        @Override
        public void onFrame(final boolean succ, final long timeMs, final Bitmap bitmap) {

            if (!succ || bitmap == null) {
                return;
            }

            // The adapter update is handed to MessageCenter.asyncRun instead of running on the
            // loader thread, and the adapter is checked again when the task runs.
            MessageCenter.asyncRun(new MessageCenter.MessageTask() {

                @Override
                public void call() {

                    if (frameAdapter == null) {
                        return;
                    }

                    frameAdapter.updateFrameBitmap(timeMs, bitmap);
                }

            });
        }

    };

    /**
     * Same as frameCallback for the cover strip, plus a live preview: when the loaded frame sits
     * at the selected position, its bitmap goes straight to onCoverFrameReady.
     */
    private FrameLoader.FrameCallback coverCallback = new FrameLoader.FrameCallback() {

        @Override
        public void onFrame(final boolean succ, final long timeMs, final Bitmap bitmap) {

            if (!succ || bitmap == null) {
                return;
            }

            MessageCenter.asyncRun(new MessageCenter.MessageTask() {

                @Override
                public void call() {

                    if (coverAdapter == null) {
                        return;
                    }
                    int index = coverAdapter.updateFrameBitmap(timeMs, bitmap);
                    // 如果是选中的当前帧，就显示在播放器上
                    if (index == coverAdapter.selectedIndex && coverFrameListener != null) {
                        coverFrameListener.onCoverFrameReady(bitmap);
                    }
                }

            });
        }

    };
    /**
     * Lets showCoverPanel report the selected cover only on the first show while cover selection
     * mode is on.
     */
    private boolean firstCoverShow = true;

    /**
     * Loads every cover frame rather than only the visible ones, unless the view has been
     * cancelled.
     */
    private Runnable loadCoverFramesRunnable = new Runnable() {
        @Override
        public void run() {
            if (cancelled) {
                return;
            }
            startCoverLoad(coverAdapter.getFrames());
        }
    };

    /**
     * Every constructor ends in initViews, so the layout is inflated whichever way the view is
     * created.
     */
    public VideoFrameRankbar(@NonNull Context context) {
        super(context);

        initViews();
    }

    public VideoFrameRankbar(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        initViews();
    }

    public VideoFrameRankbar(@NonNull Context context, @Nullable AttributeSet attrs,
                             @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initViews();
    }

    @RequiresApi(api = 21)
    public VideoFrameRankbar(@NonNull Context context, @Nullable AttributeSet attrs,
                             @AttrRes int defStyleAttr,
                             @StyleRes int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        initViews();
    }

    // ============= methods for/from SuperClass/Interfaces

    @Override
    public void onClick(View v) {
    }

    // ============= other methods

    private void initViews() {
        // Inflating with this view as parent makes the layout's views children of it, which the
        // findViewById calls below rely on.
        LayoutInflater.from(getContext()).inflate(R.layout.view_video_frame_rank_bar, this);
        // Children may draw past this view's bounds.
        this.setClipChildren(false);
        cropPanel = findViewById(R.id.rl_crop_panel);
        frameRecycler = (RecyclerView) findViewById(R.id.recycler_view_frame);
        frameView = (CropVideoFrameView) findViewById(R.id.afv_frame);
        startTimeText = (TextView) findViewById(R.id.tv_start_time);
        durationText = (TextView) findViewById(R.id.tv_duration_time);
        endTimeText = (TextView) findViewById(R.id.tv_end_time);

        coverPanel = findViewById(R.id.rl_cover_panel);
        coverRecycler = (RecyclerView) findViewById(R.id.recycler_view_cover_frame);
        coverFrameView = (CropVideoFrameView) findViewById(R.id.afv_cover_frame);

        volumePanel = findViewById(R.id.rl_volume_panel);
        volumeSeekBar = (CropVideoSeekBar) findViewById(R.id.ksv_video_volume);
        coverTip = findViewById(R.id.cover_tip);
        // The time labels and the cover tip start hidden; setTimeTextsVisible and updateCoverTip
        // make them visible.
        startTimeText.setVisibility(INVISIBLE);
        durationText.setVisibility(INVISIBLE);
        endTimeText.setVisibility(INVISIBLE);
        coverTip.setVisibility(INVISIBLE);
        // Without an item animator, the notifyItemChanged calls from the bitmap callbacks swap a
        // thumbnail in place instead of running a change animation.
        frameRecycler.setItemAnimator(null);
        coverRecycler.setItemAnimator(null);

        cropPanel.setOnClickListener(this);
        coverPanel.setOnClickListener(this);
        volumePanel.setOnClickListener(this);

        frameHeight = SizeUtils.dp2px(54);

        // panelState is still 0 here, so showCropPanel does not return early and the crop panel
        // becomes visible.
        showCropPanel();
    }

    /**
     * Must run once before any panel, crop or drag method, since those use the adapters built
     * here. videoPath is kept and later handed to CropVideoTask as its audio source, where an
     * empty value means no mixing. A positive frameInterval makes the crop strip hold one
     * thumbnail per interval instead of frameCount thumbnails, while frameCount still sets each
     * thumbnail's width.
     */
    public void setUp(VideoView videoView, VideoInfo videoInfo, final String videoPath,
                      long frameInterval, final int stripWidth, int frameCount, long cropDuration,
                      VideoSizeListener videoSizeListener) {

        this.videoView = videoView;
        this.videoInfo = videoInfo;
        this.videoPath = videoPath;
        this.cropDurationMs = cropDuration;

        this.videoSizeListener = videoSizeListener;
        this.stripWidth = stripWidth;
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // The player is captured only here, so getMediaPlayer returns null until the
                // VideoView has prepared.
                mediaPlayerRef = new WeakReference<>(mp);
                float volumeFromSeekProgress = getVolumeFromSeekProgress();
                // Applies the current seek-bar volume, so a value set through setVideoInitVolume
                // before preparation still takes effect.
                mp.setVolume(volumeFromSeekProgress, volumeFromSeekProgress);

                final int width = mp.getVideoWidth();
                final int height = mp.getVideoHeight();
                // A zero width or height is not reported.
                if (VideoFrameRankbar.this.videoSizeListener != null && width != 0 && height != 0) {
                    VideoFrameRankbar.this.videoSizeListener.onVideoSizeChanged(width, height);
                }

                // Set only on the first preparation; later restarts of the loop clock happen in
                // seekVideoTo.
                if (0 == playStartTimeMs) {
                    playStartTimeMs = System.currentTimeMillis();
                }

                // startPlaybackTimer cancels any running timer first, so repeated preparations do
                // not stack timers.
                startPlaybackTimer();
                mp.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
                    @Override
                    public void onSeekComplete(MediaPlayer mp) {
                        if (seekCompleteListener != null) {
                            seekCompleteListener.onSeekCompleted();
                        }
                    }
                });

            }
        });

        // When the file plays to its end, playback restarts at the crop start. This calls
        // videoView.seekTo directly rather than seekVideoTo, so playStartTimeMs and the pause
        // totals are not reset here.
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                VideoFrameRankbar.this.videoView.seekTo((int) cropStartMs);
                VideoFrameRankbar.this.videoView.start();
            }
        });
        videoView.setVideoPath(videoInfo.getDataPath());
        videoView.start();

        final long videoDuration = videoInfo.getDuration();

        // ================================================================================================
        // ============= 画框和时间轴的滑块部分
        /*
            高度是固定的
            宽度=裁剪时间=裁剪时间在时间轴中的宽度
         */

        final int FRAME_PADDING_LEFTRIGHT = 5 * 2;

        // Example: a 1000 px strip, 5 px handle lines and 10 frames give (1000 − 10 − 10) / 10 =
        // 98 px per thumbnail; the integer division drops the remainder, which is why stripWidth
        // is recomputed below.
        final int frameWidth = (stripWidth - frameView.getLeftRightLineWidth() * 2 - FRAME_PADDING_LEFTRIGHT) / frameCount;

        int adapterFrameCount = frameCount;
        // With an interval, the thumbnail count is the duration divided by the interval, rounded
        // up: 25,500 ms at 3,000 ms gives 8 whole frames plus a partial one, so 9.
        if (frameInterval > 0) {
            int frames = (int) (videoDuration / frameInterval);
            frames = videoDuration % frameInterval > 0 ? (frames + 1) : frames;
            adapterFrameCount = frames;
        }

        // The strip becomes a whole number of thumbnails, 98 × 10 = 980 px in the example, so the
        // padding and visible-range math line up with item edges.
        this.stripWidth = frameWidth * frameCount;
        // The crop strip spans the whole video from 0 ms, and its scale uses adapterFrameCount:
        // 25,500 ms over 9 × 98 = 882 px gives about 28.91 ms per pixel, the scale all crop math
        // below relies on.
        frameAdapter = new FrameAdapter(getContext(), frameWidth, frameHeight,
                0, videoInfo.getDuration(), adapterFrameCount);

        // 设置普通剪裁view的大小
        ViewGroup.LayoutParams layoutParams;
        final int frameViewHeight = frameHeight + frameView.getTopBomLineHeight() * 2;
        // The drag frame is the crop length in pixels plus both handle lines: 10,000 ms at 28.91
        // ms/px is about 345.9 px, plus 10 gives 355 after truncation.
        final int frameViewWidth = (int) (frameAdapter.msToPixels(cropDurationMs) + frameView.getLeftRightLineWidth() * 2);
        layoutParams = frameView.getLayoutParams();
        if (layoutParams == null) {
            layoutParams = new ViewGroup.LayoutParams(frameViewWidth, frameViewHeight);
        } else {
            layoutParams.width = frameViewWidth;
            layoutParams.height = frameViewHeight;
        }
        frameView.setLayoutParams(layoutParams);
        frameView.setOnDragFrameListener(new CropVideoFrameView.OnDragFrameListener() {
            @Override
            public void onDragFrame(boolean isLeft, float distance) {
                if (isLeft) {
                    Log.d(LOG_TAG, "=====左边滑动的距离：" + distance);
                } else {
                    Log.d(LOG_TAG, "*********右边滑动的距离：" + distance);
                }
                boolean startChanged = false;
                // Left handle: the distance, turned into ms, is taken from the start and added to
                // the duration, so the crop end stays fixed. At 28.91 ms/px a distance of 10 moves
                // the start 289 ms earlier and makes the crop 289 ms longer.
                if (isLeft && startTimeText != null) {
                    startTimeText.setTranslationX(startTimeText.getTranslationX() - distance);
                    startChanged = true;
                    long addDuration = (long) frameAdapter.pixelsToMs(distance);
                    cropStartMs = cropStartMs - addDuration;
                    cropDurationMs = cropDurationMs + addDuration;
                    shiftFrame(distance, 0);
                }

                // Right handle: only the duration changes, shrinking by the converted distance, so
                // the start and the video position stay where they are.
                if (!isLeft && endTimeText != null) {
                    endTimeText.setTranslationX(endTimeText.getTranslationX() - distance);
                    long reduceDuration = (long) frameAdapter.pixelsToMs(distance);
                    cropDurationMs = cropDurationMs - reduceDuration;
                    shiftFrame(0, distance);
                }

                // Seeks only when the start moved, but always refreshes the labels and marks the
                // cover range dirty.
                refreshCropTimes(startChanged, true);
            }

            private void shiftFrame(float left, float right) {
            }

            // Reports the range as it stood before the drag begins.
            @Override
            public void onDragStart() {
                if (cropChangeListener != null) {
                    cropChangeListener.onCropChangeStart(cropStartMs, cropDurationMs);
                }
            }

            @Override
            public void onDragEnd() {
                if (cropChangeListener != null) {
                    cropChangeListener.onCropChangeEnd();
                }
            }

        });

        layoutParams = frameRecycler.getLayoutParams();
        if (layoutParams != null) {
            // The strip is sized to the rounded strip width and one thumbnail high.
            layoutParams.width = this.stripWidth;
            layoutParams.height = frameHeight;
        }
        frameRecycler.setLayoutParams(layoutParams);
        // With clipToPadding off, thumbnails scroll through the padding area instead of being cut
        // at its edge.
        frameRecycler.setClipToPadding(false);
        // 设置滑块可拖动的范围
        // 左右内边距：是两侧盖的居中，但是又会多出个两边的边线宽度，以免剪裁框在边上，边线接近处拖动不到的情况
        final int PADDING_LEFT = (this.stripWidth - frameViewWidth) / 2 + frameView.getLeftRightLineWidth();
        // In the example this is (980 − 355) / 2 + 5 = 317 px per side, so at scroll 0 the first
        // thumbnail starts at the drag frame's inner left edge and the scroll offset maps straight
        // onto the crop start.
        frameRecycler.setPadding(PADDING_LEFT, frameRecycler.getPaddingTop(),
                PADDING_LEFT, frameRecycler.getPaddingBottom());

        // 回调中，左右多加3个缓冲区
        this.visibleFramePadding = PADDING_LEFT / frameAdapter.getFrameWidth() + 3;

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        frameRecycler.setLayoutManager(layoutManager);
        frameRecycler.setAdapter(frameAdapter);
        // Fixed size lets RecyclerView skip measuring itself again when item contents change.
        frameRecycler.setHasFixedSize(true);

        // ================================================================================================
        // ============= 底下时间部分
        final int cropSeconds = (int) (cropDurationMs / 1000);
        // The labels start as if the crop began at 0.
        startTimeText.setText(0 + "s");
        durationText.setText(cropSeconds + "s");
        endTimeText.setText(cropSeconds + "s");
        frameRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Each horizontal scroll event's pixel delta is converted and truncated to ms on
                // its own and added to the start, then the video seeks there; 10 px at 28.91 ms/px
                // adds 289 ms.
                if (dx == 0) {
                    return;
                }

                // 滚动过程中，偏移量增加，当前时间增加
                // 就算是偏移量减小，当前时间减小
                cropStartMs += (long) frameAdapter.pixelsToMs(dx);
                refreshCropTimes(true, true);
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) { // 停止滚动
                    // Thumbnails are extracted only once scrolling stops, for the visible items
                    // plus visibleFramePadding on each side, replacing any load still in progress.
                    startFrameLoad(getVisibleFrames(frameRecycler, visibleFramePadding));
                }
            }
        });


        // ================================================================================================
        // ============= 封面的滑块部分
        // 开始设置封面拖动剪裁框的比例等大小，这些都是由上面的原始剪裁框控制
        // 暂定为10张
        // 封面拖动剪裁框的线宽度和高度是依据中间的recyclerView决定的
        final int coverViewHeight = frameViewHeight - coverFrameView.getTopBomLineHeight() * 2;

        // The cover strip's width comes from the screen width less 30dp, not from the crop strip.
        final int coverRecyclerViewWidth = ScreenUtils.getScreenWidth() - SizeUtils.dp2px(30);
        coverFrameView.setMaskVisible(false);

        // Split into ten thumbnails: if 30dp is 90 px on a 1080 px screen and the lines are 5 px,
        // (990 − 10) / 10 = 98 px each, giving a 980 px strip inside a 990 px frame view.
        final int coverFrameWidth = (coverRecyclerViewWidth - coverFrameView.getLeftRightLineWidth() * 2) / 10;
        final int coverRecyclerWidth = coverFrameWidth * 10;
        final int coverViewWidth = coverRecyclerWidth + coverFrameView.getLeftRightLineWidth() * 2;

        // Spans only the crop range with ten frames evenly spaced: a 10,000 ms crop gives frames
        // about 0, 1,000, … 9,000 ms after cropStartMs. It uses the field's value now, and
        // showCoverPanel re-ranges the strip after the crop changes.
        coverAdapter = new FrameAdapter(getContext(), coverFrameWidth, coverViewHeight,
                cropStartMs, cropDurationMs, 10);
        coverAdapter.setShowSelection(true);
        // A tap first reports the thumbnail already in the strip, which can be null if it was
        // never loaded or has been collected, then, when a large size is set, extracts the same
        // time at that size for a sharper preview.
        coverAdapter.setClickListener(new FrameAdapter.FrameClickListener() {
            @Override
            public void onFrameClicked(final FrameInfo frame) {
                if (coverFrameListener != null) {
                    coverFrameListener.onCoverFrameReady(frame.getBitmap());
                    coverFrameListener.onCoverFrameLoaded(frame.timeMs, frame.getBitmap());

                    if (bigCoverWidth > 0 && bigCoverHeight > 0) {
                        loadBigCoverFrame(frame, bigCoverWidth, bigCoverHeight);
                    }
                }
                // Moves the tip over the newly selected frame.
                updateCoverTip();
            }

        });

        layoutParams = coverFrameView.getLayoutParams();
        if (layoutParams == null) {
            layoutParams = new ViewGroup.LayoutParams(coverViewWidth, frameViewHeight);
        } else {
            layoutParams.width = coverViewWidth;
            layoutParams.height = frameViewHeight;
        }
        coverFrameView.setLayoutParams(layoutParams);

        layoutParams = coverRecycler.getLayoutParams();
        if (layoutParams != null) {
            layoutParams.width = coverRecyclerWidth;
            layoutParams.height = frameHeight;
        }
        coverRecycler.setLayoutParams(layoutParams);

        coverRecycler.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        coverRecycler.setAdapter(coverAdapter);

        // Three items of padding on each side when visible cover frames are loaded.
        coverSampleCount = 3;

        // ================================================================================================
        // ============= 第三个音量
        volumeSeekBar.setMax(100);
        volumeSeekBar.setProgress(volumeProgress);
        volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // volumeProgress follows every change, but the player is updated only for user
                // changes; setVideoInitVolume updates the player itself.
                volumeProgress = progress;
                MediaPlayer mediaPlayer = getMediaPlayer();
                if (mediaPlayer != null && fromUser) {
                    float volumeFromSeekProgress = getVolumeFromSeekProgress();
                    mediaPlayer.setVolume(volumeFromSeekProgress, volumeFromSeekProgress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        // ================================================================================================
        // ============= 图片加载部分
        // 选前面的图片
        int endPoint = frameAdapter.getContentWidth() > this.stripWidth ? (this.stripWidth / frameAdapter.getFrameWidth() + visibleFramePadding) : frameAdapter.getItemCount();
        // First load: when the content is wider than the strip, only the thumbnails that fit plus
        // visibleFramePadding load, e.g. 980 / 98 + 6 = 16; otherwise every item does.
        // subListClamped keeps the end inside the list.
        startFrameLoad(subListClamped(0, endPoint, frameAdapter.getFrames()));

        // In cover selection mode all ten cover frames load straight away.
        if (coverSelectionMode) {
            startCoverLoad(coverAdapter.getFrames());
        }

    }

    /**
     * Index 1 is the crop drag frame and 2 the cover drag frame; any other value does nothing.
     */
    public void setEnableDragFrame(int index, boolean enable) {
        if (index == 2) {
            coverFrameView.setDragEnabled(enable);
        } else if (index == 1) {
            frameView.setDragEnabled(enable);
        }
    }

    /**
     * Converts the minimum duration to pixels with the matching strip's scale, e.g. 3,000 ms at
     * 28.91 ms/px is about 103.8 px on the crop strip; the adapters must exist, so setUp has to
     * have run.
     */
    public void setDragFrameCropMiniDurationMs(int index, long mini) {
        if (index == 2) {
            float width = coverAdapter.msToPixels(mini);
            coverFrameView.setScrollInnerMiniWidth(width);
        } else if (index == 1) {
            float width = frameAdapter.msToPixels(mini);
            frameView.setScrollInnerMiniWidth(width);
        }
    }

    public void setTimeTextsVisible(boolean start, boolean duration, boolean end) {
        startTimeText.setVisibility(start ? VISIBLE : INVISIBLE);
        durationText.setVisibility(duration ? VISIBLE : INVISIBLE);
        endTimeText.setVisibility(end ? VISIBLE : INVISIBLE);
    }

    /**
     * Works before or after preparation: before, onPrepared applies volumeProgress; after, the
     * player is set here. A progress of 40 gives volume 0.4 on both channels.
     */
    public void setVideoInitVolume(int progress) {
        volumeProgress = progress;
        if (volumeSeekBar != null) {
            volumeSeekBar.setProgress(volumeProgress);
        }

        if (getMediaPlayer() != null) {
            getMediaPlayer().setVolume(getVolumeFromSeekProgress(), getVolumeFromSeekProgress());
        }

    }

    /**
     * Only stores the size; it is used on the next cover tap or cover panel show.
     */
    public void setBigCoverSize(int bigCoverWidth, int bigCoverHeight) {
        this.bigCoverWidth = bigCoverWidth;
        this.bigCoverHeight = bigCoverHeight;
    }

    /**
     * Starts a crop unless one is running. running is set before the thread starts and cleared
     * when processing stops or the task is cancelled, so a finished or cancelled task lets a new
     * one start. The dispatcher passed on is null until setOnCropVideoListener has been called.
     */
    public void startCropIfIdle() {
        if ((cropTask != null && cropTask.running)) {
            return;
        }
        startCropTask(cropListener);
    }

    public void showCropPanel() {
        if (isCropPanelShown()) {
            return;
        }

        // The cover tip is placed in screen terms over the cover strip, so it is hidden whenever
        // another panel is shown.
        hideCoverTip();

        panelState = 1;
        cropPanel.setVisibility(VISIBLE);
        coverPanel.setVisibility(INVISIBLE);
        volumePanel.setVisibility(INVISIBLE);
    }

    public void showCoverPanel() {
        if (isCoverPanelShown()) {
            return;
        }

        panelState = 2;

        cropPanel.setVisibility(INVISIBLE);
        coverPanel.setVisibility(VISIBLE);
        volumePanel.setVisibility(INVISIBLE);

        // In cover selection mode the selected frame is reported only on the first show, and the
        // cover strip keeps its range.
        if (coverSelectionMode) {
            if (firstCoverShow && coverFrameListener != null) {
                coverFrameListener.onCoverFrameReady(null);

                FrameInfo frame = coverAdapter.getSelectedFrame();

                coverFrameListener.onCoverFrameLoaded(frame.timeMs, frame.getBitmap());

                if (bigCoverWidth > 0 && bigCoverHeight > 0) {
                    loadBigCoverFrame(frame, bigCoverWidth, bigCoverHeight);
                }
            }

        } else {
            // Otherwise the cover strip follows the crop: when the crop changed since the last
            // show, the ten cover times are spread over the new range and the visible ones
            // reloaded.
            if (cropDirty) {
                cropDirty = false;
                // updateRange drops every cover bitmap, so the frame passed to onCoverFrameLoaded
                // below carries a null bitmap; the image follows from coverCallback or the large
                // cover load.
                coverAdapter.updateRange(cropStartMs, cropDurationMs);
                if (coverFrameListener != null) {
                    coverFrameListener.onCoverFrameReady(null);

                    FrameInfo frame = coverAdapter.getSelectedFrame();

                    coverFrameListener.onCoverFrameLoaded(frame.timeMs, frame.getBitmap());

                    if (bigCoverWidth > 0 && bigCoverHeight > 0) {
                        loadBigCoverFrame(frame, bigCoverWidth, bigCoverHeight);
                    }
                }
                // Loads the visible cover frames plus three on each side; an empty clamped range
                // makes getVisibleFrames return the whole list.
                startCoverLoad(getVisibleFrames(coverRecycler, coverSampleCount));
            }
        }

        // Placed after the panel becomes visible; if the tip has not been measured yet, default
        // sizes are used.
        updateCoverTip();
        firstCoverShow = false;
    }

    public void showVolumePanel() {
        if (isVolumePanelShown()) {
            return;
        }

        hideCoverTip();

        panelState = 3;

        cropPanel.setVisibility(INVISIBLE);
        coverPanel.setVisibility(INVISIBLE);
        volumePanel.setVisibility(VISIBLE);
    }

    public void setOnCoverFrameClickListener(CoverFrameListener coverFrameClickListener) {
        this.coverFrameListener = coverFrameClickListener;
    }

    /**
     * The dispatcher is made once and kept, and later calls only swap the listener it forwards to,
     * so a crop task already running reports to the newest listener.
     */
    public void setOnCropVideoListener(CropListener cropListener) {
        if (this.cropListener == null) {
            this.cropListener = new CropListenerDispatcher(this);
        }
        this.cropListener.setListener(cropListener);
    }

    public void setOnCropTimeUpdateListener(CropTimeUpdateListener cropTimeUpdateListener) {
        this.cropTimeUpdateListener = cropTimeUpdateListener;
    }

    public void setOnStartChangeCropTimeListener(CropChangeListener cropChangeListener) {
        this.cropChangeListener = cropChangeListener;
    }

    public void setOnSeekCompleteListener(SeekCompleteListener seekCompleteListener) {
        this.seekCompleteListener = seekCompleteListener;
    }

    public void setOnLoopToVideoCropStartTimeListener(LoopStartListener cropStartChangeListener) {
        loopStartListener = cropStartChangeListener;
    }

    /**
     * width and height are the sizes requested from extraction, not the bitmap's actual size, so a
     * lookup must pass the same requested size to hit.
     */
    private static class FrameCacheEntry {
        Bitmap bitmap;
        int width;
        int height;
    }

    /**
     * An LRU cache measured in bytes with a 5 MB (5,242,880 byte) limit: a 100 × 50 px thumbnail
     * counts as 20,000 bytes, so about 262 of them fit before the least recently used entry is
     * evicted.
     */
    private static class BitmapLruCache extends LruCache<Long, FrameCacheEntry> {

        private BitmapLruCache(int maxSize) {
            super(maxSize);
        }

        @Override
        protected int sizeOf(Long key, FrameCacheEntry entry) {
            return bitmapByteCount(key, entry);
        }

        protected int bitmapByteCount(Long key, FrameCacheEntry value) {
            if (value == null) {
                return 0;
            }

            Bitmap bitmap = value.bitmap;
            if (bitmap == null) {
                return 0;
            }

            // Counts 4 bytes per pixel whatever the bitmap's actual config.
            final int bytesPerPixel = 4;
            return bitmap.getWidth() * bitmap.getHeight() * bytesPerPixel;
        }

    }
    /**
     * One thumbnail slot. index is its fixed adapter position, timeMs is the video time to extract
     * and changes when updateRange re-spaces the strip, and the bitmap is held weakly, so the LRU
     * cache entry is what keeps it alive.
     */
    private static class FrameInfo {

        private WeakReference<Bitmap> bitmapRef;

        private long timeMs;
        private final int width;
        private final int height;
        private final int index;

        private FrameInfo(long timeMs, int width, int height, int index) {
            this.timeMs = timeMs;
            this.width = width;
            this.height = height;
            this.index = index;
        }

        private void setBitmap(Bitmap bitmap) {
            // A null bitmap leaves the previous reference in place; updateRange clears bitmaps by
            // nulling bitmapRef directly.
            if (bitmap != null) {
                bitmapRef = new WeakReference<>(bitmap);
            }
        }

        private Bitmap getBitmap() {
            return bitmapRef != null ? bitmapRef.get() : null;
        }

    }
    private static class FrameViewHolder extends RecyclerView.ViewHolder {

        private ImageView thumbnail;
        private View selectedMark;

        private FrameViewHolder(View itemView) {
            super(itemView);

            thumbnail = (ImageView) itemView.findViewById(R.id.image);
            selectedMark = itemView.findViewById(R.id.v_selected);
        }

    }
    /**
     * Maps a time span onto frameCount equal-width cells. msPerPixel = durationMs / (frameCount ×
     * frameWidth) is the single scale used both for cell times and for the crop and drag math in
     * the outer view.
     */
    private static class FrameAdapter extends RecyclerView.Adapter<FrameViewHolder> {

        /**
         * Position of the selected cell; moved by taps, clamped in getSelectedFrame and reset to 0
         * by updateRange when its time leaves the new span.
         */
        private int selectedIndex = 0;
        private int frameWidth;
        private int frameHeight;
        private long startMs;
        private long durationMs;
        private int frameCount;
        private float msPerPixel;
        private List<FrameInfo> frames;

        private LayoutInflater inflater;

        private FrameClickListener clickListener;
        private boolean showSelection;

        private FrameAdapter(Context context, int frameWidth, int frameHeight,
                             long startMs, long durationMs, int frameCount) {

            this.frameWidth = frameWidth;
            this.frameHeight = frameHeight;
            this.startMs = startMs;
            this.durationMs = durationMs;
            this.frameCount = frameCount;
            this.msPerPixel = durationMs * 1f / (frameCount * frameWidth);

            frames = buildFrames();
            inflater = LayoutInflater.from(context);
            selectedIndex = 0;
        }

        @Override
        public FrameViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.view_frame_rankbar_item, parent, false);
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            if (layoutParams == null) {
                layoutParams = new ViewGroup.LayoutParams(frameWidth, frameHeight);
            } else {
                layoutParams.width = frameWidth;
                layoutParams.height = frameHeight;
            }
            view.setLayoutParams(layoutParams);

            final FrameViewHolder holder = new FrameViewHolder(view);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int adapterPosition = holder.getAdapterPosition();
                    // A holder without an adapter position is ignored.
                    if (adapterPosition == RecyclerView.NO_POSITION) {
                        return;
                    }

                    // Updated before the listener runs, so listener code that reads selectedIndex,
                    // such as updateCoverTip, sees the new choice.
                    selectedIndex = adapterPosition;

                    if (clickListener != null) {

                        clickListener.onFrameClicked(frames.get(selectedIndex));

                    }

                    if (showSelection) {
                        // A full rebind moves the selection mark from the old cell to the new one.
                        notifyDataSetChanged();
                    }

                }

            });
            return holder;
        }

        @Override
        public void onBindViewHolder(FrameViewHolder holder, int position) {
            FrameInfo frame = frames.get(position);
            // A thumbnail not yet loaded or already collected shows the default frame icon.
            Bitmap bitmap = frame != null ? frame.getBitmap() : null;
            if (bitmap != null) {
                holder.thumbnail.setImageBitmap(bitmap);
            } else {
                holder.thumbnail.setImageResource(R.drawable.icon_video_frame_default);
            }
            if ( position == selectedIndex && showSelection ) {
                holder.selectedMark.setVisibility(VISIBLE);
            } else {
                holder.selectedMark.setVisibility(INVISIBLE);
            }
        }

        @Override
        public int getItemCount() {
            return frames.size();
        }

        private List<FrameInfo> buildFrames() {
            List<FrameInfo> list = new ArrayList<>();
            for (int i = 0; i < frameCount; i++) {
                // Cell i starts at i × frameWidth pixels and its time is that offset in ms plus
                // startMs, e.g. 98 px × 28.91 ms/px is about 2,833 ms for the second crop-strip
                // cell.
                long newTime = (long) pixelsToMs(i * frameWidth);
                newTime += this.startMs;
                list.add(new FrameInfo(newTime, frameWidth, frameHeight, i));
            }
            return list;
        }

        public List<FrameInfo> getFrames() {
            return frames;
        }

        public int getContentWidth() {
            return frameCount * frameWidth;
        }

        /**
         * msToPixels and pixelsToMs are inverse conversions through msPerPixel; the outer view
         * uses them to turn scroll and drag distances into crop times and back.
         */
        public float msToPixels(long ms) {
            return ms / msPerPixel;
        }

        public float pixelsToMs(float px) {
            return px * msPerPixel;
        }

        public int getFrameWidth() {
            return frameWidth;
        }

        /**
         * Stores the bitmap in the cell whose timeMs equals the given time exactly and returns its
         * position. Because the match is by time, a late result for a time that updateRange has
         * since moved away from finds no cell and is dropped with -1.
         */
        public int updateFrameBitmap(long timeMs, Bitmap bitmap) {
            if (timeMs < 0) {
                return -1;
            }
            if (bitmap == null) {
                return -1;
            }
            for (int i = 0; i < getItemCount(); i++) {
                FrameInfo frameInfo = frames.get(i);
                if (frameInfo == null) {
                    continue;
                }
                if (frameInfo.timeMs == timeMs) {
                    frameInfo.setBitmap(bitmap);
                    notifyItemChanged(i);
                    return i;
                }
            }
            return -1;
        }

        public FrameInfo getSelectedFrame() {
            // An out-of-range selection falls back to 0 and is written back; the list must hold at
            // least one frame for the get below.
            if (selectedIndex < 0) {
                selectedIndex = 0;
            }
            if (selectedIndex >= getItemCount()) {
                selectedIndex = 0;
            }
            return frames.get(selectedIndex);
        }

        public void setClickListener(FrameClickListener clickListener) {
            this.clickListener = clickListener;
        }

        public void setShowSelection(boolean showSelection) {
            this.showSelection = showSelection;
        }

        /**
         * Re-spaces the existing cells over a new span without changing their count or width, and
         * drops every bitmap since each shows an old time.
         */
        public void updateRange(long startMs, long durationMs) {
            // Read before the range changes so it can be tested against the new span below.
            long oldSelectedTimeMs = getSelectedFrame().timeMs;
            this.startMs = startMs;
            this.durationMs = durationMs;
            this.msPerPixel = durationMs * 1.0f / (frameCount * frameWidth);

            int count = frames.size();
            FrameInfo frame;
            for (int i = 0; i < count; i++) {
                frame = frames.get(i);
                frame.timeMs = (long) pixelsToMs(i * frameWidth);
                frame.timeMs += startMs;

                frame.bitmapRef = null;
            }
            notifyDataSetChanged();

            // The selection keeps its position only if its old time still lies inside the new
            // span; e.g. an old 7,000 ms selection against a new 8,000–18,000 ms range resets it
            // to 0.
            if (oldSelectedTimeMs < startMs || oldSelectedTimeMs > (startMs + durationMs)) {
                selectedIndex = 0;
            }
        }

        public interface FrameClickListener {

            void onFrameClicked(FrameInfo frame);

        }

    }

    /**
     * One extraction batch. It holds the view and the callback weakly so a pending batch does not
     * keep them alive, and cancelled stops it between frames. Callers build a new loader per batch
     * and cancel the previous one first.
     */
    private static class FrameLoader {
        private WeakReference<VideoFrameRankbar> rankbarRef;
        private WeakReference<FrameCallback> callbackRef;
        List<FrameInfo> frames;
        private int forcedWidth;
        private int forcedHeight;
        boolean cancelled;
        boolean edgeMode;

        private FrameLoader(List<FrameInfo> frames) {
            // A null or empty list makes the loader start cancelled, so start2 returns before
            // reaching the missing list. The copy lets start2 remove cache hits without changing
            // the adapter's list or a subList view of it.
            if (frames == null || frames.size() == 0) {
                cancelled = true;
                return;
            }
            this.frames = new ArrayList<>(frames);
        }

        public void setSize(int width, int height) {
            // 0 in either dimension keeps each frame's own size.
            this.forcedWidth = width;
            this.forcedHeight = height;
        }

        public void cancel() {
            cancelled = true;
        }

        public void setCallback(FrameCallback callback) {
            if (callback != null) {
                callbackRef = new WeakReference<>(callback);
            }
        }

        public void setRankbar(VideoFrameRankbar rankbar) {
            if (rankbar != null) {
                rankbarRef = new WeakReference<>(rankbar);
            }
        }

        /**
         * Cache hits are delivered synchronously on the calling thread; only the misses go to
         * worker threads.
         */
        public void start2() {

            if (cancelled) {
                return;
            }

            FrameCallback callback = getCallback();
            if (callback == null) {
                return;
            }

            VideoFrameRankbar rankbar = getRankbar();
            if (rankbar == null) {
                return;
            }

            // 1.先试图从缓存中取出来，有的话就从待加载列表中移除
            for (int i=frames.size() - 1; i>=0; --i) {

                // Walking backwards keeps remove(i) from shifting entries not yet visited.
                FrameInfo frame = frames.get(i);
                if (frame == null) {
                    continue;
                }

                // Lookups use the same requested size that putCachedFrame stores, so a hit always
                // has the size asked for.
                int width = forcedWidth == 0 ? frame.width : forcedWidth;
                int height = forcedHeight == 0 ? frame.height : forcedHeight;

                Bitmap bitmap = rankbar.getCachedFrame(frame.timeMs, width, height);
                if (bitmap != null) {

                    frames.remove(i);

                    // 2.从缓存中获取到了有效的图、刷新界面
                    callback.onFrame(true, frame.timeMs, bitmap);
                }
            }

            int count = frames.size();
            if (count == 0) {
                return;
            }

            // The remaining frames alternate between two lists by position, each served by its own
            // thread and retriever: five frames split into positions 0, 2, 4 and 1, 3, and a
            // single frame starts only one thread.
            List<FrameInfo> evenList = new ArrayList<>();
            List<FrameInfo> oddList = null;
            if (count > 1) {
                oddList = new ArrayList<>();
            }
            for (int i = 0; i < count; i++) {
                if (i % 2 == 0) {
                    evenList.add(frames.get(i));
                } else {
                    if (oddList != null) {
                        oddList.add(frames.get(i));
                    }
                }
            }

            FrameExtractTask task = new FrameExtractTask();
            task.frames = evenList;
            ThreadUtil.runThread(task);
            if (oddList != null) {
                task = new FrameExtractTask();
                task.frames = oddList;
                ThreadUtil.runThread(task);
            }
        }

        private FrameCallback getCallback() {
            return callbackRef != null ? callbackRef.get() : null;
        }

        private VideoFrameRankbar getRankbar() {
            return rankbarRef != null ? rankbarRef.get() : null;
        }

        /**
         * An inner class, so it reads the loader's cancelled flag, forced size and edgeMode as
         * they stand while it runs.
         */
        private class FrameExtractTask implements Runnable {

            List<FrameInfo> frames;

            private FrameExtractTask() {
            }

            @Override
            public void run() {

                if (cancelled || frames == null) {
                    return;
                }

                FrameCallback callback = getCallback();
                if (callback == null) {
                    return;
                }

                VideoFrameRankbar rankbar = getRankbar();
                if (rankbar == null) {
                    return;
                }

                // Each task opens its own retriever and releases it after the loop, including when
                // the loop breaks on cancel. An invalid path shows a toast and ends the task
                // without any callback.
                FFmpegMediaMetadataRetriever retriever = new FFmpegMediaMetadataRetriever();
                try {
                    retriever.setDataSource(rankbar.videoInfo.getDataPath());
                } catch (IllegalArgumentException e) {
                    ToastUtils.showShort("视频文件无效，请重新选择");
                    return;
                }

                int count = frames.size();
                FrameInfo frame;
                Bitmap bitmap;

                for (int i = 0; i < count; i++) {

                    // cancel() takes effect here, between frames; an extraction already under way
                    // still finishes and its result is cached and delivered.
                    if (cancelled) {
                        break;
                    }

                    frame = frames.get(i);
                    if (frame == null) {
                        // A null slot is reported as a failure with time -1.
                        callback.onFrame(false, -1, null);
                        continue;
                    }

                    int width = forcedWidth == 0 ? frame.width : forcedWidth;
                    int height = forcedHeight == 0 ? frame.height : forcedHeight;

                    // edgeMode asks for retrieval option 1 on the first frame, 0 on the last and 2
                    // on the rest; otherwise extractFrame tries option 0 and then 3.
                    if (edgeMode) {

                        int option;
                        if (i == 0) {
                            option = 1;
                        } else if (i == (count - 1)) {
                            option = 0;
                        } else {
                            option = 2;
                        }
                        bitmap = rankbar.extractFrameOption(retriever, frame.timeMs, option, width, height);

                    } else {
                        bitmap = rankbar.extractFrame(retriever, frame.timeMs, width, height);
                    }

                    // Successful frames are cached under the requested size before the callback,
                    // so later batches for the same time and size skip extraction.
                    if (bitmap == null) {

                        callback.onFrame(false, frame.timeMs, null);

                    } else {

                        // 缓存
                        rankbar.putCachedFrame(frame.timeMs, width, height, bitmap);

                        // 回调
                        callback.onFrame(true, frame.timeMs, bitmap);
                    }

                }

                retriever.release();
            }

        }

        public interface FrameCallback {

            void onFrame(boolean succ, long timeMs, Bitmap bitmap);

        }

    }

    /**
     * Runs on the Timer thread but does its check inside post, so videoView and the timing fields
     * are read on the view's thread.
     */
    private static class PlaybackTimerTask extends TimerTask {
        private final WeakReference<VideoFrameRankbar> rankbarRef;

        PlaybackTimerTask(VideoFrameRankbar rankbar) {
            rankbarRef = new WeakReference<>(rankbar);
        }

        @Override
        public void run() {
            final VideoFrameRankbar rankbar = this.rankbarRef.get();

            if ( rankbar == null || rankbar.videoView == null ) {
                return;
            }

            rankbar.post(new Runnable() {
                @Override
                public void run() {
                    if ( rankbar.videoView.isPlaying() ) {
                        long currentTimeMs = System.currentTimeMillis();
                        try {
                            // Loops once wall time since the last loop start reaches the crop
                            // length plus paused time: a 10,000 ms crop with 1,500 ms paused loops
                            // 11,500 ms after the start. Seeking to the crop start makes
                            // seekVideoTo restart the loop clock and clear the pause totals.
                            if ( (currentTimeMs - rankbar.playStartTimeMs) >= (rankbar.cropDurationMs + rankbar.pausedTotalMs) ) {
                                rankbar.seekVideoTo((int) rankbar.cropStartMs);
                                if ( rankbar.loopStartListener != null ) {
                                    rankbar.loopStartListener.onLoopPosition(rankbar.cropStartMs);
                                }
                            }
                        } catch (Exception e) {
                        }

                    }

                }
            });

        }
    }

    /**
     * Forwards crop events coming from the task's threads through MessageCenter.asyncRun. The
     * listener is checked again inside each task because setOnCropVideoListener can replace it
     * before the task runs.
     */
    private static class CropListenerDispatcher implements CropListener {

        private WeakReference<VideoFrameRankbar> rankbarRef;
        private CropListener listener;

        private CropListenerDispatcher(VideoFrameRankbar rankbar) {
            rankbarRef = new WeakReference<>(rankbar);
        }

        private void setListener(CropListener listener) {
            this.listener = listener;
        }

        private VideoFrameRankbar getRankbar() {
            return rankbarRef != null ? rankbarRef.get() : null;
        }

        @Override
        public void onCropStart() {
            if (listener == null) {
                return;
            }

            MessageCenter.asyncRun(new MessageCenter.MessageTask() {

                @Override
                public void call() {
                    if (listener != null) {
                        listener.onCropStart();
                    }
                }

            });
        }

        @Override
        public void onCropSuccess(final String outputPath, final String coverPath, final float duration) {
            if (listener == null) {
                return;
            }

            MessageCenter.asyncRun(new MessageCenter.MessageTask() {

                @Override
                public void call() {
                    if (listener != null) {
                        listener.onCropSuccess(outputPath, coverPath, duration);
                    }
                }

            });
        }

        @Override
        public void onCropProgress(final int progress) {
            if (listener == null) {
                return;
            }

            MessageCenter.asyncRun(new MessageCenter.MessageTask() {
                @Override
                public void call() {
                    if (listener != null) {
                        listener.onCropProgress(progress);
                    }
                }
            });
        }

        @Override
        public void onCropError(final int errorCode, final String message) {
            if (listener == null) {
                return;
            }

            MessageCenter.asyncRun(new MessageCenter.MessageTask() {

                @Override
                public void call() {
                    VideoFrameRankbar rankbar = getRankbar();
                    // On an error the cover tip is placed again if the cover panel is showing.
                    if (rankbar != null && rankbar.isCoverPanelShown()) {
                        rankbar.updateCoverTip();
                    }
                    if (listener != null) {
                        listener.onCropError(errorCode, message);
                    }
                }

            });
        }

    }

    /**
     * The path given to setUp; startCropTask passes it to CropVideoTask as the audio track, and an
     * empty value skips mixing.
     */
    private String videoPath;

    /**
     * Places the tip centred over the selected cover frame, 5dp above the cover strip. Example
     * with no left padding: strip at x 45, frame width 98, index 3 and tip width 204 give offset
     * 45 + 294 = 339 and tipLeft 339 − (204 − 98) / 2 = 286.
     */
    private void updateCoverTip() {
        if (coverAdapter == null || coverRecycler == null) {
            return;
        }

        int index = coverAdapter.selectedIndex;
        final int[] location = new int[2];
        coverRecycler.getLocationOnScreen(location);
        int recyclerLeft = location[0];
        int recyclerTop = location[1];
        int offset = recyclerLeft + coverRecycler.getPaddingLeft() + index * coverAdapter.getFrameWidth();
        // Before the tip is laid out its size reads 0, so defaults of 68dp by 36dp are used for
        // centring.
        int tipWidth = coverTip.getWidth() == 0 ? SizeUtils.dp2px(68) : coverTip.getWidth();
        int tipHeight = coverTip.getHeight() == 0 ? SizeUtils.dp2px(36) : coverTip.getHeight();
        int tipLeft = offset - (tipWidth - coverAdapter.getFrameWidth()) / 2;
        int tipTop = recyclerTop - tipHeight - SizeUtils.dp2px(5);

        //当前控件相对屏幕左上角的位置
        int[] tipLocation = new int[2];
        coverTip.getLocationOnScreen(tipLocation);
        int currentLeft = tipLocation[0];
        int currentTop = tipLocation[1];
        //去掉平移后的原始位置
        float dx = currentLeft - coverTip.getTranslationX();
        float dy = currentTop - coverTip.getTranslationY();

        // Subtracting the untranslated position turns the target screen position into a
        // translation, so repeated calls do not add offsets onto each other.
        coverTip.setTranslationX(tipLeft - dx);
        coverTip.setTranslationY(tipTop - dy);

        coverTip.setVisibility(VISIBLE);
    }

    private void hideCoverTip() {
        coverTip.setVisibility(INVISIBLE);
    }

    public void startPlaybackTimer() {
        // A running task and its Timer thread are cancelled before a new one is scheduled on a
        // freshly created Timer.
        stopPlaybackTimer();
        if (playbackTimer == null) {
            playbackTimer = new Timer();
        }

        playbackTimerTask = new PlaybackTimerTask(this);

        playbackTimer.schedule(playbackTimerTask, 0, PROGRESS_INTERVAL_MS);

    }

    /**
     * Cancelling the Timer ends its thread, and the field is nulled because a cancelled Timer
     * cannot schedule again.
     */
    public void stopPlaybackTimer() {
        if (playbackTimerTask != null ) {
            playbackTimerTask.cancel();
            playbackTimerTask = null;
        }

        if (playbackTimer != null ) {
            playbackTimer.cancel();
            playbackTimer = null;
        }

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Restarts the loop timer on reattach only if the player has been prepared before, which
        // is when playStartTimeMs is set.
        if (playStartTimeMs != 0) {
            startPlaybackTimer();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the timer so its thread does not keep firing while the view is detached.
        stopPlaybackTimer();
        super.onDetachedFromWindow();
    }

    /**
     * @param isTimeChanged      是否时间移动
     * @param isReCalculateTimes 是否标记裁剪范围已变化
     */
    private void refreshCropTimes(boolean isTimeChanged, boolean isReCalculateTimes) {

        // Seeking to the crop start also restarts the loop clock inside seekVideoTo.
        if (isTimeChanged) {
            try {
                seekVideoTo((int) cropStartMs);
            } catch (Exception e) {
            }

        }

        // The labels truncate to whole seconds: start 12,345 ms with duration 10,000 ms shows 12s,
        // 10s and an end of 22,345 / 1000 = 22s.
        int startTime = (int) (cropStartMs / 1000.0f);
        startTimeText.setText(startTime + "s");

        int duration = (int) (cropDurationMs / 1000);
        durationText.setText(duration + "s");

        long endTime = (cropStartMs + cropDurationMs) / 1000;
        endTimeText.setText(endTime + "s");

        // Assigned rather than combined, so the flag takes the passed value; both call sites, the
        // drag and scroll handlers, pass true.
        cropDirty = isReCalculateTimes;

        if (cropTimeUpdateListener != null) {
            cropTimeUpdateListener.onCropTimeUpdated(cropStartMs, cropDurationMs);
        }

    }

    private float getVolumeFromSeekProgress() {
        // e.g. progress 40 gives 0.4.
        return volumeProgress / 100.0f;
    }

    public long getCropStartTimeMs() {
        return cropStartMs;
    }

    public long getCropDurationTimeMs() {
        return cropDurationMs;
    }

    @Nullable
    public MediaPlayer getMediaPlayer() {
        // null until onPrepared has run, or once the player has been collected.
        return mediaPlayerRef != null ? mediaPlayerRef.get() : null;
    }

    public boolean isCropPanelShown() {
        return panelState == 1;
    }

    public boolean isCoverPanelShown() {
        return panelState == 2;
    }

    public boolean isVolumePanelShown() {
        return panelState == 3;
    }

    private Bitmap extractFrame(FFmpegMediaMetadataRetriever retriever, long timeMs, int width, int height) {
        // Tries option 0 first and, when that yields nothing, option 3 at the same time and size.
        Bitmap bitmap = extractFrameOption(retriever, timeMs, 0, width, height);
        if (bitmap == null) {
            // 再来一次
            bitmap = extractFrameOption(retriever, timeMs, 3, width, height);
        }
        return bitmap;
    }

    /**
     * Grabs one frame at timeMs, scaled to fit width × height and turned upright by the video's
     * rotation. A null retriever makes it open and release its own, as the crop task's cover grab
     * does. It returns null when this view is cancelled or the path is invalid.
     */
    private Bitmap extractFrameOption(FFmpegMediaMetadataRetriever retriever, long timeMs,
                                      int option, int width, int height) {
        if (cancelled == true) {
            return null;
        }

        Log.d(LOG_TAG, "获取帧的时间：" + timeMs);
        // The time is clamped to 0 through the duration, then multiplied by 1000 below because the
        // retriever takes microseconds.
        timeMs = timeMs >= 0 ? timeMs : 0;
        timeMs = timeMs > videoInfo.getDuration() ? videoInfo.getDuration() : timeMs;

        boolean retry = false;
        if (retriever == null) {
            retry = true;
            retriever = new FFmpegMediaMetadataRetriever();

            try {
                retriever.setDataSource(videoInfo.getDataPath());
            } catch (IllegalArgumentException e) {
                ToastUtils.showShort("视频文件无效，请重新选择");
                return null;
            }
        }

        Bitmap bitmap = null;

        // 获取旋转角度
        int videoOrder = videoInfo.getSelectOrder();
        // The rotation is read from the "rotate" metadata once and stored in VideoInfo; a missing
        // or non-numeric value leaves the stored default, and a rotation is applied only when the
        // value is positive.
        if (videoOrder == VideoInfo.defaultSelectOrder) {
            try {
                String obj = retriever.extractMetadata("rotate");
                videoOrder = Integer.parseInt(obj);
                videoInfo.setSelectOrder(videoOrder);
            } catch (Exception e) {
            }
        }

        if (width > 0 && height > 0) {

            int videoWidth = videoInfo.getWidth();
            int videoHeight = videoInfo.getHeight();
            // The stored size is swapped for 90 and 270 degrees so VideoInfo holds the upright
            // size; a parse failure leaves the earlier values, which may be 0.
            if(videoWidth <= 0 || videoHeight <= 0) {
                String videoWidthStr = retriever.extractMetadata("video_width");
                String videoHeightStr = retriever.extractMetadata("video_height");
                try {
                    videoWidth = Integer.parseInt(videoWidthStr);

                    videoHeight = Integer.parseInt(videoHeightStr);

                    if (90 != videoOrder && 270 != videoOrder) {
                        videoInfo.setWidth(videoWidth);
                        videoInfo.setHeight(videoHeight);
                    } else {
                        videoInfo.setWidth(videoHeight);
                        videoInfo.setHeight(videoWidth);
                    }

                    videoWidth = videoInfo.getWidth();
                    videoHeight = videoInfo.getHeight();
                } catch (NumberFormatException e) {

                }

            }

            int[] sizes = {width, height};

            // Without a known video size the requested size is used unchanged.
            if (videoWidth > 0 && videoHeight > 0) {
                sizes = MediaLoader.calculateScaledSize(videoWidth, videoHeight, width, height, true);
            }
            width = sizes[0];
            height = sizes[1];

            if (width > 0 && height > 0) {
                // For 90 and 270 degrees the target is swapped because the decoded frame is still
                // sideways and is only turned upright afterwards by rotateBitmap.
                if (90 != videoOrder && 270 != videoOrder) {
                    bitmap = retriever.getScaledFrameAtTime(timeMs * 1000, option, width, height);
                } else {
                    bitmap = retriever.getScaledFrameAtTime(timeMs * 1000, option, height, width);
                }
            } else {
                // A non-positive scaled size falls back to the frame at its decoded size.
                bitmap = retriever.getFrameAtTime(timeMs * 1000, option);
            }

        } else {
            // A requested size of 0, as the crop task passes for the cover, takes the frame at its
            // decoded size.
            bitmap = retriever.getFrameAtTime(timeMs * 1000, option);
        }

        // Only a retriever created here is released; a caller's retriever stays open for its next
        // frame.
        if (retry) {
            retriever.release();
        }

        if (bitmap != null && videoOrder > 0) {
            return rotateBitmap(bitmap, videoOrder);
        }

        return bitmap;
    }

    /**
     * Returns a rotated copy and recycles the input; if allocation throws OutOfMemoryError the
     * unrotated input is returned. Bitmap.createBitmap can hand back the same object for an
     * identity transform, which is why the input is recycled only when a different bitmap came
     * back.
     */
    private Bitmap rotateBitmap(Bitmap bitmap, int rotationDegree) {

        //旋转图片 动作
        Matrix matrix = new Matrix();
        matrix.postRotate(rotationDegree);

        //创建新的图片
        Bitmap resizedBitmap = null;
        try {
            resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        } catch (OutOfMemoryError e) {

        }

        if (resizedBitmap != null && resizedBitmap != bitmap) {
            bitmap.recycle();
            return resizedBitmap;
        } else {
            return bitmap;
        }
    }

    /**
     * Returns {width, height} from VideoInfo, or from metadata when VideoInfo has none, storing
     * the parsed pair only when both numbers parse; unlike extractFrameOption it does not swap for
     * rotation. An invalid path shows a toast and gives {0, 0}.
     */
    private int[] readVideoSize(VideoInfo videoInfo) {

        FFmpegMediaMetadataRetriever retriever = new FFmpegMediaMetadataRetriever();
        try {
            retriever.setDataSource(videoInfo.getDataPath());
        } catch (IllegalArgumentException e) {
            ToastUtils.showShort("视频文件无效，请重新选择");
            return new int[]{0, 0};
        }
        int videoWidth = videoInfo.getWidth();
        int videoHeight = videoInfo.getHeight();

        if (videoWidth <= 0 || videoHeight <= 0) {
            String videoWidthStr = retriever.extractMetadata("video_width");
            String videoHeightStr = retriever.extractMetadata("video_height");
            try {
                videoWidth = Integer.parseInt(videoWidthStr);
                try {
                    videoHeight = Integer.parseInt(videoHeightStr);

                    videoInfo.setWidth(videoWidth);
                    videoInfo.setHeight(videoHeight);
                } catch (NumberFormatException e) {

                }
            } catch (NumberFormatException e) {

            }
        }
        retriever.release();

        return new int[]{videoWidth, videoHeight};
    }

    /**
     * Replaces any file at the path with the bitmap as PNG, returning null for a null bitmap, an
     * I/O error or a failed compress. The finally block flushes and closes the stream whichever
     * way the try ends.
     */
    private File saveBitmapToFile(String filePath, Bitmap bitmap) {

        if (bitmap == null) {
            return null;
        }

        File file = new File(filePath);
        FileOutputStream os = null;
        try {
            if (file.exists()) {
                file.delete();
            }
            file.createNewFile();
            os = new FileOutputStream(file);
            boolean compressOk = bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);

            if (compressOk) {
                return file;
            }

            return null;

        } catch (IOException e) {
            return null;
        } finally {
            if (os != null) {
                try {
                    os.flush();
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * synchronized because the two extraction threads and the crop task share the cache. Keyed by
     * time only, so the same time stored at another size replaces the earlier entry.
     */
    private synchronized void putCachedFrame(long timeMs, int width, int height, Bitmap bitmap) {
        if (bitmapCache == null) {
            final int maxCacheSize = 5 * 1024 * 1024;
            bitmapCache = new BitmapLruCache(maxCacheSize);
        }

        FrameCacheEntry entry = new FrameCacheEntry();
        entry.bitmap = bitmap;
        entry.height = height;
        entry.width = width;
        bitmapCache.put(timeMs, entry);
    }

    /**
     * The first lookup only creates the cache and misses. A hit also needs the stored requested
     * size to match; otherwise null is returned and the caller extracts again.
     */
    private synchronized Bitmap getCachedFrame(long timeMs, int width, int height) {
        if (bitmapCache == null) {
            final int maxCacheSize = 5 * 1024 * 1024;
            bitmapCache = new BitmapLruCache(maxCacheSize);
            return null;
        }

        FrameCacheEntry entry = bitmapCache.get(timeMs);
        if (entry == null) {
            return null;
        }

        if (entry.width == width && entry.height == height) {
            return entry.bitmap;
        }

        return null;
    }

    /**
     * The visible range widened by padding items on each side and clamped to the list. Example:
     * items 2 to 5 visible with padding 6 give start −4, clamped to 0, and end 11, and subList's
     * exclusive end stops at index 10. An empty clamped range falls back to the full list.
     */
    private List<FrameInfo> getVisibleFrames(RecyclerView recycler, int padding) {
        if (recycler == null) {
            return null;
        }

        RecyclerView.LayoutManager layoutManager = recycler.getLayoutManager();
        if (layoutManager == null || !(layoutManager instanceof LinearLayoutManager)) {
            return null;
        }

        RecyclerView.Adapter adapter = recycler.getAdapter();
        if (adapter == null || !(adapter instanceof FrameAdapter)) {
            return null;
        }

        LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
        int start = linearLayoutManager.findFirstVisibleItemPosition() - padding;
        int end = linearLayoutManager.findLastVisibleItemPosition() + padding;

        List<FrameInfo> frames = ((FrameAdapter) adapter).getFrames();
        if (frames == null) {
            return null;
        }

        List<FrameInfo> subList = subListClamped(start, end, frames);
        if (subList == null || subList.size() == 0) {
            // 如果没有合理的范围，返回所有的列表
            subList = frames;
        }
        return subList;
    }

    /**
     * Returns a subList view backed by the list, or null when the clamped range is empty;
     * FrameLoader copies it before changing anything.
     */
    private List<FrameInfo> subListClamped(int start, int end, List<FrameInfo> list) {
        if (list == null) {
            return null;
        }
        if (start < 0) {
            start = 0;
        }
        if (end > list.size()) {
            end = list.size();
        }
        if (start >= end) {
            return null;
        }
        return list.subList(start, end);
    }

    /**
     * Seeking to exactly the crop start counts as a new loop: the loop clock restarts and the
     * pause bookkeeping is cleared. Any other target seeks without touching the timing, and msec
     * is returned unchanged.
     */
    public int seekVideoTo(int msec) {
        if ( msec == cropStartMs ) {
            playStartTimeMs = System.currentTimeMillis();
            pausedTotalMs = 0;
            pauseStartTimeMs = 0;
        }

        if ( videoView != null ) {
            Log.d(LOG_TAG, "定位到视频position：" + msec);
            videoView.seekTo(msec);
        }

        return msec;
    }

    /**
     * Callers mark pauses so PlaybackTimerTask leaves paused wall time out of the loop check.
     */
    public void markPaused() {
        pauseStartTimeMs = System.currentTimeMillis();
    }

    public void markResumed() {
        // Adds now minus the pause start to the total, and does nothing while pauseStartTimeMs is
        // 0, as right after a loop reset.
        if ( 0 == pauseStartTimeMs ) {
            return;
        }
        pausedTotalMs += (System.currentTimeMillis() - pauseStartTimeMs);
    }

    private void cancelFrameLoader() {
        if (frameLoader != null) {
            frameLoader.cancel();
        }
    }

    private void cancelCoverLoader() {
        if (coverLoader != null) {
            coverLoader.cancel();
        }
    }

    private void cancelBigCoverLoader() {
        if (bigCoverLoader != null) {
            bigCoverLoader.cancel();
        }
    }

    private void cancelCropTask() {
        if (cropTask != null) {
            // Abort mode shuts IjkUtil down on a separate thread, so this call returns without
            // waiting for it.
            cropTask.cancelTask(true);
        }
    }

    private void startFrameLoad(List<FrameInfo> frames) {
        // Any running crop is aborted whenever thumbnails start loading, and the previous
        // crop-strip loader is told to stop after its current frame so the newest batch takes
        // over.
        cancelCropTask();
        cancelFrameLoader();
        frameLoader = new FrameLoader(frames);
        frameLoader.setRankbar(this);
        frameLoader.setCallback(frameCallback);
        frameLoader.start2();
    }

    private void startCoverLoad(List<FrameInfo> frames) {
        // Same as startFrameLoad for the cover strip, with its own loader and callback.
        cancelCropTask();
        cancelCoverLoader();
        coverLoader = new FrameLoader(frames);
        coverLoader.setRankbar(this);
        coverLoader.setCallback(coverCallback);
        coverLoader.start2();
    }

    /**
     * Extracts one cover frame at the given large size on its own loader and forwards it to
     * onCoverFrameReady only if that frame's position is still selected when the result is
     * handled; a newer request cancels the older loader first.
     */
    private void loadBigCoverFrame(final FrameInfo frame, final int width, final int height) {
        cancelBigCoverLoader();

        // 异步将图片缓存起来，请求数据，然后再发消息
        List<FrameInfo> list = new ArrayList<>(1);
        list.add(frame);
        bigCoverLoader = new FrameLoader(list);
        bigCoverLoader.setRankbar(this);
        bigCoverLoader.setSize(width, height);
        bigCoverCallback = new FrameLoader.FrameCallback() {
            @Override
            public void onFrame(final boolean succ, final long timeMs, final Bitmap bitmap) {
                if (bigCoverLoader == null || bigCoverLoader.cancelled) {
                    return;
                }
                if (frame == null || coverAdapter == null) {
                    return;
                }

                MessageCenter.asyncRun(new MessageCenter.MessageTask() {

                    @Override
                    public void call() {

                        if (coverAdapter == null) {
                            return;
                        }
                        // 如果是选中的当前帧，就显示在播放器上
                        if (frame.index == coverAdapter.selectedIndex && coverFrameListener != null) {
                            coverFrameListener.onCoverFrameReady(bitmap);
                        }
                    }

                });
            }
        };
        bigCoverLoader.setCallback(bigCoverCallback);
        bigCoverLoader.start2();
    }

    private void startCropTask(CropListener listener) {

        // 直接判断下cropDirty，可能刚才只是显示了封面模式，没有刷新坐标
        if (cropDirty && !coverSelectionMode) {
            cropDirty = false;
            coverAdapter.updateRange(cropStartMs, cropDurationMs);
        }

        // A previous task is aborted before the new one is built.
        cancelCropTask();

        // videoPath goes in as the audio source, and the end time is start plus duration, e.g.
        // 12,345 + 10,000 = 22,345 ms.
        cropTask = new CropVideoTask(videoInfo, videoPath, coverAdapter, cropStartMs, cropStartMs + cropDurationMs);
        cropTask.setRankbar(this);
        cropTask.setListener(listener);
        // Marked running before the thread starts so startCropIfIdle sees it at once.
        cropTask.running = true;

        ThreadUtil.runThread(cropTask);

    }

    /**
     * onCoverFrameLoaded reports the selected cover's time with whatever bitmap the strip holds,
     * which may be null; onCoverFrameReady passes a bitmap to display, and is also called with
     * null ahead of a re-ranged cover load.
     */
    public interface CoverFrameListener {

        void onCoverFrameLoaded(long timeMs, Bitmap bitmap);

        void onCoverFrameReady(Bitmap bitmap);

    }

    /**
     * Runs the whole export on a worker thread: checks, cover PNG, cut, then volume adjust or mix.
     * Success is only reported from processCallback.onStopProc, which clears running and reports
     * success or error 3. stopped, set by cancelTask, suppresses further work and callbacks.
     */
    private static class CropVideoTask implements Runnable {
        private WeakReference<VideoFrameRankbar> rankbarRef;
        private WeakReference<CropListener> listenerRef;

        boolean running = false;
        IjkUtil ijkUtil;

        long startMs;
        long endMs;

        /**
         * -1 until set; with no audio it takes the cut clip's duration, otherwise it is read from
         * the output file on success.
         */
        float resultDuration = -1;
        private float clipDuration; // 剪切视频的时长
        boolean stopped;

        private IjkUtil.onProcessCallback processCallback;
        FrameAdapter frameAdapter;//封面帧控制类
        ProgressThread progressThread;
        String audioPath;//音频文件
        String videoPathSrc;//原视频文件

        private String coverPath;
        private String outputPath;

        VideoInfo videoInfo;

        private CropVideoTask(VideoInfo videoInfo, String audioPath, FrameAdapter frameAdapter,
                              long start, long end) {
            this.audioPath = audioPath;
            this.startMs = start;
            this.endMs = end;

            this.videoInfo = videoInfo;
            this.videoPathSrc = videoInfo.getDataPath();
            this.frameAdapter = frameAdapter;

            processCallback = new IjkUtil.onProcessCallback() {

                @Override
                public void onStartProc() {
                }

                @Override
                public void onStopProc(final int ret) {
                    // running clears on every stop so a new crop may start.
                    running = false;

                    if (stopped) {
                        // 停止掉了
                        return;
                    }

                    CropListener listener = getListener();
                    if (ret != 0) {
                        // A failed step ends progress reporting without a final 100.
                        if (progressThread != null) {
                            progressThread.cancelProgress(false);
                        }

                        if (listener != null) {
                            listener.onCropError(3, "第二步，合成音频和视频失败：" + ret);
                        }
                    } else {
                        if ( listener != null ) {
                            // When the no-audio branch has not set it, the duration is read from
                            // the output file.
                            if (resultDuration <= 0) {
                                resultDuration = IjkUtil.getMediaFileDuration(outputPath);
                            }

                            if (progressThread != null) {
                                // cancelProgress(true) reports 100 before onCropSuccess.
                                progressThread.cancelProgress(true);
                            }
                            listener.onCropSuccess(outputPath, coverPath, resultDuration);
                        }

                    }

                }

                @Override
                public void onProgress(int i) {
                }

            };
            progressThread = new ProgressThread();

            ijkUtil = new IjkUtil(processCallback);

        }

        public void setRankbar(VideoFrameRankbar rankbar) {
            this.rankbarRef = new WeakReference<>(rankbar);
        }

        public void setListener(CropListener cropListener) {
            this.listenerRef = new WeakReference<>(cropListener);
        }

        /**
         * Marks the task stopped and not running, shuts down IjkUtil and its global task, and ends
         * progress reporting without 100. With abort the IjkUtil shutdown runs on another thread
         * because, as noted below, it may block.
         */
        public void cancelTask(boolean abort) {
            stopped = true;
            running = false;

            if (abort) {
                // abort的话，可能存在阻塞
                ThreadUtil.runThread(new Runnable() {
                    @Override
                    public void run() {
                        // 主动停止ffmpeg
                        if (ijkUtil != null) {
                            ijkUtil.destory();
                        }
                        IjkUtil.abortTask();
                    }
                });

            } else {
                // 主动停止ffmpeg
                if (ijkUtil != null) {
                    ijkUtil.destory();
                }
                IjkUtil.abortTask();
            }

            // 关闭进度监听
            if (progressThread != null) {
                progressThread.cancelProgress(false);
            }
        }

        @Override
        public void run() {
            // Each failure below reports an error code, 2 for the temp folder and 3 otherwise, and
            // calls cancelTask(false); a task stopped in the meantime returns without reporting.
            if (stopped) {
                return;
            }

            VideoFrameRankbar rankbar = getRankbar();
            if (rankbar == null) {
                cancelTask(false);
                return;
            }

            if (TextUtils.isEmpty(videoPathSrc) || !videoPathSrc.contains(".")) {
                cancelTask(false);
                return;
            }

            final CropListener listener = getListener();

            // Temp files go in a folder named cvv plus the first six characters of the source
            // path's hash, so the same source reuses the folder; a source ending in .mp4 gives
            // cropVideo.mp4 and mixAudioVideo.mp4 there.
            String videoSuffix = videoPathSrc.substring(videoPathSrc.lastIndexOf('.'));
            String md5 = HashUtil.hash(videoPathSrc);
            String separator = DensityUtils.getDirPath(KwDirs.EDIT_TEMP);
            String parentDir = separator + "cvv" + md5.substring(0, Math.min(md5.length(), 6));
            String cropVideoName = "cropVideo" + videoSuffix;
            String cvAvName = "mixAudioVideo" + videoSuffix;

            File file = new File(parentDir);

            if (listener != null) {
                listener.onCropStart();
            }

            // Progress ticks start here, before the folder and size checks.
            progressThread.start();

            if (!file.exists()) {
                if (!file.mkdirs()) {
                    if (listener != null) {
                        listener.onCropError(2, "创建临时文件夹失败");
                    }
                    cancelTask(false);
                    return;
                }
            }

            int videoWidth = videoInfo.getWidth();
            int videoHeight = videoInfo.getHeight();

            // A missing size in VideoInfo is read from metadata; a size that is still not positive
            // is error 3.
            if (videoWidth == 0 || videoHeight == 0) {
                int[] videoWHArr = rankbar.readVideoSize(videoInfo);
                if (videoWHArr != null && videoWHArr.length == 2) {
                    videoWidth = videoWHArr[0];
                    videoHeight = videoWHArr[1];
                }
            }

            if (videoWidth <= 0 || videoHeight <= 0) {
                if (listener != null) {
                    listener.onCropError(3, "无法获取源视频的宽高");
                }
                cancelTask(false);
                return;
            }

            // 提取封面
            FrameInfo frameInfo = frameAdapter.getSelectedFrame();
            if (frameInfo == null) {
                if (listener != null) {
                    listener.onCropError(3, "获取封面失败");
                }
                cancelTask(false);
                return;
            }

            Bitmap coverBitmap;
            try {
                // The cover uses the selected cover frame's time at decoded size; the null
                // retriever makes extractFrame open and release its own.
                coverBitmap = rankbar.extractFrame(null, frameInfo.timeMs, 0, 0);
            } catch (IllegalArgumentException e) {
                if (listener != null) {
                    listener.onCropError(3, "视频文件无效，请重新选择");
                }
                cancelTask(false);
                ToastUtils.showShort("视频文件无效，请重新选择");
                return;
            }

            // Checked after the slow grab so a task cancelled meanwhile writes no files.
            if (stopped) {
                return;
            }

            if (coverBitmap == null) {
                if (listener != null) {
                    listener.onCropError(3, "获取封面失败");
                }
                cancelTask(false);
                return;
            }

            // 封面路径
            File coverFile = rankbar.saveBitmapToFile(parentDir + "/cover.png", coverBitmap);
            if (coverFile == null) {
                if (listener != null) {
                    listener.onCropError(3, "获取封面失败");
                }
                cancelTask(false);
                return;
            }
            coverPath = coverFile.getAbsolutePath();

            String cropVideoPath = parentDir + "/" + cropVideoName;

            // 剪切视频
            int retCode = IjkUtil.cutVideotoMp4_simple(videoPathSrc, cropVideoPath, startMs / 1000f, endMs / 1000f);
            // The cut takes seconds as floats, e.g. 12,345 ms becomes 12.345; a non-zero return is
            // error 3 and no further step runs.
            if (retCode == 0) {
                clipDuration = IjkUtil.getMediaFileDuration(cropVideoPath);
                if (stopped) {
                    return;
                }

                if (TextUtils.isEmpty(audioPath)) {
                    // 没有配乐时只调整剪切后视频的音量
                    resultDuration = clipDuration;

                    float videoVolume = rankbar.getVolumeFromSeekProgress();
                    ijkUtil.setVideoSource(parentDir + "/" + cropVideoName);
                    outputPath = parentDir + "/" + cvAvName;
                    // Success or failure of this step is reported only through processCallback,
                    // which IjkUtil was given in the constructor.
                    ijkUtil.adjustVideoFileVolume(outputPath, videoVolume);

                } else {

                    float videoVolume = rankbar.getVolumeFromSeekProgress();
                    ijkUtil.setVideoSource(parentDir + "/" + cropVideoName);
                    ijkUtil.setAudioSource(audioPath);
                    outputPath = parentDir + "/" + cvAvName;
                    ijkUtil.mixAudioVideoFile(outputPath, videoVolume, 1);

                }

            } else {
                if (listener != null) {
                    listener.onCropError(3, "第一步，裁剪视频失败：" + retCode);
                }
                cancelTask(false);
            }

        }

        private CropListener getListener() {
            return listenerRef != null ? listenerRef.get() : null;
        }

        private VideoFrameRankbar getRankbar() {
            return rankbarRef != null ? rankbarRef.get() : null;
        }

        /**
         * Reports 1, 2, … 99 every 100 ms while the task runs, reaching 99 after about 9.9 s
         * whatever the processing is doing; 100 only comes from cancelProgress(true). The view and
         * listener are fetched again each tick, so the loop ends once either has been collected.
         */
        private class ProgressThread extends Thread {
            private boolean finished;

            @Override
            public void run() {

                VideoFrameRankbar rankbar = getRankbar();
                CropListener listener = getListener();

                int i = 0;
                while (!finished && running
                        && !stopped && rankbar != null && !rankbar.cancelled
                        && listener != null && i < 99) {

                    try {
                        listener.onCropProgress((++i));
                        sleep(100);
                    } catch (InterruptedException e) {
                        return;
                    }

                    if (finished) {
                        return;
                    }

                    rankbar = getRankbar();
                    listener = getListener();
                }

                // 如果没有取消，直接置为true
                finished = true;

            }

            @Override
            public synchronized void start() {
                super.start();
            }

            private synchronized void cancelProgress(boolean finish) {
                // interrupt wakes the sleep so run returns promptly.
                interrupt();
                this.finished = true;
                if (finish) {
                    // 完毕了
                    CropListener listener = getListener();
                    if (listener != null) {
                        listener.onCropProgress(100);
                    }
                }
            }

        }
    }

    /**
     * Error codes used here: 2 when the temp folder cannot be created, 3 for size, cover, cut or
     * processing failures.
     */
    public interface CropListener {

        void onCropStart();

        void onCropSuccess(String videoPath, String coverPath, float duration);

        void onCropProgress(int progress);

        void onCropError(int errorCode, String message);

    }

    public interface CropChangeListener {

        void onCropChangeStart(long cropStartMs, long cropDurationMs);

        void onCropChangeEnd();

    }

    public interface CropTimeUpdateListener {

        void onCropTimeUpdated(long cropStartMs, long cropDurationMs);

    }

    /**
     * Receives the crop start each time PlaybackTimerTask loops playback.
     */
    public interface LoopStartListener {

        void onLoopPosition(long pos);

    }

    public interface SeekCompleteListener {

        void onSeekCompleted();

    }

    /**
     * Called from onPrepared with the player's video size, only when both values are non-zero.
     */
    public interface VideoSizeListener {

        void onVideoSizeChanged(int width, int height);
    }
}
