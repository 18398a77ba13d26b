/*
 * A video item view built on KwBaseVideoPlayer that turns button clicks into play-state changes
 * and shows the controls that fit each state. onPlayClicked and startPlay choose an action from
 * playState. startPlayback releases the app's playing song, has VideoPlayerManager stop the other
 * players and register this one, then loads the item's URL on the task executor; checkAndPlay
 * tries to resume the shared KwMediaManager first. setPlayStateToUI changes the state and sets
 * four control groups through setAllControlsVisible, which inflates the error and end layouts from
 * their ViewStubs the first time they are needed. The item's own video size goes to any
 * KwResizeTextureView in the surface container, both when it is set and after each
 * preparePlayback.
 */
package cn.zenrevik.video;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zenrevik.common.executor.AppExecutors;
import cn.zenrevik.common.ui.GlideImageLoader;
import cn.zenrevik.player.bean.BaseBean;
import cn.zenrevik.player.modulemgr.ModuleManager;
import cn.zenrevik.service.PlayProxy;

import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.NetworkUtils;
import com.blankj.utilcode.util.ToastUtils;

public class KwVideoPlayer extends KwBaseVideoPlayer implements View.OnClickListener{

    protected ImageView startButton;

    protected ViewGroup surfaceContainer;
    protected ViewGroup errorLayout;
    protected ViewGroup autoEndLayout;
    protected View errorRepeatButton;
    protected TextView errorText;
    protected View shareButton;
    protected View restartButton;

    protected ImageView thumbImageView;
    protected View loadingPanel;

    protected ViewStub autoEndLayoutStub;
    protected ViewStub errorLayoutStub;

    /**
     * Set to true only by pauseVideo(true), reached through onPlayClicked or pausePlay(true), and
     * cleared by onPlayClicked and startPlay.
     */
    private boolean userPaused = false;
    private boolean reloadRequested = false;

    /**
     * Given by setUp. VideoPlayerManager treats 3 as tiny and 2 as full screen, and files any
     * other value, including this default 1, as the list player.
     */
    protected int screenType = 1;

    /** The item's own video size (setVideoSize), given to the texture view before the player reports it. */
    private int itemVideoWidth;
    /**
     * Both stay 0 until setVideoSize, and applyVideoSize ignores any size that is not positive.
     */
    private int itemVideoHeight;

    public KwVideoPlayer(@NonNull Context context) {
        super(context);
    }

    public KwVideoPlayer(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public KwVideoPlayer(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.video_layout;
    }

    @Override
    public BaseBean getPlayItem() {
        return currentItem;
    }


    @Override
    protected void initView(Context context) {
        super.initView(context);
        // In the layout editor, setup stops after super, so no views are looked up and no
        // listeners are set.
        if (isInEditMode()) {
            return;
        }
        // normalTopMargin is inherited; 172 dp are converted to pixels for this device.
        normalTopMargin = ConvertUtils.dp2px(172);

        startButton = findViewById(R.id.start);
        surfaceContainer = findViewById(R.id.surface_container);
        // The stubs stay uninflated until setAllControlsVisible first needs the error or end
        // layout.
        autoEndLayoutStub = findViewById(R.id.autoendlayout_stub);
        errorLayoutStub = findViewById(R.id.errlayout_stub);
        thumbImageView = findViewById(R.id.thumb);
        // Lays a translucent black tint over the cover image.
        thumbImageView.setColorFilter(Color.argb(0x33, 0, 0, 0));
        loadingPanel = findViewById(R.id.loading_panel);
        startButton.setOnClickListener(this);
        thumbImageView.setOnClickListener(this);
    }

    @Override
    public int getScreenType() {
        return screenType;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.start) {
            // Each button sends its own event code first, and all three then go through the same
            // onPlayClicked.
            notifyEventListener(2);
            onPlayClicked();
        } else if (id == R.id.err_repeat) {
            notifyEventListener(4);
            onPlayClicked();
        } else if (id == R.id.restart) {
            notifyEventListener(3);
            onPlayClicked();
        }
    }

    /**
     * Toggles by state: idle or error starts afresh, playing or prepared pauses as a user pause,
     * paused resumes, and completed restarts from the beginning. A state that matches none of
     * these checks leaves the click with no effect.
     */
    public void onPlayClicked() {
        userPaused = false;
        // 0: idle, 7: error
        if (playState == 0 || playState == 7) {
            startPlayback();
            return;
        }
        if (isPlayingOrPrepared()) {
            reloadRequested = false;
            pauseVideo(true);
            return;
        }
        // 5: paused
        if (playState == 5) {
            checkAndPlay();
            return;
        }

        // 6: completed
        if (playState == 6) {
            // -1 drops the saved position so the replay starts at 0. loadAndPlay runs right here,
            // without startPlayback's song release, network check or registration.
            pendingSeekTime = -1;
            loadAndPlay();
            return;
        }

    }

