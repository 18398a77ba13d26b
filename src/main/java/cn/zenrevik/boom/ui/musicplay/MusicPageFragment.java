/*
 * Drives a music playback page. It binds the shown track's name, artist, times and progress to
 * views and relays button taps to the shared play control from ModuleManager. Behind the lyrics it
 * shows a looping muted background video or a blurred album image. A PlayControlObserver
 * registered with MessageCenter in onViewCreated feeds playback events back: updatePlayState keeps
 * the play icon and background video in step, while onProgress drives the seek bar and the
 * two-line lyric display. A MusicDetailPresenter created in onCreate answers favourite, video and
 * album-picture requests through the MusicPlayView callbacks. A hide timer slides the bottom
 * controls away after each period without taps, and a shake requests a new background video.
 */
package cn.zenrevik.boom.ui.musicplay;

import android.animation.ValueAnimator;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.jzvd.JZDataSource;
import cn.jzvd.JZMediaManager;
import cn.jzvd.JzvdStd;
import cn.zenrevik.cache.AudioCacheManager;
import cn.zenrevik.boom.R;
import cn.zenrevik.boom.stat.BehaviorLogger;
import cn.zenrevik.boom.util.MusicStateUtils;
import cn.zenrevik.boom.event.CollectMusicEvent;
import cn.zenrevik.boom.event.PlayListChangeEvent;
import cn.zenrevik.boom.http.bean.Base64Coder;
import cn.zenrevik.boom.http.bean.music.FavDataBean;
import cn.zenrevik.boom.http.bean.music.UrlBean;
import cn.zenrevik.boom.ui.make.ClipsLyricFragment;
import cn.zenrevik.boom.ui.musicplay.callback.MusicPlayView;
import cn.zenrevik.boom.ui.musicplay.dialog.PlayListDialog;
import cn.zenrevik.boom.ui.musicplay.presenter.MusicDetailPresenter;
import cn.zenrevik.boom.ui.widget.SimpleLyricView;
import cn.zenrevik.common.app.App;
import cn.zenrevik.common.base.BaseFragment;
import cn.zenrevik.common.ui.GlideImageLoader;
import cn.zenrevik.common.view.CustomToolbar;
import cn.zenrevik.player.bean.Music;
import cn.zenrevik.player.bean.MusicList;
import cn.zenrevik.player.bean.PhraseBean;
import cn.zenrevik.player.callback.impl.PlayControlObserver;
import cn.zenrevik.player.lyrics.Lyrics;
import cn.zenrevik.player.lyrics.LyricsDefine;
import cn.zenrevik.player.messagemgr.MessageCenter;
import cn.zenrevik.player.messagemgr.MessageItem;
import cn.zenrevik.player.messagemgr.MsgID;
import cn.zenrevik.player.modulemgr.ModuleManager;
import cn.zenrevik.player.modulemgr.temporary.RecentPlayListHolder;
import cn.zenrevik.player.modulemgr.temporary.TemporaryPlayList;
import cn.zenrevik.player.modulemgr.temporary.TemporaryPlayListHolder;
import cn.zenrevik.player.playcontrol.ShakeDetector;
import cn.zenrevik.player.util.CountdownTimer;
import cn.zenrevik.service.PlayDelegate;
import cn.zenrevik.service.PlayProxy;
import cn.zenrevik.video.BoomVideoPlayer;
import cn.zenrevik.video.PlayerEventListener;

import com.blankj.utilcode.util.NetworkUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.rey.material.widget.CheckedImageView;
import com.tencent.mmkv.MMKV;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 音乐播放页
 */
public class MusicPageFragment extends BaseFragment implements MusicPlayView {

    @BindView(R.id.toolbar)
    CustomToolbar customToolbar;
    //顶部标题
    @BindView(R.id.tv_title)
    TextView tvTitle;
    //收藏按钮
    @BindView(R.id.item_play_music_fav)
    CheckedImageView chkBtnFav;
    //背景视频
    @BindView(R.id.video_player)
    BoomVideoPlayer mVideoPlayer;
    //背景图片
    @BindView(R.id.iv_blur)
    ImageView imgBgBlur;
    //歌词
    @BindView(R.id.item_play_music_lyric)
    SimpleLyricView lyricView;
    //底部区域容器
    @BindView(R.id.item_play_music_bottom)
    View bottomLayout;
    //歌曲名称
    @BindView(R.id.item_play_music_name)
    TextView tvName;
    //歌手
    @BindView(R.id.item_play_music_artist)
    TextView tvArtist;
    //开始时间
    @BindView(R.id.item_play_music_stime)
    TextView tvStartTime;
    //结束时间
    @BindView(R.id.item_play_music_etime)
    TextView tvEndTime;
    //进度条
    @BindView(R.id.item_play_music_seekbar)
    SeekBar progressBar;
    //分享按钮
    @BindView(R.id.item_play_music_share)
    View btnShare;
    //制作按钮
    @BindView(R.id.item_play_music_make)
    View btnMake;
    //播放模式图标
    @BindView(R.id.item_play_music_mode)
    ImageView imgMode;
    //播放按钮
    @BindView(R.id.item_play_music_play)
    ImageView imgPlayState;
    //下一首
    @BindView(R.id.item_play_music_next)
    ImageView imgPlayNext;
    //上一首
    @BindView(R.id.item_play_music_prv)
    ImageView imgPlayPrv;
    //列表按钮
    @BindView(R.id.item_play_music_list)
    ImageView imgPlayList;

