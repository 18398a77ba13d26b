/*
 * Edits a chosen video clip before publishing. It plays the clip in a VideoView next to a separate
 * music track and lets the user switch the VideoFrameRankbar between its crop, cover and volume
 * panels. The publish button asks the rank bar to crop and compose the result. Arguments arrive in
 * a Bundle that onCreate reads, while newInstance sets the VideoInfo directly on the instance.
 * Playback state is shared through showPlayFlag, needResume and seekPosition: pausePlayback and
 * stopPlayer record it, and toggleBackNavigation later uses it up to restart both players.
 */
package cn.zenrevik.boom.ui.make;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.jzvd.JZMediaManager;
import cn.zenrevik.boom.R;
import cn.zenrevik.boom.stat.BehaviorLogger;
import cn.zenrevik.boom.ui.make.model.VideoInfo;
import cn.zenrevik.boom.ui.make.player.MakePlayerManager;
import cn.zenrevik.boom.ui.make.utils.MediaLoader;
import cn.zenrevik.boom.ui.widget.VideoFrameRankbar;
import cn.zenrevik.common.base.BaseFragment;
import cn.zenrevik.player.modulemgr.ModuleManager;

import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.blankj.utilcode.util.ToastUtils;

import me.yokeyword.fragmentation.ISupportFragment;

public class ClipsVideoEditFragment extends BaseFragment {

    @BindView(R.id.video_player)
    VideoView mVideoPlayer;
    @BindView(R.id.image_cover)
    ImageView mVideoCoverImage;
    @BindView(R.id.iv_play_flag)
    ImageView mVideoPlayFlag;
    @BindView(R.id.tv_des)
    TextView mDesText;
    @BindView(R.id.fl_error_panel)
    View mErrorLayout;

    @BindView(R.id.ll_tab1)
    View mTab1;
    @BindView(R.id.ll_tab2)
    View mTab2;
    @BindView(R.id.ll_tab3)
    View mTab3;
    @BindView(R.id.v_l)
    View mDesTopLine;
    @BindView(R.id.fl_text_panel)
    View mDesPanelV;

    @BindView(R.id.btn_pub)
    TextView tvPubBtn;
    @BindView(R.id.video_frame_rankbar)
    VideoFrameRankbar mVideoFrameRankBar;

    private String audioPath;//音频
    /**
     * Passed through unchanged to ClipsPublicFragment as the start time.
     */
    private int startTime;
    private String publishSource;
    /**
     * Truncated to int for the rank bar's setUp and multiplied by 1000 when handed to
     * ClipsPublicFragment.
     */
    private float duration;
    private long musicId;