    private void pauseMediaPlayer() {
        // Only a song in PLAYING status is released, and VideoPlayerManager.setEnabled(true) is
        // called first.
        PlayProxy.Status playStatus = ModuleManager.getPlayControl().getStatus();
        if (playStatus == PlayProxy.Status.PLAYING) {
            VideoPlayerManager.setEnabled(true);
            ModuleManager.getPlayControl().release();
        }
    }

    public void startPlayback() {
        // The order matters: the song is released, other players are stopped and this one is
        // registered before the network check. With no connection a toast is shown and nothing
        // loads, but those steps have already happened.
        pauseMediaPlayer();
        VideoPlayerManager.completeOthers(this);
        VideoPlayerManager.setCurrentPlayer(this);
        clickStartPlayTime = System.currentTimeMillis();
        if (!NetworkUtils.isConnected()) {
            ToastUtils.showShort("当前网络不可用");
            return;
        }
        // Loading runs on AppExecutors.taskExecutor, so this method returns before state 1 is set.
        AppExecutors.taskExecutor.execute(() -> loadAndPlay());
    }

    public void checkAndPlay() {
        pauseMediaPlayer();
        AppExecutors.taskExecutor.execute(() -> {
            // If the shared media resumes, the state becomes 2. If not, the full startPlayback
            // runs again, including its network check and registration.
            if (KwMediaManager.getInstance().resume()) {
                setPlayStateToUI(2);
            } else {
                startPlayback();
            }
        });
    }

    public void pauseVideo(boolean force) {
        // Does nothing unless playing or prepared. Otherwise it pauses the shared media, moves to
        // state 5 and keeps lastPlayPosition as pendingSeekTime, so the next load starts from
        // there.
        if (isPlayingOrPrepared()) {
            userPaused = force;
            KwMediaManager.getInstance().pause();
            setPlayStateToUI(5);
            onPlayStopped();
            pendingSeekTime = lastPlayPosition;
        }
    }

    private void loadAndPlay() {
        // With no item, only event 31 is sent and the state is left unchanged.
        if (currentItem != null) {
            setPlayStateToUI(1);
            // The URL comes from the item's getAudio and is stored in url, which getCurrentUrl
            // returns.
            url = currentItem.getAudio();
            preparePlayback();
        } else {
            notifyEventListener(31);
        }
    }

    @Override
    protected ViewGroup getTextureViewParent() {
        return surfaceContainer;
    }

    @Override
    public String getCurrentUrl() {
        return url;
    }

    @Override
    public void setPlayItem(BaseBean item) {
        currentItem = item;
    }

    @Override
    public void setPlayStateToUI(int newState) {
        // A repeated state returns early, so neither the controls nor the event-1 notification run
        // again.
        if (playState == newState) {
            return;
        }

        playState = newState;
        switch (playState) {
            case 0:
            case 9:
                // Idle (0) and 9 make the thumbnail clickable again, while states 8, 6 and 10
                // detach its listener.
                thumbImageView.setOnClickListener(this);
                showNormalControls();
                break;

            case 5:
                // Paused gives up audio focus, and state 2, the only state isPlaying counts as
                // playing, takes it.
                releaseAudioFocus();
                showPreparingControls();
                break;

            case 3:
                showBufferingControls();
                break;

            case 2:
                acquireAudioFocus();
                showPlayingControls(false);
                break;
            case 7: {
                showErrorControls();
                // The toast text depends on connectivity at the moment the error is shown.
                if (NetworkUtils.isConnected()) {
                    ToastUtils.showShort("视频出错，请稍候重试");
                } else {
                    ToastUtils.showShort("网络不可用，请稍候重试");
                }
            }
            break;
            case 8:
                thumbImageView.setOnClickListener(null);
                showIdleErrorControls();
                break;
            case 6: {
                thumbImageView.setOnClickListener(null);
                showCompletedControls();
            }
            break;

            case 1: {
                // State 1 is the one loadAndPlay sets before preparePlayback.
                showLoadingControls();
            }
            break;

            case 10:
                thumbImageView.setOnClickListener(null);
                showNoCopyrightControls();
        }
        // Every real state change ends by notifying event 1, after the controls have been updated.
        notifyEventListener(1);

    }

    @Override
    public void setUp(BaseBean dataSource, int screenType) {
        if (dataSource == null) {
            // A null item fails before any field is changed.
            throw new NullPointerException("KwVideoPlayer.currentItem is null");
        }

        this.screenType = screenType;
        this.currentItem = dataSource;
        this.isAttached = false;
        this.pendingSeekTime = -1;//不保存进度，从头开始播放
        // Order: the cover is loaded and the controls reset, leaving only the thumbnail visible,
        // before the state moves to idle.
        loadThumbnail();
        resetControls();
        validateItem(dataSource);
        setPlayStateToUI(0);
        // A tiny-screen player (3) takes audio focus as soon as it is set up.
        if (screenType == 3) {
            acquireAudioFocus();

        }

    }