    /*摇一摇引导*/
    @BindView(R.id.music_page_shake_guide_stub)
    ViewStub guideStub;
    /**
     * Inflated from guideStub only when showShakeGuide decides the guide is due; stays null
     * otherwise.
     */
    View guidePanel;

    /**
     * Snapshot of the play control's list taken in onViewCreated; playIndex, ensureCurrentPlaying
     * and the list dialog all index into or cast this same object.
     */
    private MusicList playList;
    /**
     * Built in readArguments by appending the page marker to the caller's source, then stamped
     * onto each track shown in playIndex.
     */
    private String psrc;//收听来源
    /**
     * At most one slide animation exists at a time; toggleBackNavigation cancels the previous one
     * before creating the next so two animators never write the margin together.
     */
    private ValueAnimator slideAnimator;
    /**
     * Index into playList to open at, clamped to at least 0 when read; the upper bound is checked
     * wherever it is used.
     */
    private int startPosition;
    private MusicDetailPresenter presenter;
    private CountdownTimer playTimer;
    /**
     * Background video settings, filled by showPlayUrl and cleared in onDestroyView; while null,
     * updatePlayState leaves the video player alone and releaseVideo does nothing.
     */
    private PhraseBean videoBean;
    /**
     * Set by showProgress and consumed by refreshCover: when it equals the track's mid, the static
     * blurred album image is shown once instead of asking for the background video again.
     */
    private String pendingMid;
    /**
     * Records that playback was running when the page was hidden, so onSupportVisible resumes it
     * only if it is then found paused.
     */
    private boolean resumeOnStart;

    /**
     * Formats millisecond values as minutes and seconds, e.g. 185000 ms becomes 03:05.
     */
    private SimpleDateFormat timeFormat;
    /**
     * True while the bottom controls are on screen; onProgress skips the seek bar and time labels
     * while it is false, and syncProgressBar catches them up when the controls return.
     */
    private boolean bottomVisible = true;
    /**
     * Track shown on the page, taken from playList in playIndex; it can differ from the play
     * control's current track, which isCurrentMusic checks by mid.
     */
    private Music currentMusic;
    private boolean isSeeking;
    /**
     * Runs when the hide timer finishes; passing true to toggleBackNavigation hides the controls,
     * and the check skips the call when they are already hidden.
     */
    private CountdownTimer.TimerListener timerCallback = new CountdownTimer.TimerListener() {
        @Override
        public void onTimer(CountdownTimer timer) {
            if (bottomVisible) {
                toggleBackNavigation(bottomVisible);
            }
        }
    };

    /**
     * Each shake asks the presenter for a background video for the shown track, passing true where
     * refreshCover passes false.
     */
    private ShakeDetector.ShakeListener shakeListener = new ShakeDetector.ShakeListener() {
        @Override
        public void onShake(int count) {
            Log.d("ShakeShuffleSensor", "onShake-->" + count);
            if (presenter != null && currentMusic != null) {
                presenter.loadVideoBg("" + currentMusic.getMid(), true);
            }
        }
    };

    /**
     * On a video error the player is hidden and loadLyric is requested; its showLyricPath answer
     * sets the album picture and reruns refreshCover, giving the static background.
     */
    private PlayerEventListener videoListener = new PlayerEventListener() {
        @Override
        public void onError(Exception e) {
            if (mVideoPlayer != null) {
                mVideoPlayer.setVisibility(View.GONE);
                if (presenter != null) {
                    if (currentMusic != null) {
                        presenter.loadLyric("" + currentMusic.getMid());
                    }
                }
            }
        }
    };