    private VideoInfo videoInfo;
    /**
     * Sizes the cover image to fit a square whose sides are both the screen width, and gives the
     * rank bar the same size. setupPlayer calls it at once when VideoInfo has dimensions;
     * otherwise it hands it to the rank bar to report the size later.
     */
    private VideoFrameRankbar.VideoSizeListener videoSizeListener = new VideoFrameRankbar.VideoSizeListener() {
        @Override
        public void onVideoSizeChanged(int width, int height) {
            // A zero dimension cannot be scaled, and a null cover view means the views are not
            // bound, so nothing is resized.
            if (width == 0 || height == 0 || mVideoCoverImage == null) {
                return;
            }
            ViewGroup.LayoutParams layoutParams = mVideoCoverImage.getLayoutParams();
            int[] size = MediaLoader.calculateScaledSize(width, height, ScreenUtils.getScreenWidth(), ScreenUtils.getScreenWidth(), false);
            layoutParams.width = size[0];
            layoutParams.height = size[1];

            mVideoCoverImage.setLayoutParams(layoutParams);

            if (mVideoFrameRankBar != null) {
                mVideoFrameRankBar.setBigCoverSize(size[0], size[1]);
            }
        }
    };
    private View.OnClickListener clickListener = view -> {
        switch (view.getId()) {
            case R.id.ll_tab1:
                showCoverTab();
                break;
            case R.id.ll_tab2:
                showFrameTab();
                break;
            case R.id.ll_tab3:
                showMusicTab();
                break;
            case R.id.btn_pub:
                startCompose();
                break;
            case R.id.iv_play_flag:
                // Playback is refused while the cover panel is shown. toggleBackNavigation would
                // also ignore the request then, so the toast is the only feedback.
                if (mVideoFrameRankBar.isCoverPanelShown()) {
                    ToastUtils.showShort("选择封面的时，无法播放视频");
                    return;
                }
                // Passing true clears showPlayFlag, so playback restarts even if an earlier pause
                // asked to keep the flag showing.
                toggleBackNavigation(true);
                break;
        }
    };
    /**
     * Displays the frame the rank bar picks as cover. A null or recycled bitmap clears the image
     * instead of drawing it.
     */
    private VideoFrameRankbar.CoverFrameListener coverFrameListener = new VideoFrameRankbar.CoverFrameListener() {
        @Override
        public void onCoverFrameReady(Bitmap bitmap) {
            if (mVideoCoverImage == null) {
                return;
            }
            if (bitmap == null || bitmap.isRecycled()) {
                mVideoCoverImage.setImageBitmap(null);
                return;
            }
            mVideoCoverImage.setImageBitmap(bitmap);
        }

        @Override
        public void onCoverFrameLoaded(long position, Bitmap bitmap) {
            if (bitmap == null || bitmap.isRecycled()) {
                mVideoCoverImage.setImageBitmap(null);
                return;
            }
            mVideoCoverImage.setImageBitmap(bitmap);
        }
    };
    private VideoFrameRankbar.CropListener cropVideoListener = new VideoFrameRankbar.CropListener() {

        @Override
        public void onCropStart() {
            showLoadingDialog("开始合成");
        }

        @Override
        public void onCropProgress(int progress) {
            // Reuses the loading dialog to show the percentage, e.g. 42 shows "开始合成 42%".
            showLoadingDialog("开始合成 " + progress + "%");
        }

        @Override
        public void onCropSuccess(String videoCropedPath, String audioPath, float duration) {
            // Clears the composing lock first, so later toggleBackNavigation calls are no longer
            // ignored, then re-enables the publish button.
            isComposing = false;
            hideLoadingDialog();
            setViewEnabledState(tvPubBtn, true);
            // stopPlayer saves the current position and sets needResume. When playback restarts,
            // toggleBackNavigation calls resume and seeks back to this point.
            seekPosition = stopPlayer();
            mVideoPlayer.setVisibility(View.GONE);

            BehaviorLogger.sendOpt("MAKE_COMPOSE", "" + musicId, "videoCompose");
            // Duration is multiplied by 1000, e.g. 15.0 becomes 15000.0. Width and height come
            // from the VideoInfo, not from the cropped file.
            startFragment(ClipsPublicFragment
                    .newInstance(audioPath, videoCropedPath,
                            videoInfo.getWidth(),
                            videoInfo.getHeight(),
                            startTime, duration * 1000
                            , musicId, 3, publishSource));
            onPause();
        }

        @Override
        public void onCropError(int code, String message) {
            // On failure the lock and the button are restored and both players restart, unless the
            // cover panel is shown.
            isComposing = false;
            hideLoadingDialog();
            setViewEnabledState(tvPubBtn, true);
            ToastUtils.showShort("合成失败：" + message);
            toggleBackNavigation(false);
        }
    };
    private boolean isInitialized = false;
    private boolean isPrepared = false;
    /**
     * While true, toggleBackNavigation does nothing. startCompose sets it, and either crop outcome
     * clears it.
     */
    private boolean isComposing = false;

    /**
     * 合成
     */
    private void startCompose() {
        // The flag is raised before pausing so nothing restarts playback mid-crop. The button is
        // dimmed and disabled so a second tap cannot start another crop.
        isComposing = true;
        pausePlayback(false, false);
        setViewEnabledState(tvPubBtn, false);
        mVideoFrameRankBar.startCropIfIdle();
    }