    @Override
    public ImageView getThumbImageView() {
        return thumbImageView;
    }

    @Override
    public void setThumbImageRes(int res) {
        if (thumbImageView != null) {
            thumbImageView.setImageResource(res);
        }
    }

    public void loadThumbnail() {
        if (currentItem != null) {
            // Shows the item's cover with the video_full_screen_bg placeholder; with no item,
            // nothing is loaded.
            GlideImageLoader.showImageWithPlaceholder(
                    getThumbImageView(), currentItem.getCoverImage(), R.drawable.video_full_screen_bg);
        }
    }

    private void validateItem(BaseBean bean) {
        if (bean == null) return;
        if (screenType == 3) return;
    }

    private void resetControls() {
        setAllControlsVisible(INVISIBLE, INVISIBLE, VISIBLE, INVISIBLE);
    }

    public void showNormalControls() {
        setAllControlsVisible(VISIBLE, INVISIBLE, VISIBLE, INVISIBLE);
        updateStartButton();
    }

    public void showLoadingControls() {
        setAllControlsVisible(INVISIBLE, VISIBLE, VISIBLE, INVISIBLE);
    }

    public void showPlayingControls(boolean fromBuffering) {
        // The start button is visible only when coming from buffering, and setPlayStateToUI always
        // passes false.
        setAllControlsVisible(fromBuffering ? VISIBLE : INVISIBLE, INVISIBLE, INVISIBLE, INVISIBLE);
        updateStartButton();
    }

    public void showPreparingControls() {
        setAllControlsVisible(VISIBLE, INVISIBLE, INVISIBLE, INVISIBLE);
        updateStartButton();
    }

    public void showBufferingControls() {

        setAllControlsVisible(INVISIBLE, VISIBLE, INVISIBLE, INVISIBLE);
    }

    public void showCompletedControls() {
        // When setPlayStateToUI calls this, playState is already 6, so this guard only matters for
        // direct calls made while in the error state.
        if (playState == 7) {
            return;
        }
        setAllControlsVisible(INVISIBLE, INVISIBLE, VISIBLE, INVISIBLE);
        updateStartButton();
    }

    private void showNoCopyrightControls() {
        setAllControlsVisible(INVISIBLE, INVISIBLE, VISIBLE, VISIBLE);
        updateStartButton();
    }

    public void showErrorControls() {
        // Sets playState to 7 itself, so a direct call skips setPlayStateToUI's early return and
        // its event notification.
        playState = 7;
        setAllControlsVisible(INVISIBLE, INVISIBLE, VISIBLE, VISIBLE);
        updateStartButton();
    }

    private void showIdleErrorControls() {
        if (playState == 7) {
            return;
        }
        setAllControlsVisible(INVISIBLE, INVISIBLE, VISIBLE, INVISIBLE);
        updateStartButton();
    }

    /**
     * The arguments are visibility values for the start button, loading panel, thumbnail and error
     * layout, in that order. A thumbnail value other than VISIBLE becomes GONE, not INVISIBLE.
     */
    public void setAllControlsVisible(int startButton, int loadingProgress,
                                      int thumbImg, int errorTv) {
        setViewVisibility(this.startButton, startButton);
        setViewVisibility(loadingPanel, loadingProgress);
        if (thumbImg == VISIBLE) {
            setViewVisibility(thumbImageView, thumbImg);
        } else {
            setViewVisibility(thumbImageView, GONE);
        }

        if (errorTv == VISIBLE) {
            String s;
            // 10: no copyright
            if (playState == 10) {
                s = getContext().getResources().getString(R.string.video_no_copyright_to_play);
            } else {
                s = getContext().getResources().getString(R.string.feed_video_item_errhint);
            }
            if (errorText == null) {
                initErrorLayout();
                setViewVisibility(errorLayout, VISIBLE);
            }
            errorText.setText(s);
            setViewVisibility(errorRepeatButton, playState == 10 ? GONE : VISIBLE);
        }
        // An inflated error layout takes the given visibility. An uninflated one is inflated only
        // when it must be shown, so hidden errors never touch the stub.
        if (errorLayout != null) {
            setViewVisibility(errorLayout, errorTv);
        } else {
            if (errorTv == VISIBLE) {
                initErrorLayout();
                setViewVisibility(errorLayout, VISIBLE);
            }
        }


        // the end layout is only shown once playback has completed
        int v = GONE;
        if (playState == 6) {
            v = VISIBLE;
        }

        // The end layout is likewise inflated on its first VISIBLE request and otherwise only has
        // its visibility set.
        if (autoEndLayout != null) {
            setViewVisibility(autoEndLayout, v);
        } else {
            if (v == VISIBLE) {
                initEndLayout();
                setViewVisibility(autoEndLayout, VISIBLE);
            }
        }

    }