    /**
     * Moves the bottom panel by rewriting its bottom margin each frame, between 0 (fully shown)
     * and -85dp (pushed off the bottom), and fades the title, time labels and seek bar to match.
     */
    private ValueAnimator.AnimatorUpdateListener slideListener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            if (bottomLayout == null) {
                return;
            }
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) bottomLayout.getLayoutParams();
            int bottomMargin = (int) animation.getAnimatedValue();
            layoutParams.bottomMargin = bottomMargin;
            bottomLayout.setLayoutParams(layoutParams);

            // Opacity falls linearly with the margin: 0 gives 1, -42.5dp gives 0.5, -85dp gives 0.
            // Converting to float first keeps the division from being integer division, which
            // would only ever yield 0 or 1.
            float value = 1 - Float.valueOf(Math.abs(layoutParams.bottomMargin)) / SizeUtils.dp2px(85);

            tvTitle.setAlpha(value);
            tvStartTime.setAlpha(value);
            tvEndTime.setAlpha(value);
            progressBar.setAlpha(value);
        }
    };

    /**
     * Set on the video's thumbnail, texture container and retry layout in setupVideo, so taps on
     * the background bring the controls back.
     */
    private View.OnClickListener screenClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onScreenClick(v);
        }
    };

    private MessageItem playControlObserver = new PlayControlObserver() {
        @Override
        public void onPlay(boolean newPlay) {
            // A track started or resumed: the seek bar maximum is reset to its duration and the
            // page is re-synced to the play control's index with update false, refreshing info and
            // favourite state without another play command.
            Log.d("PlayControlObserver", "_Play-");
            if (progressBar != null) {
                Music music = ModuleManager.getPlayControl().getCurrentMusic();
                if (music != null) {
                    int duration = ModuleManager.getPlayControl().getDuration();
                    progressBar.setMax(duration);
                    updatePlayState(true);
                    playIndex(ModuleManager.getPlayControl().getCurrentIndex(), false);
                }
            }
        }

        @Override
        public void onPause() {
            Log.d("PlayControlObserver", "_Pause-");
            // Pause, continue, failure and stop events only change the icon when the page shows
            // the track the play control is handling.
            if (isCurrentMusic(currentMusic)) {
                updatePlayState(false);
            }
        }

        @Override
        public void onContinue() {
            Log.d("PlayControlObserver", "_Continue-");
            if (isCurrentMusic(currentMusic)) {
                updatePlayState(true);
            }
        }

        @Override
        public void onFailed(PlayDelegate.ErrorCode errorCode) {
            Log.d("PlayControlObserver", "_Failed-");
            if (isCurrentMusic(currentMusic)) {
                updatePlayState(false);
            }
        }

        @Override
        public void onStop(Music music, int stopType, int errorType, boolean isOnline) {
            Log.d("PlayControlObserver", "_Stop-");
            if (isCurrentMusic(currentMusic)) {
                updatePlayState(false);
            }
        }

        @Override
        public void onProgress(int progress, int bufPercent) {
            // During the first second of playback (progress under 1000 ms) with controls visible,
            // the playing state is re-asserted, which also starts the background video;
            // updatePlayState does nothing if the icon is already tagged as playing.
            if (bottomVisible && isCurrentMusic(currentMusic)) {
                //强制刷新视频播放状态
                if (progress < 1000) {
                    updatePlayState(true);
                }
            }
            // Lyrics advance on every tick, even while the controls are hidden.
            updateLyric();
            if (progressBar != null) {
                // Bar and start label are left stale while hidden; syncProgressBar restores them
                // when the controls slide back in.
                if (bottomVisible) {
                    progressBar.setProgress(progress);
                    progressBar.setSecondaryProgress(bufPercent);
                    tvStartTime.setText(TimeUtils.millis2String(progress, timeFormat));
                }
            }
        }

        @Override
        public void onModeChanged(int mode) {
            updateModeIcon(mode);
        }
    };

    @OnClick(R.id.item_play_music_share)
    public void onShareBtnClick(View v) {
        // The offline toast is only a warning; the share dialog still opens whenever a track is
        // shown.
        if (!NetworkUtils.isConnected()) {
            ToastUtils.showShort("当前网络不可用，请检查网络连接");
        }
        if (currentMusic != null) {
            showShareDialog(currentMusic);
        }
    }

    @OnClick(R.id.item_play_music_play)
    public void onPlayStateClick(View v) {
        if (!NetworkUtils.isConnected()) {
            ToastUtils.showShort("当前网络不可用，请检查网络连接");
        }
        // Every control tap restarts the hide timer so the panel stays up for another full
        // countdown.
        restartHideTimer();
        // The decision comes from the play control's state, not from the icon.
        if (ModuleManager.getPlayControl().isPlaying()) {
            ModuleManager.getPlayControl().pause();
        } else {
            ModuleManager.getPlayControl().play();
        }
    }

    @OnClick(R.id.item_play_music_prv)
    public void onPrvBtnClick(View v) {
        if (!NetworkUtils.isConnected()) {
            ToastUtils.showShort("当前网络不可用，请检查网络连接");
        }
        restartHideTimer();
        /*
		 * 播放模式(0：单曲循环1：顺序播放2：列表循环3：随机播放)
		 */
        int currentIndex = ModuleManager.getPlayControl().getCurrentIndex();
        // Play modes 0, 2 and 3 always step back through the play control; only mode 1 stops at
        // the head, so at index 0 it shows a toast instead.
        switch (ModuleManager.getPlayControl().getPlayMode()) {
            case 0:
            case 2:
            case 3: {
                ModuleManager.getPlayControl().playPrevious();
            }
            break;
            case 1:
                if (currentIndex == 0) {
                    ToastUtils.showShort("没有上一首歌曲");
                } else {
                    ModuleManager.getPlayControl().playPrevious();
                }
                break;
            default:
                break;
        }
    }

    @OnClick(R.id.item_play_music_next)
    public void onNextBtnClick(View v) {
        if (!NetworkUtils.isConnected()) {
            ToastUtils.showShort("当前网络不可用，请检查网络连接");
        }
        restartHideTimer();
        /*
		 * 播放模式(0：单曲循环1：顺序播放2：列表循环3：随机播放)
		 */
        MusicList musicList = ModuleManager.getPlayControl().getPlayList();
        // A missing or empty list has no next track, so nothing happens and no toast is shown.
        if (musicList == null
                || musicList.size() < 1) {
            return;
        }
        int currentIndex = ModuleManager.getPlayControl().getCurrentIndex();
        switch (ModuleManager.getPlayControl().getPlayMode()) {
            case 0:
            case 2:
            case 3: {
                ModuleManager.getPlayControl().playNext();
            }
            break;
            case 1:
                // In mode 1 the last index is the end: with 5 tracks, index 4 shows a toast
                // instead of advancing.
                if (currentIndex == musicList.size() - 1) {
                    ToastUtils.showShort("没有下一首歌曲");
                } else {
                    ModuleManager.getPlayControl().playNext();
                }
                break;
            default:
                break;
        }
    }

    @OnClick(R.id.item_play_music_fav)
    public void onFavBtnClick(View v) {
        if (!NetworkUtils.isConnected()) {
            ToastUtils.showShort("当前网络不可用，请检查网络连接");
        }
        restartHideTimer();
        // The button stays disabled until one of the favourite or unfavourite callbacks re-enables
        // it, so a second tap cannot start another request meanwhile.
        v.setEnabled(false);

        if (currentMusic == null) {
            return;
        }
        BehaviorLogger.sendMusicOpt("PRAISE_MUSIC", currentMusic.getMid() + "", currentMusic.getName());
        // The local isFaved flag, kept current by showFavState and the success callbacks, chooses
        // between removing and adding.
        if (currentMusic.isFaved()) {
            presenter.unfavorite(currentMusic.getMid() + "");
        } else {
            presenter.favorite(currentMusic);
        }
    }

    @OnClick(R.id.item_play_music_make)
    public void onMakeBtnClick(View v) {
        if (!NetworkUtils.isConnected()) {
            ToastUtils.showShort("当前网络不可用，请检查网络连接");
        }
        restartHideTimer();
        // Uses the play control's track and position rather than the currentMusic field, so the
        // editor opens at the point actually being heard.
        Music currentMusic = ModuleManager.getPlayControl().getCurrentMusic();
        if (currentMusic != null) {
            MobclickAgent.onEvent(getActivity(), "MUSIC_MAKE_BTN", currentMusic.getMid() + "");
            start(ClipsLyricFragment.newInstance(currentMusic, ModuleManager.getPlayControl().getPosition(), psrc));
        }
    }

    @OnClick(R.id.item_play_music_mode)
    public void onModeBtnClick(View v) {
        restartHideTimer();
        // Cycles 0→1→2→3→0; the icon changes only when the play control reports onModeChanged.
        int mode = ModuleManager.getPlayControl().getPlayMode();
        mode++;
        if (mode >= 4) {
            mode = 0;
        }
        ModuleManager.getPlayControl().setPlayMode(mode);
    }

    @OnClick(R.id.item_play_music_list)
    public void onListBtnClick(View v) {
        restartHideTimer();
        // playList must be a TemporaryPlayList here, otherwise the cast throws ClassCastException.
        PlayListDialog.newInstance((TemporaryPlayList) playList)
                .show(getFragmentManager(), "playListDlg");
    }

    @OnClick(R.id.video_player)
    public void onScreenClick(View v) {
        // A tap only brings hidden controls back; hiding is left to the timer.
        if (!bottomVisible) {
            toggleBackNavigation(bottomVisible);
        }
    }

    /**
     * The argument is the current visibility, so true hides and false shows. Hiding animates the
     * margin from 0 to -85dp and re-syncs the play icon; showing first refreshes the seek bar,
     * then animates back to 0 and restarts the hide timer. bottomVisible flips at once, before the
     * 500 ms animation ends.
     */
    private void toggleBackNavigation(boolean visible) {
        if (slideAnimator != null) {
            slideAnimator.cancel();
            slideAnimator = null;
        }
        int animOffset = -SizeUtils.dp2px(85);
        if (visible) {
            slideAnimator = ValueAnimator.ofInt(0, animOffset);
            bottomVisible = false;
            if (isCurrentMusic(currentMusic)) {
                updatePlayState(ModuleManager.getPlayControl().isPlaying());
            }
        } else {
            syncProgressBar();
            slideAnimator = ValueAnimator.ofInt(animOffset, 0);
            bottomVisible = true;
            restartHideTimer();
        }
        slideAnimator.addUpdateListener(slideListener);
        slideAnimator.setDuration(500);
        slideAnimator.start();
    }

    private void restartHideTimer() {
        // A running timer is cancelled first so only one countdown can hide the panel; the new one
        // starts at 3500.
        cancelHideTimer();
        playTimer = new CountdownTimer(timerCallback);
        playTimer.start(3500, 1);
    }

    private void cancelHideTimer() {
        // A finished timer is left referenced; only a running one is cancelled and dropped.
        if (playTimer != null && playTimer.isRunning()) {
            playTimer.cancel();
            playTimer = null;
        }
    }

    /**
     * Reads position, buffer and duration straight from the play control because onProgress
     * skipped them while hidden; at 65000 of 240000 ms the labels read 01:05 and 04:00.
     */
    private void syncProgressBar() {
        Music music = ModuleManager.getPlayControl().getCurrentMusic();
        if (music != null) {
            int max = ModuleManager.getPlayControl().getDuration();
            int pos = ModuleManager.getPlayControl().getPosition();
            progressBar.setProgress(pos);
            progressBar.setSecondaryProgress(ModuleManager.getPlayControl().getBufferProgress());
            progressBar.setMax(max);
            tvStartTime.setText(TimeUtils.millis2String(pos, timeFormat));
            tvEndTime.setText(TimeUtils.millis2String(max, timeFormat));
        }
    }

    /**
     * Shows track index of playList and, when update is true, makes it play: a track whose mid the
     * play control already holds is resumed with play(), any other hands the whole list over
     * starting at index. A null or empty list or an out-of-range index changes nothing.
     */
    public void playIndex(int index, boolean update) {
        MusicList musicList = playList;
        if (musicList == null || musicList.size() < 1) {
            return;
        }
        if (index < 0 || index >= musicList.size()) {
            return;
        }
        currentMusic = musicList.get(index);
        currentMusic.setPsrc(psrc);
        // When checkMusicPlayable returns true, playback is paused and the method stops after
        // currentMusic has already been switched.
        if (MusicStateUtils.checkMusicPlayable(currentMusic)) {
            ModuleManager.getPlayControl().pause();
            ToastUtils.showShort("该歌曲应版权方要求，暂时无法操作！");
            return;
        }

        // The answer arrives later through showFavState, which ignores it if the shown track has
        // changed by then.
        presenter.checkFavorite(currentMusic.getMid() + "");

        if (update) {
            Music playingSong = ModuleManager.getPlayControl().getCurrentMusic();
            // Same track by mid: reuse the running session instead of restarting the list.
            if (playingSong != null && playingSong.getMid() == currentMusic.getMid()) {
                progressBar.setMax(ModuleManager.getPlayControl().getDuration());
                ensureCurrentPlayingInfo();
                ModuleManager.getPlayControl().play();
            } else {
                ModuleManager.getPlayControl().playList(musicList, index);
            }
        } else {
            // update false, used by onPlay, refreshes the views only.
            ensureCurrentPlayingInfo();
        }
    }

    /**
     * Refreshes every per-track view for currentMusic and restarts the lyric search; currentMusic
     * must be non-null.
     */
    private void ensureCurrentPlayingInfo() {
        bindMusicInfo(currentMusic);
        setFavChecked(currentMusic.isFaved());
        refreshCover(currentMusic);
        ModuleManager.getLyrics().search(currentMusic);//刷新歌词
    }

    /**
     * 刷新
     *
     * @param music
     */
    public void refreshCover(Music music) {
        if (music == null) {
            return;
        }
        String mid = String.valueOf(music.getMid());
        // A video already held for this mid is shown directly. Otherwise pendingMid decides: a
        // match means the presenter has reported back for this mid through showProgress and
        // showLyricPath, so the static picture is used; no match starts a video request.
        if (this.videoBean != null && TextUtils.equals(videoBean.getMid(), mid)) {
            setupVideo(mVideoPlayer);
        } else {
            if (pendingMid != null && pendingMid.equals(mid)) {
                // Clearing it makes the static branch run once per report; a later refresh of the
                // same track asks for the video again.
                pendingMid = null;
                //加载静态图
                if (!TextUtils.isEmpty(music.getAlbumPic())) {
                    if (mVideoPlayer != null) {
                        mVideoPlayer.setVisibility(View.GONE);
                    }
                    GlideImageLoader.showBlurredImage(imgBgBlur, music.getAlbumPic(), R.drawable.video_full_screen_bg, 5, 5);
                }
            } else {
                //请求背景视频
                presenter.loadVideoBg(mid, false);
            }
        }
    }

    /**
     * Stores the bean's size, still image and encoded video address (kept in its audio field by
     * showPlayUrl) as JSON in the default MMKV store, e.g. mid 123 goes under videoBg_123.
     */
    private void saveVideoBg(final PhraseBean bean, String mid) {
        UrlBean urlBean = new UrlBean();
        urlBean.setWidth(bean.getWidth());
        urlBean.setHeight(bean.getHeight());
        urlBean.setStaticImg(bean.getStaticImg());
        urlBean.setVideo(bean.getAudio());

        MMKV.defaultMMKV().putString("videoBg_" + mid, urlBean.toJson());
        Log.d("saveVideoBg", mid + "--" + urlBean.getVideo());
    }

    //获取传递参数
    private void readArguments() {
        // Without arguments psrc stays null and startPosition stays 0. A source such as Home->
        // becomes Home->音乐播放页->; a missing or negative position, e.g. -1, becomes 0.
        Bundle arguments = getArguments();
        if (arguments != null) {
            psrc = arguments.getString("key_psrc");
            if (TextUtils.isEmpty(psrc)) {
                psrc = "音乐播放页->";
            } else {
                psrc = psrc + "音乐播放页->";
            }
            startPosition = Math.max(0, arguments.getInt("key_position"));
        }
    }

    /**
     * Compares by mid only; null on either side counts as not current.
     */
    private boolean isCurrentMusic(Music music) {
        if (music == null) {
            return false;
        }
        Music currentSong = ModuleManager.getPlayControl().getCurrentMusic();
        if (currentSong == null) {
            return false;
        }
        return music.getMid() == currentSong.getMid();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //格式化日期时间
        timeFormat = new SimpleDateFormat("mm:ss");
        //读层传递过来的参数
        readArguments();

        // The presenter exists before any view, since playIndex and refreshCover call it during
        // onViewCreated.
        presenter = new MusicDetailPresenter(this);
        presenter.subscribe();

        //开始监听摇一摇
        ShakeDetector.getInstance().init(getActivity(), shakeListener);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_music_play_page, null);
        unbinder = ButterKnife.bind(this, root);
        return root;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Must be read before ensureCurrentPlaying and playIndex, both of which index into it.
        playList = ModuleManager.getPlayControl().getPlayList();
        //尝试同步当前播放歌曲
        ensureCurrentPlaying();

        // Registered before playIndex starts playback so the resulting events reach this page.
        MessageCenter.register(MsgID.OBSERVER_PLAYCONTROL, playControlObserver);

        //同步当前播放控制状态
        initControls();
        MusicList musicList = playList;
        // When video settings are already held, they are cached under the starting track's mid
        // before playback starts.
        if (videoBean != null && musicList != null && startPosition < musicList.size()) {
            Music music = musicList.get(startPosition);
            if (music != null) {
                saveVideoBg(videoBean, music.getMid() + "");
            }
        }
        playIndex(startPosition, true);
        restartHideTimer();

        showShakeGuide();
    }

    /**
     * 显示用户使用引导
     */
    private void showShakeGuide() {
        // The guide is skipped on the first two openings (counter 0→1, then 1→2) and inflated on
        // the third and every later one until the user taps it, which sets the flag for good.
        boolean isShow = MMKV.defaultMMKV().getBoolean("music_page_shake_isShow", false);
        if (isShow) {
            return;
        }
        int showcount = MMKV.defaultMMKV().getInt("music_page_shake_showcount", 0);
        if (showcount >= 2) {
            guidePanel = guideStub.inflate();
            guidePanel.setOnClickListener(view -> {
                view.setVisibility(View.GONE);
                MMKV.defaultMMKV().putBoolean("music_page_shake_isShow", true);
            });
        } else {
            ++showcount;
            MMKV.defaultMMKV().putInt("music_page_shake_showcount", showcount);
        }
    }

    /**
     * Stops playback when the play control holds a different track than the one the page opens on,
     * so the other track does not keep playing while playIndex hands over the list.
     */
    private void ensureCurrentPlaying() {
        MusicList musicList = playList;
        if (musicList == null || musicList.size() < 1) {
            return;
        }
        if (startPosition < 0 || startPosition >= musicList.size()) {
            return;
        }
        if (!isCurrentMusic(musicList.get(startPosition))) {
            ModuleManager.getPlayControl().stop();
        }
    }

    private void initControls() {
        setupToolbar(R.id.toolbar, "原曲模式", true);
        // Seek listener and mode icon are set once per created view.
        progressBar.setOnSeekBarChangeListener(createSeekListener());
        //初始化播放模式
        updateModeIcon(ModuleManager.getPlayControl().getPlayMode());
    }

    private SeekBar.OnSeekBarChangeListener createSeekListener() {
        return new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                Log.d("onProgressChanged", progress + " --> " + fromUser);
                // Changes set by code from onProgress, syncProgressBar or bindMusicInfo are
                // ignored; only user drags seek.
                if (seekBar == null || !fromUser) {
                    //非用户拖动
                    return;
                }
                // Seeks only strictly inside the track; a drag to exactly the duration does
                // nothing.
                if (progress < ModuleManager.getPlayControl().getDuration()) {
                    ModuleManager.getPlayControl().seekTo(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Controls stay visible for the whole drag, and the countdown restarts when the
                // finger lifts.
                cancelHideTimer();
                isSeeking = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                restartHideTimer();
                isSeeking = false;
            }
        };
    }

    /**
     * Resets the start label and bar for a new track; the end label uses the track's own duration
     * field, e.g. 200000 ms shows 03:20, until syncProgressBar replaces it with the play control's
     * value.
     */
    private void bindMusicInfo(Music music) {
        if (music != null) {
            tvName.setText(music.getName());
            tvArtist.setText(music.getArtist());
            tvStartTime.setText("00:00");
            tvEndTime.setText(TimeUtils.millis2String(music.getDuration(), timeFormat));
            progressBar.setProgress(0);
        }
    }

    private void setupVideo(BoomVideoPlayer videoPlayer) {
        if (videoPlayer == null) {
            return;
        }
        // The player's tag holds the address it was last set up with; an equal address returns
        // early so repeated refreshCover calls do not restart the same video.
        if (videoPlayer.getTag() != null) {
            String tag = (String) videoPlayer.getTag();
            if (tag != null && TextUtils.equals(tag, videoBean.getAudio())) {
                return;
            }
        }
        if (videoBean != null && !TextUtils.isEmpty(videoBean.getAudio())) {
            adjustVideoSize(videoPlayer, videoBean.getWidth(), videoBean.getHeight());
            // A landscape video also gets the blurred still drawn behind it.
            if (videoBean.getWidth() > videoBean.getHeight()) {
                GlideImageLoader.showBlurImage(imgBgBlur, videoBean.getStaticImg(), R.drawable.video_full_screen_bg);
            }
            //设置视频
            JZDataSource dataSource = new JZDataSource(AudioCacheManager.getInstance(App.getInstance()).getProxyUrl(videoBean.getAudio()));
            // The address is routed through the audio cache proxy; looping and mute keep the music
            // as the page's only sound while the video repeats.
            dataSource.looping = true;
            videoPlayer.setMMute(true);
            // This tag is what the early-return check above compares against.
            videoPlayer.setTag(videoBean.getAudio());
            videoPlayer.setUp(dataSource, JzvdStd.SCREEN_WINDOW_NORMAL);
            //显示封面
            GlideImageLoader.showImageWithSize(videoPlayer.thumbImageView, videoBean.getCoverImage(), R.drawable.video_full_screen_bg,
                    videoBean.getWidth(), videoBean.getHeight());
            videoPlayer.thumbImageView.setOnClickListener(screenClickListener);
            videoPlayer.textureViewContainer.setOnClickListener(screenClickListener);
            videoPlayer.mRetryLayout.setOnClickListener(screenClickListener);
            videoPlayer.setMOnVideoProgressChange(videoListener);
            videoPlayer.start();
            if (videoPlayer.getVisibility() != View.VISIBLE) {
                videoPlayer.setVisibility(View.VISIBLE);
            }
        } else {
            // No usable address: the player is hidden but keeps its layout space.
            videoPlayer.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * A portrait video whose height-to-width ratio does not exceed the screen's is sized to the
     * screen's ratio; landscape or taller videos keep their own. On a 1080x1920 screen (1.78), a
     * 720x1000 video (1.39) uses 1080:1920, while 720x1600 (2.22) and 1920x1080 keep their own
     * sizes.
     */
    private void adjustVideoSize(JzvdStd video, int width, int height) {
        video.thumbImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        if (width <= height && !(((float) height / (float) width) > ((float) ScreenUtils.getScreenHeight() / (float) ScreenUtils.getScreenWidth()))) {
            video.widthRatio = ScreenUtils.getScreenWidth();
            video.heightRatio = ScreenUtils.getScreenHeight();
        } else {
            video.widthRatio = width;
            video.heightRatio = height;
        }
    }

    @Override
    public void onDestroyView() {
        // Tears down what onViewCreated and setupVideo created; unregistering the observer keeps
        // playback events away from views that are being unbound.
        cancelHideTimer();
        if (slideAnimator != null) {
            slideAnimator.removeAllUpdateListeners();
            slideAnimator.cancel();
            slideAnimator = null;
        }
        releaseVideo();
        //清空视频配置
        videoBean = null;
        MessageCenter.unregister(MsgID.OBSERVER_PLAYCONTROL, playControlObserver);
        super.onDestroyView();
    }

    /**
     * Acts only when a video was configured: detaches the three tap listeners from setupVideo and
     * releases the player if it has a data source, printing and swallowing any exception from
     * release.
     */
    private void releaseVideo() {
        if (videoBean != null && mVideoPlayer != null) {
            mVideoPlayer.thumbImageView.setOnClickListener(null);
            mVideoPlayer.textureViewContainer.setOnClickListener(null);
            mVideoPlayer.mRetryLayout.setOnClickListener(null);
            if (mVideoPlayer.jzDataSource != null) {
                try {
                    mVideoPlayer.release();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        //开始监听
        ShakeDetector.getInstance().start();
        // Resumes only playback that was running when the page was hidden and is now paused; the
        // flag is cleared either way.
        if (resumeOnStart && ModuleManager.getPlayControl().getStatus() == PlayProxy.Status.PAUSE) {
            ModuleManager.getPlayControl().play();
        }
        resumeOnStart = false;
    }

    @Override
    public void onSupportInvisible() {
        // Paused or stopped playback is not resumed on return.
        if (ModuleManager.getPlayControl().getStatus() == PlayProxy.Status.PLAYING) {
            resumeOnStart = true;
        }
        //停止监听
        ShakeDetector.getInstance().stop();
        super.onSupportInvisible();
    }

    @Override
    public void onDestroy() {
        // Releases the detector set up in onCreate and unsubscribes the presenter subscribed
        // there.
        ShakeDetector.getInstance().release();
        presenter.unsubscribe();
        super.onDestroy();
    }

    /**
     * Any PlayListChangeEvent is treated as a cleared list: the holder matching the list's name is
     * cleared and the page closes. playList must be non-null here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPlayListClearEvent(PlayListChangeEvent event) {
        ToastUtils.showShort("播放列表已清空");
        if ("播放队列".equals(playList.getName())) {
            RecentPlayListHolder.getInstance().clearAll(false);
        } else {
            TemporaryPlayListHolder.getInstance().clearAll(false);
        }
        pop();
    }

    private void updateModeIcon(int mode) {
        // Mode values outside 0 to 3 leave the icon unchanged.
        switch (mode) {
            case 0:
                imgMode.setImageResource(R.drawable.play_page_mode_single);
                break;
            case 1:
                imgMode.setImageResource(R.drawable.play_page_mode_order);
                break;
            case 2:
                imgMode.setImageResource(R.drawable.play_page_mode_circle);
                break;
            case 3:
                imgMode.setImageResource(R.drawable.play_page_mode_random);
                break;
            default:
                break;
        }
    }

    /**
     * Icon tag 1 means playing and 0 paused. A matching tag returns early: tag 1 with playing true
     * stops at the first check, tag 0 with playing false at the second; an untagged icon is always
     * updated. Otherwise the icon flips and, when a video is configured, the shared media player
     * is started or paused to match while the video's own start button stays hidden.
     */
    private void updatePlayState(boolean playing) {
        if (imgPlayState != null && imgPlayState.getTag() != null) {
            String imgTag = (String) imgPlayState.getTag();
            if ("1".equals(imgTag) == playing) {
                return;
            }
            if ("0".equals(imgTag) == !playing) {
                return;
            }
        }
        Log.d("PlayControlObserver", "updatePlayState-" + playing);
        if (playing) {
            if (imgPlayState != null) {
                imgPlayState.setImageResource(R.drawable.play_page_pause);
                imgPlayState.setTag("1");
            }
            if (videoBean != null && mVideoPlayer != null) {
                try {
                    mVideoPlayer.startButton.setVisibility(View.GONE);
                    if (JZMediaManager.instance().jzMediaInterface != null) {
                        if (!JZMediaManager.instance().jzMediaInterface.isPlaying()) {
                            JZMediaManager.instance().jzMediaInterface.start();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            if (imgPlayState != null) {
                imgPlayState.setImageResource(R.drawable.play_page_play);
                imgPlayState.setTag("0");
            }
            if (videoBean != null && mVideoPlayer != null) {
                try {
                    mVideoPlayer.startButton.setVisibility(View.GONE);
                    if (JZMediaManager.instance().jzMediaInterface != null) {
                        if (JZMediaManager.instance().jzMediaInterface.isPlaying()) {
                            JZMediaManager.instance().jzMediaInterface.pause();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void showShareDialog(Music music) {
        ShareMusicDialog.newInstance(music, null)
                .show(getFragmentManager(), "MusicShareDialog");
    }

    @Override
    public void showLoading() {

    }

    @Override
    public void hideLoading() {

    }

    @Override
    public void showLyricPath(String mid, String path) {
        // Results for a track the user has already left are dropped.
        if (currentMusic == null || !TextUtils.equals(mid, currentMusic.getMid() + "")) {
            //用户已经切歌了
            return;
        }
        // The returned path becomes the album picture, and refreshCover then re-evaluates the
        // background with it.
        currentMusic.setAlbumPic(path);
        refreshCover(currentMusic);
    }

    @Override
    public void showFavState(String mid, FavDataBean data) {
        if (currentMusic == null || !TextUtils.equals(mid, currentMusic.getMid() + "")) {
            //用户已经切歌了
            return;
        }
        // currentMusic was checked just above, so this branch always runs.
        if (currentMusic != null) {
            currentMusic.setFaved(data.isFaved());
        }
        setFavChecked(data.isFaved());
    }

    @Override
    public void showPlayUrl(UrlBean data) {
        // Clearing pendingMid stops refreshCover from falling back to the static image. The
        // existing videoBean is reused, and the video address is stored encoded through
        // Base64Coder for setupVideo to pass on as is.
        pendingMid = null;
        if (data != null) {
            if (videoBean == null) {
                videoBean = new PhraseBean();
            }
            videoBean.setAudio(Base64Coder.encodeString(data.getVideo(), "utf-8", "VIDEO_KEY_PLACEHOLDER"));
            videoBean.setStaticImg(data.getStaticImg());
            videoBean.setWidth(data.getWidth());
            videoBean.setHeight(data.getHeight());

            //显示放片
            setupVideo(mVideoPlayer);
        }
    }

    @Override
    public void showProgress(String mid, int progress) {
        // Marks mid for the static-image fallback and asks for the album picture of the shown
        // track; the answer returns through showLyricPath.
        pendingMid = mid;
        if (currentMusic != null) {
            presenter.loadLyric(currentMusic.getMid() + "");
        }
    }

    @Override
    public void onFavSuccess(String mid, FavDataBean data) {
        // Re-enables the button disabled in onFavBtnClick, then updates the local flag, check mark
        // and any CollectMusicEvent subscribers.
        chkBtnFav.setEnabled(true);
        if (currentMusic != null) {
            currentMusic.setFaved(true);
        }
        ToastUtils.showShort("收藏成功");
        setFavChecked(true);
        EventBus.getDefault().post(new CollectMusicEvent());
    }

    @Override
    public void onFavFailed(String mid) {
        // Only re-enables the button; the favourite flag and check mark keep their earlier values.
        chkBtnFav.setEnabled(true);
    }

    @Override
    public void onUnfavSuccess(String mid, FavDataBean data) {
        chkBtnFav.setEnabled(true);
        if (currentMusic != null) {
            currentMusic.setFaved(false);
        }
        setFavChecked(false);
        EventBus.getDefault().post(new CollectMusicEvent());
    }

    @Override
    public void onUnfavFailed(String mid) {
        chkBtnFav.setEnabled(true);
    }

    private void setFavChecked(boolean checked) {
        if (chkBtnFav != null) {
            chkBtnFav.setChecked(checked);
        }
    }

    /**
     * One result holder reused by Lyrics.locate on every progress tick.
     */
    private LyricsDefine.LyricsPosition lyricsResult = new LyricsDefine.LyricsPosition();

    /**
     * Status placeholders come first; INITIALIZATION also starts a search for the play control's
     * track. Only for other statuses does it locate the line at the current play position.
     */
    public void updateLyric() {
        LyricsDefine.LyricsSearchStatus status = ModuleManager.getLyrics().getSearchStatus();
        if (status == LyricsDefine.LyricsSearchStatus.SEARCHING) {
            lyricView.setTopText("正在搜索歌词...");
            return;
        }
        if (status == LyricsDefine.LyricsSearchStatus.INITIALIZATION) {
            lyricView.setTopText("歌词搜索启动...");
            Music songInfo = ModuleManager.getPlayControl().getCurrentMusic();
            if (songInfo != null) {
                ModuleManager.getLyrics().search(songInfo);
            }
            return;
        }
        if (status == LyricsDefine.LyricsSearchStatus.FAIL) {
            lyricView.setTopText("歌词搜索失败...");
            return;
        }
        if (status == LyricsDefine.LyricsSearchStatus.CANCEL) {
            lyricView.setTopText("歌词搜索取消...");
            return;
        }
        if (status == LyricsDefine.LyricsSearchStatus.NONE) {
            lyricView.setTopText("");
            return;
        }
        Lyrics lyrics = ModuleManager.getLyrics().getCurrentLyrics();
        if (lyrics == null) {
            return;
        }
        lyrics.locate(ModuleManager.getPlayControl().getPosition(), lyricsResult);
        int currentIndex = lyricsResult.lineIndex;//当前歌词行
        List<String> listLines = lyrics.getLines();//歌词
        List<Integer> listTimes = lyrics.getTimes();//时间列表
        if (listLines != null && listLines.size() > 0 && listTimes != null && listTimes.size() > 0) {
            //内容一致
            if (listLines.size() != listTimes.size()) {
                return;
            }
            for (int i = 0; i < listTimes.size(); i++) {
                if (i == currentIndex) {
                    String lyric = listLines.get(i);
                    // An empty current line leaves the previous text on screen.
                    if (TextUtils.isEmpty(lyric)) {
                        continue;
                    }
                    // A second line is shown only when the next two lines share a time stamp:
                    // times 10000, 15000, 15000 at i show lines i and i+1, while differing times
                    // blank the lower line. The last two lines always show alone.
                    if (i < listTimes.size() - 2) {
                        if (listTimes.get(i + 1).intValue() == listTimes.get(i + 2).intValue()) {
                            lyricView.setTopText(lyric);
                            lyricView.setDownText(listLines.get(i + 1));
                        } else {
                            lyricView.setTopText(lyric);
                            lyricView.setDownText("");
                        }
                    } else if (i <= listLines.size() - 1) {
                        lyricView.setTopText(lyric);
                        lyricView.setDownText("");
                    }
                }
            }
        }
    }
}