    /**
     * Disabled views drop to 0.6 alpha and enabled ones return to full alpha; a null view is
     * ignored.
     */
    private void setViewEnabledState(View v, boolean enabled) {
        if (v == null) {
            return;
        }

        v.setAlpha(enabled ? 1f : 0.6f);
        v.setEnabled(enabled);

    }

    /**
     * @param videoInfo    视频信息
     * @param audioPath    音频路径
     * @param startTime    开始时间
     * @param duration     合成时长
     * @param musicId      音乐Id
     * @param publishSouce 发布来源(包括路径)
     */
    public static ISupportFragment newInstance(VideoInfo videoInfo, String audioPath, int startTime, float duration, long musicId, String publishSouce) {
        // VideoInfo travels as a plain field rather than in the Bundle, so only this instance sees
        // it. setupPlayer skips all video setup when it is null.
        Bundle args = new Bundle();
        args.putString("audio", audioPath);
        args.putString("psrc", publishSouce);
        args.putInt("start", startTime);
        args.putLong("musicid", musicId);
        args.putFloat("duration", duration);

        ClipsVideoEditFragment fragment = new ClipsVideoEditFragment();
        fragment.setVideoInfo(videoInfo);
        fragment.setArguments(args);
        return fragment;
    }

    private void setVideoInfo(VideoInfo videoInfo) {
        this.videoInfo = videoInfo;
    }

    private void readArguments(Bundle bundle) {
        // Without a bundle every field keeps its default (null or 0).
        if (bundle != null) {
            audioPath = bundle.getString("audio");
            startTime = bundle.getInt("start");

            publishSource = bundle.getString("psrc");
            // The publish source always ends with the fixed suffix: empty input yields the suffix
            // alone, and "A->" becomes "A->发布预览->".
            if (TextUtils.isEmpty(publishSource)) {
                publishSource = "发布预览->";
            } else {
                publishSource = publishSource + "发布预览->";
            }
            musicId = bundle.getLong("musicid");
            duration = bundle.getFloat("duration");
        }
    }