    private void initErrorLayout() {
        // A ViewStub inflates only once. Callers reach this only while errorText or errorLayout is
        // still null, and errorText is set here, which keeps it to one call.
        errorLayout = (ViewGroup) errorLayoutStub.inflate();
        // Starts INVISIBLE and leaves the real visibility to the caller.
        errorLayout.setVisibility(INVISIBLE);
        errorText = errorLayout.findViewById(R.id.err_content_tv);
        errorRepeatButton = errorLayout.findViewById(R.id.err_repeat);
        errorRepeatButton.setOnClickListener(this);
    }


    private void initEndLayout() {
        autoEndLayout = (ViewGroup) autoEndLayoutStub.inflate();
        autoEndLayout.setVisibility(INVISIBLE);
        restartButton = autoEndLayout.findViewById(R.id.restart);
        shareButton = autoEndLayout.findViewById(R.id.sharebtn);
        restartButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
    }

    public void updateStartButton() {
        // Pause icon in state 2, replay icon in error state 7, and the play icon in every other
        // state.
        if (playState == 2) {
            startButton.setImageResource(R.drawable.video_pause);
        } else if (playState == 7) {
            startButton.setImageResource(R.drawable.video_replay_sel);
        } else {
            startButton.setImageResource(R.drawable.item_play_music_state_play);
        }
    }

    private void setViewVisibility(View view, int visibility) {
        if (view != null) {
            view.setVisibility(visibility);
        }
    }

    /**
     * An empty hook that pauseVideo calls after moving to state 5.
     */
    public void onPlayStopped() {
    }

    /**
     * Starts or resumes play: a paused player resumes, a playing or preparing one is left alone,
     * and any other state (idle, completed, stopped, error) starts the item again.
     */
    public void startPlay() {
        userPaused = false;
        // A paused player resumes through checkAndPlay, a playing or prepared one is left alone,
        // and any other state starts over.
        if (playState == 5) {
            checkAndPlay();
        } else if (!isPlayingOrPrepared()) {
            startPlayback();
        }
    }

    /**
     * Pauses; force marks the pause as made by the user.
     */
    public void pausePlay(boolean force) {
        pauseVideo(force);
    }

    /**
     * Stops the media if this is the player it is playing for, and takes this player through
     * stopPlayback (position recorded, state 9, then 0). An idle player is left as it is.
     */
    public void stopPlay() {
        // An idle player is already stopped, so nothing happens.
        if (playState == 0) {
            return;
        }
        // Only the active player stops the shared media, so stopping a hidden player leaves
        // another player's playback running.
        if (VideoPlayerManager.getActivePlayer() == this) {
            KwMediaManager.getInstance().stopPlayback();
        }
        stopPlayback();
    }

    /**
     * Stops play and, when this was the active player, takes the shared texture view out of it.
     */
    public void release() {
        // Whether this player is active is checked before stopPlay, and the texture view is
        // released only in that case.
        boolean active = VideoPlayerManager.getActivePlayer() == this;
        stopPlay();
        if (active) {
            KwMediaManager.getInstance().releaseTextureView();
        }
    }

    public boolean isPlaying() {
        // Only state 2 counts, so a player that is loading, buffering or paused reports false.
        return playState == 2;
    }

    /**
     * The item's own size, so the surface takes the video's ratio as soon as it is attached.
     */
    public void setVideoSize(int width, int height) {
        itemVideoWidth = width;
        itemVideoHeight = height;
        // Applied at once in case a texture view is already attached, and again after
        // preparePlayback.
        applyVideoSize();
    }

    @Override
    protected void preparePlayback() {
        super.preparePlayback();
        // Re-applied after super.preparePlayback so the texture view present after preparation
        // gets the item's size.
        applyVideoSize();
    }

    private void applyVideoSize() {
        // Nothing happens before the container exists or for a size that is not positive;
        // setVideoSize(1920, 0), for example, is ignored.
        if (surfaceContainer == null || itemVideoWidth <= 0 || itemVideoHeight <= 0) {
            return;
        }
        for (int i = 0; i < surfaceContainer.getChildCount(); i++) {
            View child = surfaceContainer.getChildAt(i);
            // Every KwResizeTextureView child in the container gets the size, each as its own
            // Point.
            if (child instanceof KwResizeTextureView) {
                ((KwResizeTextureView) child).setVideoSize(new Point(itemVideoWidth, itemVideoHeight));
            }
        }
    }
}
