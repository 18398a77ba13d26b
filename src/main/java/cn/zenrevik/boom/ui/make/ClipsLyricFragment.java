/*
 * Lets the user choose a clip window of a song against its lyrics and waveform before moving on to
 * add a picture. newInstance packs the music, start offset and lyrics into arguments.
 * onViewCreated reads them back, stops global playback, hands the music to an
 * AudioClipPresenterImpl, and wires the seek bar, spectrum layout and lyric view. Scrolling or
 * dragging any of those three seeks the presenter and MakePlayerManager together and re-syncs the
 * other two. A timer started in onVisible keeps the seek bar and time labels current, and the
 * shared seeking and userTouched flags pause those updates during a drag and decide whether
 * leaving must be confirmed.
 */
package cn.zenrevik.boom.ui.make;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.zenrevik.boom.R;
import cn.zenrevik.boom.stat.BehaviorLogger;
import cn.zenrevik.boom.ui.make.player.MakePlayerManager;
import cn.zenrevik.boom.ui.make.clip.presenter.AudioClipPresenter;
import cn.zenrevik.boom.ui.make.presenter.impl.AudioClipPresenterImpl;
import cn.zenrevik.boom.ui.make.utils.DurationUtils;
import cn.zenrevik.boom.ui.make.view2.RecordView;
import cn.zenrevik.boom.ui.widget.AudioFrameView;
import cn.zenrevik.boom.ui.widget.AudioLineView;
import cn.zenrevik.boom.ui.widget.AudioLyricView;
import cn.zenrevik.boom.ui.widget.AudioSpecLayout;
import cn.zenrevik.boom.ui.widget.TimelineDimens;
import cn.zenrevik.boom.ui.widget.Selectable;
import cn.zenrevik.common.base.BaseFragment;
import cn.zenrevik.player.bean.Music;
import cn.zenrevik.player.messagemgr.MessageCenter;
import cn.zenrevik.player.modulemgr.ModuleManager;
import cn.zenrevik.player.util.CountdownTimer;
import cn.zenrevik.video.PlayerEventListener;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.NetworkUtils;
import com.blankj.utilcode.util.ToastUtils;

/**
 * 裁剪编辑歌词界面
 */