    @Override
    public void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);
        readArguments(getArguments());

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle bundle) {
        // Inflated without a parent; the binding is kept in unbinder so its unbind can later null
        // the view fields.
        View v = inflater.inflate(R.layout.fragment_clips_video_edit, null);
        unbinder = ButterKnife.bind(this, v);
        return v;
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle bundle) {
        super.onViewCreated(view, bundle);

        setupToolbar(R.id.toolbar, "", true);
        mTab2.setVisibility(View.GONE);
        // bindListeners runs before setupPlayer, so its showCoverTab call already tries to start
        // playback before the rank bar has been set up.
        bindListeners();

        setupPlayer();
    }
    private void setupPlayer() {
        // The module player and the JZ player are paused before the music track starts at position
        // 0, so only this editor's audio plays.
        if(!TextUtils.isEmpty(audioPath)) {
            ModuleManager.getPlayControl().pause();
            JZMediaManager.instance().jzMediaInterface.pause();
            MakePlayerManager.getInstance().play(audioPath, 0);
        }
        if (videoInfo != null) {
            int videoWidth = videoInfo.getWidth();
            int videoHeight = videoInfo.getHeight();
            VideoFrameRankbar.VideoSizeListener listener = null;
            // With unknown dimensions the size listener goes to the rank bar to report them later.
            // Known ones size the cover now, and null is passed instead.
            if (videoHeight == 0 || videoWidth == 0) {
                listener = videoSizeListener;
            } else {
                videoSizeListener.onVideoSizeChanged(videoWidth, videoHeight);
            }
            mVideoPlayer.setKeepScreenOn(true);
            mVideoFrameRankBar.setUp(mVideoPlayer, videoInfo, audioPath,
                    2000, ScreenUtils.getScreenWidth() - SizeUtils.dp2px(30),  11, (int) duration, listener);
            mVideoFrameRankBar.setTimeTextsVisible(true, true, false);
            // The video starts at volume 0, leaving sound to the separate music track.
            mVideoFrameRankBar.setVideoInitVolume(0);
            // Changing the crop range, or looping back to the crop start, rewinds the music to 0
            // so the audio restarts with the clip.
            mVideoFrameRankBar.setOnCropTimeUpdateListener((startMs, endMs) -> MakePlayerManager.getInstance().seekTo(0));

            mVideoFrameRankBar.setOnLoopToVideoCropStartTimeListener((startTimeMs) -> MakePlayerManager.getInstance().seekTo(0));


            mTab2.setVisibility(View.GONE);
            mVideoPlayer.setOnTouchListener(null);
            mDesText.setText("滑动图片进行选择");
        }
    }

    private void bindListeners() {

        tvPubBtn.setOnClickListener(clickListener);
        mVideoPlayFlag.setOnClickListener(clickListener);//播放/暂停

        mTab1.setOnClickListener(clickListener);
        mTab2.setOnClickListener(clickListener);
        mTab3.setOnClickListener(clickListener);
        mVideoFrameRankBar.setOnCoverFrameClickListener(coverFrameListener);
        mVideoFrameRankBar.setOnCropVideoListener(cropVideoListener);

        // Opens on the cover tab, which shows the crop panel and starts playback.
        showCoverTab();
    }
    @Override
    public void goBack() {
        // Restarts playback unless composing or on the cover panel, then leaves through the base
        // class.
        toggleBackNavigation(false);
        super.goBack();
    }
    @Override
    public void onPageHidden() {
        // Pauses both players and hides the play flag when the page goes out of view.
        pausePlayback(false, false);
        super.onPageHidden();
    }


    /**
     * showPlayFlag true means stay paused with the flag visible. needResume true means the
     * VideoView was stopped and must be resumed before it can start.
     */
    private boolean showPlayFlag = false;
    private boolean needResume = false;

    /**
     * Restarts video and music, using up the saved state. While composing or on the cover panel it
     * returns early, so everything stays paused.
     */
    private void toggleBackNavigation(boolean clickPlayFlag) {
        if (isComposing) {
            return;
        }
        if (mVideoFrameRankBar.isCoverPanelShown()) {
            return;
        }
        if (clickPlayFlag) {
            showPlayFlag = false;
        }

        // If showPlayFlag is still true, the flag stays visible and nothing restarts.
        updatePlayFlag(showPlayFlag);
        if (showPlayFlag) {
            return;
        }
        if (mVideoPlayer != null) {
            if (mVideoPlayer.getVisibility() != View.VISIBLE) {
                mVideoPlayer.setVisibility(View.VISIBLE);
            }
            // After stopPlayback the VideoView needs resume() before seeking. The saved position
            // is then applied once and reset to -1, e.g. a stop at 5300 seeks to 5300, and the
            // next restart does not seek.
            if (needResume) {
                needResume = false;

                mVideoPlayer.resume();
                if (seekPosition != -1) {
                    try {
                        mVideoFrameRankBar.seekVideoTo(seekPosition);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    seekPosition = -1;
                }

                mVideoPlayer.start();
                mVideoFrameRankBar.markResumed();
            } else if (!mVideoPlayer.isPlaying()) {
                if (seekPosition != -1) {
                    try {
                        mVideoFrameRankBar.seekVideoTo(seekPosition);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    seekPosition = -1;
                }

                mVideoPlayer.start();
                mVideoFrameRankBar.markResumed();
            }
        }
        // Music restarts on its own, even when mVideoPlayer is null.
        if (!MakePlayerManager.getInstance().isPlaying()) {
            MakePlayerManager.getInstance().resume();
        }
    }

    private boolean isDestroyed = false;

    /**
     * The needResume parameter sets showPlayFlag, not the needResume field, and enablePause sets
     * the play flag's visibility. Returns the video position before pausing, or -1 without a
     * player. Every call in this class passes false for both.
     */
    private int pausePlayback(boolean enablePause, boolean needResume) {
        this.showPlayFlag = needResume;
        int position = -1;
        if (mVideoPlayer != null) {
            position = mVideoPlayer.getCurrentPosition();
            mVideoPlayer.pause();
            mVideoFrameRankBar.markPaused();
        }

        MakePlayerManager.getInstance().pause();

        updatePlayFlag(enablePause);
        return position;
    }

    /**
     * Video position in milliseconds to seek to on the next restart; -1 means none.
     */
    private int seekPosition = -1;

    /**
     * Unlike pausePlayback, this stops the video and leaves the music alone. Setting needResume
     * makes the next restart call resume first.
     */
    private int stopPlayer() {
        int position = -1;
        if (mVideoPlayer != null) {
            position = mVideoPlayer.getCurrentPosition();
            mVideoPlayer.stopPlayback();
            mVideoFrameRankBar.markPaused();
        }
        needResume = true;


        return position;
    }

    /**
     * Highlights the first tab and its indicator, shows the description panel, opens the rank
     * bar's crop panel and restarts playback.
     */
    private void showCoverTab() {
        mTab1.setAlpha(1f);
        mTab1.findViewById(R.id.tab_v1).setVisibility(View.VISIBLE);

        mTab2.setAlpha(0.6f);
        mTab2.findViewById(R.id.tab_v2).setVisibility(View.INVISIBLE);

        mTab3.setAlpha(0.6f);
        mTab3.findViewById(R.id.tab_v3).setVisibility(View.INVISIBLE);

        mDesTopLine.setVisibility(View.VISIBLE);
        mDesPanelV.setVisibility(View.VISIBLE);
        mVideoFrameRankBar.showCropPanel();
        toggleBackNavigation(false);
    }

    /**
     * Opens the cover panel without restarting playback. While that panel is shown,
     * toggleBackNavigation ignores calls, so playback stays as it was.
     */
    private void showFrameTab() {
        mTab1.setAlpha(0.6f);
        mTab1.findViewById(R.id.tab_v1).setVisibility(View.INVISIBLE);

        mTab2.setAlpha(1f);
        mTab2.findViewById(R.id.tab_v2).setVisibility(View.VISIBLE);

        mTab3.setAlpha(0.6f);
        mTab3.findViewById(R.id.tab_v3).setVisibility(View.INVISIBLE);

        mDesTopLine.setVisibility(View.INVISIBLE);
        mDesPanelV.setVisibility(View.INVISIBLE);
        mVideoFrameRankBar.showCoverPanel();
    }

    /**
     * Highlights the third tab, hides the description text panel, opens the volume panel and
     * restarts playback.
     */
    private void showMusicTab() {
        mTab1.setAlpha(0.6f);
        mTab1.findViewById(R.id.tab_v1).setVisibility(View.INVISIBLE);

        mTab2.setAlpha(0.6f);
        mTab2.findViewById(R.id.tab_v2).setVisibility(View.INVISIBLE);

        mTab3.setAlpha(1f);
        mTab3.findViewById(R.id.tab_v3).setVisibility(View.VISIBLE);

        mDesTopLine.setVisibility(View.VISIBLE);
        mDesPanelV.setVisibility(View.INVISIBLE);
        mVideoFrameRankBar.showVolumePanel();
        toggleBackNavigation(false);
    }

    private void updatePlayFlag(boolean needShow) {
        // A null rank bar means the views are unbound, so nothing is touched.
        if (mVideoFrameRankBar == null) {
            return;
        }
        // On the cover panel the flag is set visible here, but the needShow branch below always
        // decides its final state, e.g. cover panel with needShow false ends invisible.
        if (mVideoFrameRankBar.isCoverPanelShown()) {
            mVideoPlayFlag.setVisibility(View.VISIBLE);
            if (mVideoCoverImage != null) {
                mVideoCoverImage.setVisibility(View.VISIBLE);
            }

        } else {
            if (mVideoCoverImage != null) {
                mVideoCoverImage.setVisibility(View.INVISIBLE);
            }

        }
        if (needShow) {
            mVideoPlayFlag.setVisibility(View.VISIBLE);
        } else {
            mVideoPlayFlag.setVisibility(View.INVISIBLE);
        }
    }
}