public class ClipsLyricFragment extends BaseFragment
        implements RecordView, Selectable, CountdownTimer.TimerListener {
    @BindView(R.id.tv_start_time)
    TextView tvStartTime;
    @BindView(R.id.lyricedit_seekbar)
    SeekBar mSeekbar;
    @BindView(R.id.tv_end_time)
    TextView tvEndTime;
    @BindView(R.id.lyricedit_selpicbtn)
    View btnSelectPic;
    @BindView(R.id.sv_spectrum)
    AudioSpecLayout mSpectrumView;
    @BindView(R.id.dv_line)
    AudioLineView lineView;
    @BindView(R.id.fv_frame)
    AudioFrameView frameView;
    @BindView(R.id.tv_time)
    TextView mTimeView;
    @BindView(R.id.lyricedit_lyricview)
    AudioLyricView mLyricView;
    @BindView(R.id.ll_add)
    View btnAddTime;
    @BindView(R.id.ll_sub)
    View btnSubTime;
    @BindView(R.id.tv_cut_time)
    TextView tvCurTime;

    /**
     * Created in onViewCreated and used by nearly every callback below.
     */
    private AudioClipPresenter presenter = null;
    /**
     * Created in onCreate and nulled in onDestroy; each tick calls onTimer, which refreshes the
     * progress display.
     */
    private CountdownTimer timer;
    /**
     * Set once showTitle has released the presenter; after that, showToast only dismisses the
     * loading dialog instead of showing an error.
     */
    private boolean finished;
    /**
     * Set by any scroll, seek-bar touch or cut-time click; while it is false and no loading dialog
     * shows, confirmDiscard lets the screen close without asking.
     */
    private boolean userTouched = false;
    /**
     * True from the moment the user grabs the seek bar until the player reports a completed seek;
     * refreshProgress leaves the bar alone meanwhile, and isSelected reports this flag.
     */
    private boolean seeking = false;
    private Music music;
    /**
     * Keeps a second discard dialog from stacking on the first; only the dialog's negative button
     * clears it.
     */
    private boolean dialogShowing;
    private String lyricText;

    /**
     * startTime goes under "offset"; a value below 1 there lets onViewCreated fall back to the
     * live playback position of the same song.
     */
    public static ClipsLyricFragment newInstance(Music music, int startTime, String allLyrics) {
        Bundle args = new Bundle();
        args.putSerializable("mMusic", music);
        args.putString("", allLyrics);
        args.putInt("offset", startTime);
        ClipsLyricFragment fragment = new ClipsLyricFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Disables the button first so repeated taps don't start the flow twice; startAddPicture
     * re-enables it on each early return, and onVisible re-enables it as well.
     */
    @OnClick(R.id.lyricedit_selpicbtn)
    public void onViewClicked() {
        btnSelectPic.setEnabled(false);
        startAddPicture();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Dimensions are set up before any view reads the timeline, and the timer exists from here
        // on so onVisible and onInvisible can start and stop it.
        TimelineDimens.initDimens();
        timer = new CountdownTimer(this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Inflated with no parent, so the container's layout params are not applied; the binder is
        // kept in the inherited unbinder field.
        View view = inflater.inflate(R.layout.fragment_clips_lyric_edit, null);
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Resets the selected clip length to the maximum before the presenter and the progress
        // text read it.
        TimelineDimens.setCurrentDuration(TimelineDimens.maxDuration);

        setupToolbar(R.id.toolbar, R.string.clips_lyric_title);

        // Example: an offset of 0 for the song that is already playing at 45000 becomes a start of
        // 45000, so the editor opens where playback was.
        int startTime = 0;
        Bundle bundle = getArguments();
        if (bundle != null) {
            startTime = bundle.getInt("offset");
            music = (Music) bundle.getSerializable("mMusic");
            lyricText = bundle.getString("");
            if (TextUtils.isEmpty(lyricText)) {
                lyricText = "";
            } else {
                lyricText += "";
            }

            // The player's position is borrowed only when no positive start was given and the
            // passed song has the same mid as the current one; a missing duration on the passed
            // song is filled in from the player too.
            if (startTime < 1 && music != null) {
                Music currentMusic = ModuleManager.getPlayControl().getCurrentMusic();
                if (currentMusic != null) {
                    if (music.getMid() == currentMusic.getMid()) {
                        startTime = ModuleManager.getPlayControl().getPosition();
                        if (music.getDuration() < 1) {
                            music.setDuration(ModuleManager.getPlayControl().getDuration());
                        }
                    }
                }
            }
        }
        // Global playback stops before the presenter takes over the audio; showEmptyState here is
        // paired with showContentState in onDestroyView.
        ModuleManager.getPlayControl().stopPlayback();
        presenter = new AudioClipPresenterImpl(this);
        presenter.addMusic(music, lyricText);
        finished = false;
        presenter.showEmptyState();

        setupLyricView();
        showProgress(TimelineDimens.getCurrentDuration());

        // A start of 0 leaves the editor at the beginning; any positive value goes through the
        // queued seekTo below.
        if (startTime > 0) {
            seekTo(startTime);
        }
    }

    /**
     * The lyric view receives this fragment as its seek-bar callback, starts at the presenter's
     * getSize position, and shows the full lyric with fading.
     */
    private void setupLyricView() {
        mSeekbar.setOnSeekBarChangeListener(createSeekBarListener());
        mLyricView.setSeekbarCallback(this);
        mLyricView.setFullLyric(true);
        mLyricView.setStartTime(presenter.getSize());
        mLyricView.resume();
        mLyricView.setFadeEnabled(true);
        setupSpectrumListener();
    }

    private void setupSpectrumListener() {
        // While the spectrum moves, only the time label updates; the real seek happens when
        // scrolling stops, and any exception there is printed instead of escaping the scroll
        // callback.
        mSpectrumView.setListener(new AudioSpecLayout.ScrollListener() {
            @Override
            public void onScrollStopped(int whichPosition) {
                try {
                    userTouched = true;
                    seekTo(whichPosition);
                    showProgress(TimelineDimens.getCurrentDuration());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onScrolling(int whichPosition) {
                updateTimeText(whichPosition);
            }
        });

        // A lyric scroll seeks only when the presenter maps the position to a spectrum offset
        // other than -1; the progress text is refreshed either way.
        mLyricView.setScrollListener(new AudioLyricView.OnScrollListener() {
            @Override
            public void onScrollEnd(final int whichPos) {
                userTouched = true;
                int spectrumPosition = presenter.getPositionAt(whichPos);
                if (spectrumPosition != -1) {
                    MakePlayerManager.getInstance().seekTo(whichPos);
                    mSpectrumView.moveToPosition(spectrumPosition);
                    presenter.seekTo(whichPos);
                    updateTimeText(whichPos);
                    refreshProgress();
                }
                showProgress(TimelineDimens.getCurrentDuration());
            }
        });

        // Registered here and removed in onDestroyView before the player manager is released.
        MakePlayerManager.getInstance().addListener(playerListener);
    }

    private void seekTo(final int whichPos) {
        // Positions for which the presenter reports no duration (-1) are dropped without seeking.
        if (presenter.getDuration(whichPos) != -1) {
            // Runs the seek through the message queue instead of inline
            MessageCenter.post(new MessageCenter.MessageTask() {
                @Override
                public void call() {
                    // onDestroyView nulls mLyricView, so a task that runs after the view is gone
                    // returns here instead of touching released views.
                    if (mLyricView == null) {
                        return;
                    }
                    // Player, presenter and lyric view all move to the same position before the
                    // labels and seek bar are refreshed from them.
                    MakePlayerManager.getInstance().seekTo(whichPos);
                    presenter.seekTo(whichPos);
                    mLyricView.setStartTime(whichPos);
                    mLyricView.refreshLyric();
                    updateTimeText(whichPos);

                    refreshProgress();
                }
            });

        }
    }

    @Override
    public void onVisible() {
        super.onVisible();
        btnSelectPic.setEnabled(true);
        presenter.pausePlayback();
        mLyricView.resume();
        if (timer != null) {
            timer.start(500);
        }
    }

    @Override
    public void onInvisible() {
        super.onInvisible();
        mLyricView.pause();
        presenter.startPlayback();
        if (timer != null) {
            timer.stop();
        }
    }

    @Override
    public void onDestroyView() {
        if (mLyricView != null) {
            mLyricView.release();
            mLyricView = null;
        }
        MakePlayerManager.getInstance().removeListener(playerListener);
        MakePlayerManager.getInstance().release();
        presenter.showContentState();
        dismissLoadingDialog();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        if (timer != null) {
            timer.stop();
            timer = null;
        }
        dismissLoadingDialog();
        super.onDestroy();
    }

    @Override
    public void showTitle(String title) {
        presenter.release();
        finished = true;

        if (!TextUtils.isEmpty(title)) {
            ToastUtils.showShort(title);
        }
        dismissLoadingDialog();
        exitFragment();
    }

    @Override
    public void updateWaveform(float totalWidth, int waveformWidth, double[] heightsAtOneSecond, int x, int xx) {
        if (lineView == null) {
            return;
        }
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) lineView.getLayoutParams();
        layoutParams.width = waveformWidth;
        lineView.setLayoutParams(layoutParams);
        lineView.setData(heightsAtOneSecond);
        lineView.setCount(x, xx);
        frameView.updateFrame();
        frameView.invalidate();
        mSpectrumView.setTotalWidth(totalWidth);
        int currentPos = presenter.getPositionAt(presenter.getSize());
        if (currentPos != -1) {
            mSpectrumView.moveToPosition(currentPos);
        }
        dismissLoadingDialog();
    }

    @Override
    protected void onNavigationClick(View v) {
        if (!confirmDiscard()) {
            exitFragment();
        }
    }

    @Override
    public boolean confirmDiscard() {
        if (!isLoadingDialogShowing() && !userTouched) {
            return false;
        }
        if (dialogShowing) {
            return false;
        }
        dialogShowing = true;
        new MaterialDialog.Builder(ActivityUtils.getTopActivity())
                .title("")
                .content("你确认要放弃当前操作吗？")
                .cancelable(false)
                .canceledOnTouchOutside(false)
                .positiveText("")
                .negativeText("")
                .onPositive((MaterialDialog materialDialog, DialogAction dialogAction) -> {
                    presenter.release();
                    dismissLoadingDialog();
                    exitFragment();
                })
                .onNegative((matarialDialog, dialogAction) -> dialogShowing = false)
                .build()
                .show();
        return true;
    }

    @Override
    public void showProgress(int secondsRemaining) {
        secondsRemaining = secondsRemaining < 0 ? 0 : secondsRemaining;
        Spannable sizedText = DurationUtils.buildTimeSpannable(secondsRemaining / 1000 + "");
        tvCurTime.setText(sizedText);
        updateTimeText(presenter.getSize());
    }

    @Override
    public void showError(int secondsRemaining) {
        secondsRemaining = secondsRemaining < 0 ? 0 : secondsRemaining;
        Spannable sizedText = DurationUtils.buildTimeSpannable(secondsRemaining + "");
        tvCurTime.setText(sizedText);
        updateTimeText(presenter.getSize());
    }

    @Override
    public void showToast(String content) {
        if (finished) {
            dismissLoadingDialog();
            return;
        }
        showErrorMessage(content);
    }

    @Override
    public void showRecordResult(String path, int startTime, int endTime, long offset) {
        startFragment(ClipsHotPicFragment.newInstance(path, startTime, endTime, offset, lyricText));
    }

    /**
     * Labels show the player position and the presenter's getCurrentIndex as the total, and the
     * bar gets the percentage: 30000 of 120000 gives 25. A zero total sets 0 instead of dividing.
     * During a drag the bar is left alone, but the labels still update.
     */
    public void refreshProgress() {
        int pos = MakePlayerManager.getInstance().getPosition();
        int dur = presenter.getCurrentIndex();
        tvStartTime.setText(DurationUtils.formatDuration(pos));
        tvEndTime.setText(DurationUtils.formatDuration(dur));
        if (dur != 0) {
            int progress = (int) (pos * 100.0f / dur);
            if (seeking) {
                return;
            }
            mSeekbar.setProgress(progress);
        } else {
            if (seeking) {
                return;
            }
            mSeekbar.setProgress(0);
        }
    }

    /**
     * Empty names are skipped, so the label keeps its last value; the null check covers calls
     * after unbinding.
     */
    private void updateTimeText(int whichPosition) {
        String name = presenter.getNameAt(whichPosition);
        if (!TextUtils.isEmpty(name) && mTimeView != null) {
            mTimeView.setText(name);
        }
    }

    /**
     * The seeking flag set at the start of a drag is cleared only when the player reports a
     * completed seek, not when the finger lifts.
     */
    private final PlayerEventListener playerListener = new PlayerEventListener() {
        @Override
        public void onSeekComplete() {
            seeking = false;
            if (mLyricView != null) {
                mLyricView.setSeekCompletion(false);
            }
        }
    };

    @Override
    public void onTimer(CountdownTimer timer) {
        refreshProgress();
    }

    @Override
    public boolean isSelected() {
        return seeking;
    }

    private SeekBar.OnSeekBarChangeListener createSeekBarListener() {
        return new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (seekBar != null && presenter.isPlaying()) {
                    int pos2 = (int) (presenter.getCurrentIndex() * 1.0f * progress / 100) + 2000;
                    if (fromUser) {
                        presenter.seekTo(pos2);
                        updateTimeText(presenter.getSize());
                        mLyricView.setLoopStart(presenter.getSize());
                        int currentPos = presenter.getPositionAt(presenter.getSize());
                        if (currentPos != -1) {
                            mSpectrumView.moveToPosition(currentPos);
                        }
                        showProgress(TimelineDimens.getCurrentDuration());
                    } else {
                        if (pos2 < (presenter.getSize() - 1000)) {
                            seekToPosition(pos2);
                        }
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                seeking = true;
                userTouched = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int seekProgress = seekBar.getProgress();
                int pos2 = (int) (presenter.getCurrentIndex() * 1.0f * seekProgress / 100);
                if (presenter.getCurrentIndex() - pos2 < TimelineDimens.getCurrentDuration()) {
                    pos2 = presenter.getCurrentIndex() - TimelineDimens.getCurrentDuration();
                }
                presenter.seekTo(pos2);
                mLyricView.setLoopStart(presenter.getSize());
                updateTimeText(presenter.getSize());
                MakePlayerManager.getInstance().seekTo(pos2);
                seekToPosition(pos2);

                if (!MakePlayerManager.getInstance().isPlaying()) {
                    MakePlayerManager.getInstance().resume();
                }
            }
        };
    }

    /**
     * The presenter moves first because the lyric loop start, the spectrum position and the label
     * all read presenter.getSize afterwards.
     */
    private void seekToPosition(int pos) {
        presenter.seekTo(pos);
        mLyricView.setLoopStart(presenter.getSize());
        int currentPos = presenter.getPositionAt(presenter.getSize());
        if (currentPos != -1) {
            mSpectrumView.moveToPosition(currentPos);
        }
        updateTimeText(presenter.getSize());
    }

    @OnClick({R.id.ll_add, R.id.ll_sub})
    public void onCutTimeChangeClick(View view) {
        userTouched = true;
        switch (view.getId()) {
            case R.id.ll_add:
                presenter.removeAt(1);
                break;
            case R.id.ll_sub:
                presenter.removeAt(-1);
                break;
        }
        int curTime = TimelineDimens.getCurrentDuration() / 1000;
        if (curTime <= 10) {
            btnAddTime.setEnabled(true);
            btnSubTime.setEnabled(false);
        } else if (curTime >= 20) {
            btnAddTime.setEnabled(false);
            btnSubTime.setEnabled(true);
        } else {
            btnAddTime.setEnabled(true);
            btnSubTime.setEnabled(true);
        }
    }

    private void startAddPicture() {
        // Each failed check re-enables the button that onViewClicked disabled and stops. The
        // checks are: no network, presenter not playing, and a duration that checkDuration
        // rejects. On success the choice is logged when music is known and presenter.clearAll
        // runs, and the button stays disabled.
        if (!NetworkUtils.isConnected()) {
            ToastUtils.showShort("没有联网，暂时不能使用哦");
            btnSelectPic.setEnabled(true);
            return;
        }
        if (!presenter.isPlaying()) {
            ToastUtils.showShort("裁剪出错，请更换其他音频");
            btnSelectPic.setEnabled(true);
            return;
        }
        if (!DurationUtils.checkDuration(presenter.getCurrentIndex())) {
            btnSelectPic.setEnabled(true);
            return;
        }

        if (music != null)
            BehaviorLogger.sendOpt("MAKE_ADD_PIC", music.getMid() + "", music.getName());

        presenter.clearAll();
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }
}
