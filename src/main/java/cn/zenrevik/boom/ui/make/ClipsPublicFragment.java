/*
 * Drives the publish screen for a clip: newInstance packs picture and audio paths, video size,
 * start offset, duration, music id, type and a source label into arguments, and readArguments
 * restores them before any view exists. The user edits a description capped at 36 characters,
 * picks up to five tags, a topic that arrives as an EventBus TopicBean, and two checkboxes, and
 * each of these marks the screen as edited. Tapping the preview plays the video full screen, and a
 * countdown timer repaints the lyric overlay while it plays. Publishing hands every value to the
 * presenter, which reports back through showTags, showPhrase on success and showTagAt on failure.
 * The fields wasPlaying and savedPosition link onPause, onResume and the media player callbacks so
 * that playback can resume where it stopped.
 */
package cn.zenrevik.boom.ui.make;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewConfigurationCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;

import cn.zenrevik.boom.R;
import cn.zenrevik.boom.user.UserManager;
import cn.zenrevik.boom.event.UploadEvent;
import cn.zenrevik.boom.http.bean.video.TagBean;
import cn.zenrevik.boom.http.bean.video.TopicBean;
import cn.zenrevik.boom.ui.login.LoginActivity;
import cn.zenrevik.boom.ui.make.adapter.PublicTagAdapter;
import cn.zenrevik.boom.ui.make.clip.presenter.TagUploadPresenter;
import cn.zenrevik.boom.ui.make.view.PublishView;
import cn.zenrevik.boom.ui.make.view2.TagView;
import cn.zenrevik.boom.ui.musicclips.MusicClipsFragment;
import cn.zenrevik.boom.ui.widget.SimpleLyricView;
import cn.zenrevik.common.base.BaseFragment;
import cn.zenrevik.common.ui.GlideImageLoader;
import cn.zenrevik.player.bean.PhraseBean;
import cn.zenrevik.player.lyrics.LyricsDefine;
import cn.zenrevik.player.lyrics.Lyrics;
import cn.zenrevik.player.modulemgr.ModuleManager;
import cn.zenrevik.player.util.CountdownTimer;
import cn.zenrevik.service.PlayProxy;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.KeyboardUtils;
import com.blankj.utilcode.util.NetworkUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import me.yokeyword.fragmentation.ISupportFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements TagView so the presenter can push tags and upload results back to it, and
 * TimerListener so the countdown timer can call onTimer to refresh the lyric overlay.
 */
public class ClipsPublicFragment extends BaseFragment implements TagView, CountdownTimer.TimerListener {
    /**
     * Created in onViewCreated and set to null in onDestroyView, so upload, which does not check
     * for null, must run while the view exists.
     */
    private PublishView presenter;
    private int videoType = 1;
    private String picturePath;
    private String audioPath;
    private int audioWidth;
    private int audioHeight;
    /**
     * Added to the video's millisecond position when looking up lyric lines, so a clip that starts
     * 30000 into the song and is 2000 into playback locates the line at 32000.
     */
    private int startOffset;
    private float duration;
    private long musicId;
    /**
     * Set in onPause when the video view is visible, read by onResume and the prepared listener,
     * then reset to false at the end of onResume.
     */
    private boolean wasPlaying;
    private Animation fadeInAnimation;
    private Animation fadeOutAnimation;
    /**
     * Playback position saved on pause. A value above zero means a resume seek is pending, and
     * onSeekComplete starts playback and zeroes it.
     */
    private int savedPosition;
    /**
     * Started with 50 in onViewCreated and stopped in onDestroyView, so onTimer cannot fire after
     * the views are unbound.
     */
    private CountdownTimer timer;
    @BindView(R.id.as_preview_video_bg)
    ImageView imgVideoBg;
    @BindView(R.id.as_preview_bg)
    ImageView mPreviewBg;
    @BindView(R.id.as_preview_topictext)
    TextView searchTopicBtn;
    /**
     * Null means no topic is chosen. It is set by onReceiveTopicSelected and cleared by the clear
     * button.
     */
    private TopicBean topic = null;
    /**
     * Set by every user interaction. onBackPressedSupport uses it to decide whether leaving needs
     * a confirmation dialog.
     */
    boolean edited = false;
    @BindView(R.id.as_preview_topicclearbtn)
    View mTopicClearBtn;
    @BindView(R.id.cb_authority_status)
    CheckBox mCbAuthorityBox;
    @BindView(R.id.cb_lyric_status)
    CheckBox mCbLyricBox;
    @BindView(R.id.as_preview_lyric)
    SimpleLyricView lyricView;
    @BindView(R.id.as_preview_publicbtn)
    View mPublicBtn;
    @BindView(R.id.as_preview_video_layout)
    View mVideoLayout;
    @BindView(R.id.as_preview_videoview)
    VideoView mVideoView;
    @BindView(R.id.search_main_hotword_list)
    RecyclerView wordRecyclerView;
    @BindView(R.id.as_preview_descedit)
    EditText mDescEdit;
    /**
     * Scaled paging touch slop, used as the largest finger movement that still counts as a tap on
     * the video.
     */
    private int touchSlop;
    private PublicTagAdapter tagAdapter;
    /**
     * Mirrors the number of chosen tags in the adapter so the click listener can enforce the limit
     * of five. showTags resyncs it from the adapter.
     */
    private int selectedTagCount = 0;
    private String previewTitle;
    /**
     * Keeps back presses from stacking a second confirmation dialog while one is open. The
     * negative button clears it.
     */
    private boolean dialogShowing;
    private boolean uploading;
    /**
     * Window soft input mode saved in onCreate before it is switched to pan, and restored in
     * onDestroy.
     */
    private int savedSoftInputMode;

    /**
     * Toggles a tag and enforces the limit of five. Deselecting always succeeds and decrements the
     * count. Selecting while five are already chosen shows a toast and leaves the tag unchanged.
     * Either click still marks the screen edited.
     */
    private BaseQuickAdapter.OnItemClickListener tagClickListener = new BaseQuickAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
            edited = true;
            if (tagAdapter != null) {
                if (tagAdapter.getItem(position).isChoosed()) {
                    tagAdapter.toggleTag(position);
                    selectedTagCount--;
                } else {
                    if (selectedTagCount >= 5) {
                        ToastUtils.showShort("最多只能选择5个标签哦～");
                        return;
                    }
                    tagAdapter.toggleTag(position);
                    selectedTagCount++;
                }
            }
        }
    };

    /**
     * Treats a DOWN followed by an UP as a tap only when the finger moved less than touchSlop on
     * both axes. A tap hides the video layout. It returns true, so every event is consumed here.
     */
    private View.OnTouchListener videoTouchListener = new View.OnTouchListener() {
        float downX;
        float downY;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downX = event.getX();
                    downY = event.getY();
                    break;
                case MotionEvent.ACTION_UP: {
                    float upX = event.getX();
                    float upY = event.getY();

                    // Zero means no DOWN was recorded. With a touchSlop of 16, a DOWN at (100,200)
                    // and an UP at (105,203) counts as a tap, but an UP at (130,203) does not.
                    if (downY > 0 && downX > 0
                            && Math.abs(upX - downX) < touchSlop  //忽略手指移动
                            && Math.abs(upY - downY) < touchSlop) {
                        hideVideoLayout(v);
                    }
                    // Clearing the coordinates keeps a later UP without a matching DOWN from
                    // passing the check.
                    downX = 0;
                    downY = 0;
                    break;
                }
                case MotionEvent.ACTION_CANCEL:
                    downX = 0;
                    downY = 0;
                    break;
            }
            return true;
        }
    };

    @OnClick(R.id.as_preview_video_layout)
    public void onVideoLayoutClick(View v) {
        hideVideoLayout(v);
    }

    /**
     * Hides the keyboard, then sets the video path, which starts preparation, before fading the
     * layout in. The prepared listener in initViews starts playback.
     */
    @OnClick(R.id.as_preview_image_layout)
    public void onPreviewImageClick(View v) {
        KeyboardUtils.hideSoftInput(mDescEdit);
        setupVideoPlayback();
        mVideoLayout.setVisibility(View.VISIBLE);
        mVideoLayout.startAnimation(fadeInAnimation);
    }

    @OnClick(R.id.as_preview_topicclearbtn)
    public void onTopicClearBtnClick(View v) {
        // Marks the screen edited even when no topic is set.
        edited = true;
        if (topic != null) {
            topic = null;
            searchTopicBtn.setText("");
            mTopicClearBtn.setVisibility(View.INVISIBLE);
        }
    }

    @OnClick(R.id.as_preview_addtopic)
    public void onSearchTopicBtnClick(View v) {
        edited = true;
        // The topic chosen on the opened screen comes back through onReceiveTopicSelected.
        startFragment(ClipsTopicFragment.newInstance());
    }

    @OnCheckedChanged({R.id.cb_authority_status, R.id.cb_lyric_status})
    public void onCheckBoxChanged() {
        edited = true;
    }

    /**
     * Toggling the checkbox here also fires onCheckBoxChanged, which marks the screen edited a
     * second time.
     */
    @OnClick({R.id.status_authority_layout, R.id.tv_status_authority})
    public void onAuthorityLayoutClick(View v) {
        edited = true;
        boolean checked = mCbAuthorityBox.isChecked();
        mCbAuthorityBox.setChecked(!checked);
    }

    @OnClick(R.id.status_lyric_layout)
    public void onLyricLayoutClick(View v) {

        edited = true;
        boolean checked = mCbLyricBox.isChecked();
        mCbLyricBox.setChecked(!checked);
    }

    /*  点击发布按钮  */
    @OnClick(R.id.as_preview_publicbtn)
    public void onPublicBtnClick(View v) {
        // Publishing needs a non-empty description. A logged-in user gets the button disabled
        // until showTagAt re-enables it on failure. Otherwise the login screen opens, and onLogin
        // starts the upload.
        if (TextUtils.isEmpty(mDescEdit.getText().toString())) {
            ToastUtils.showShort("请填写描述");
            v.setEnabled(true);
            return;
        }
        if (UserManager.getInstance().isLoggedIn()) {
            v.setEnabled(false);
            upload();
        } else {
            LoginActivity.start(getActivity());
        }
    }

    /**
     * The bundle keys must match the ones readArguments reads back. A missing video_type falls
     * back to 1 there.
     */
    public static ISupportFragment newInstance(String picture, String audio, int audioWidth, int audioHeight, int start, float duration, long musicid, int videoType, String psrc) {
        Bundle bundle = new Bundle();
        bundle.putString("picture", picture);
        bundle.putString("audio", audio);
        bundle.putString("psrc", psrc);
        bundle.putInt("start", start);
        bundle.putInt("audio_width", audioWidth);
        bundle.putInt("audio_height", audioHeight);
        bundle.putLong("musicid", musicid);
        bundle.putFloat("duration", duration);
        bundle.putInt("video_type", videoType);
        ClipsPublicFragment fragment = new ClipsPublicFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saves the current mode, then switches to pan so the keyboard shifts the window instead
        // of resizing it. onDestroy restores the saved mode.
        savedSoftInputMode = getActivity().getWindow().getAttributes().softInputMode;
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        ViewConfiguration conf = ViewConfiguration.get(getActivity());
        touchSlop = ViewConfigurationCompat.getScaledPagingTouchSlop(conf);
        // Arguments are read here, before any view exists, so initViews can already use
        // picturePath.
        readArguments(getArguments());

        fadeInAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in);
        fadeOutAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_clips_public, null);
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The timer starts before initViews, and onTimer reads the ButterKnife-bound views, which
        // exist by this point. The presenter is created after the views are set up and receives
        // the music id as a string through showMessage.
        setupToolbar(R.id.toolbar, R.string.publish_audiostream_title);
        timer = new CountdownTimer(this);
        timer.start(50);
        initViews();
        presenter = new TagUploadPresenter(this);
        presenter.showEmptyState();
        selectedTagCount = 0;
        presenter.showMessage(String.valueOf(musicId));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Starts paused. Playback resumes only if it was running at pause time and the global
        // player is not in the PLAYING status: a saved position is sought, and onSeekComplete then
        // starts playback; otherwise playback starts from the current point. For example, pausing
        // at 4200 makes onPause save 4200, this seeks to it, and the seek callback restarts and
        // zeroes it.
        mVideoView.pause();
        if (wasPlaying && ModuleManager.getPlayControl().getStatus() != PlayProxy.Status.PLAYING) {
            if (savedPosition > 0) {
                mVideoView.seekTo(savedPosition);
            } else {
                mVideoView.start();
            }
        }
        if (!wasPlaying) {
            mVideoView.pause();
        }
        wasPlaying = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Checks the visibility of the video view itself, not of its enclosing layout.
        if (mVideoView.getVisibility() == View.VISIBLE) {
            wasPlaying = true;
            savedPosition = mVideoView.getCurrentPosition();
            mVideoView.pause();
        } else {
            savedPosition = 0;
        }
        hideKeyboard();
    }

    @Override
    public void onDestroyView() {
        // The timer is stopped first so that no tick touches views during teardown. The prepared
        // listener is detached so the player cannot call back into this fragment.
        if (timer != null) {
            timer.stop();
            timer = null;
        }
        if (presenter != null) {
            presenter.showContentState();
            presenter = null;
        }
        dismissLoadingDialog();
        if (mVideoView != null) {
            mVideoView.setOnPreparedListener(null);
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        getActivity().getWindow().setSoftInputMode(savedSoftInputMode);
        super.onDestroy();
    }

    @Override
    protected void onNavigationClick(View view) {
        // The toolbar's navigation button follows the back-press rules and finishes the page only
        // when the back handler does not consume the press.
        if (!onBackPressedSupport()) {
            finishPage();
        }
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public boolean onBackPressedSupport() {
        // For a logged-in user, back passes through with no dialog when nothing was edited and no
        // loading dialog is showing, and also while a confirmation is already open. Otherwise a
        // confirmation dialog appears, and its positive button finishes the page.
        if (UserManager.getInstance().isLoggedIn()) {
            if (!isLoadingDialogShowing() && !edited) {
                return false;
            }
            if (dialogShowing) {
                return false;
            }
            dialogShowing = true;
            new com.afollestad.materialdialogs.MaterialDialog.Builder(ActivityUtils.getTopActivity())
                    .title("警告")
                    .content("你确认要放弃当前操作吗？")
                    .cancelable(false)
                    .canceledOnTouchOutside(false)
                    .positiveText("确定")
                    .negativeText("取消")
                    .onPositive((dialog, action) -> finishPage())
                    .onNegative((dialog, action) -> dialogShowing = false)
                    .build()
                    .show();
            return true;
        } else {
            // A user who is not logged in always gets a dialog. The positive button pops back
            // through ClipsLyricFragment, inclusive, and the negative button finishes only this
            // page.
            new com.afollestad.materialdialogs.MaterialDialog.Builder(ActivityUtils.getTopActivity())
                    .title("警告")
                    .content("是否退出制作？")
                    .cancelable(false)
                    .canceledOnTouchOutside(false)
                    .positiveText("确认退出")
                    .negativeText("上一步")
                    .onPositive((dialog, action) -> popTo(ClipsLyricFragment.class, true))
                    .onNegative((dialog, action) -> finishPage())
                    .build()
                    .show();
        }
        return true;
    }

    private void initViews() {
        // The image loads only when the path is non-empty, so a missing picture argument leaves
        // the preview as laid out.
        if (!TextUtils.isEmpty(picturePath)) {
            GlideImageLoader.showImageWithDrawable(mPreviewBg, picturePath, R.drawable.clips_hot_pic_preview_def, null);
        }
        mDescEdit.setInputType(InputType.TYPE_CLASS_TEXT
                | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS
                | InputType.TYPE_TEXT_FLAG_MULTI_LINE
                | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        mDescEdit.setSingleLine(false);
        // Enter without Shift (key code 66) ends editing instead of adding a line. The event is
        // null for plain IME actions, which return false and keep the default handling.
        mDescEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (event != null) {
                    if (!event.isShiftPressed() && event.getKeyCode() == 66) {
                        mDescEdit.clearFocus();
                        hideKeyboard();
                        return true;  //IGNORE NEWLINE
                    }
                }
                return false;
            }
        });
        mDescEdit.setHorizontalScrollBarEnabled(false);
        mDescEdit.addTextChangedListener(descTextWatcher);
        mVideoView.setOnTouchListener(videoTouchListener);
        // Playback loops. It starts at once unless a resume seek is pending, meaning savedPosition
        // is at least 1 and wasPlaying is true, in which case onSeekComplete starts it after the
        // seek.
        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
                    @Override
                    public void onSeekComplete(MediaPlayer mp) {
                        if (savedPosition > 0) {
                            mVideoView.start();
                            savedPosition = 0;
                        }
                    }
                });
                mp.setLooping(true);
                if (savedPosition < 1 || !wasPlaying) {
                    mp.start();
                }
            }
        });
    }

    private void setupVideoPlayback() {
        // Both sizes default to 0 when the arguments are missing, so the layout is resized only
        // when the real dimensions are known.
        if (audioWidth > 0 && audioHeight > 0) {
            adjustVideoLayout(audioWidth, audioHeight);
        }
        mVideoView.setVideoPath(audioPath);
    }

    /**
     * With null arguments every field keeps its default. A non-empty psrc is prefixed to the fixed
     * preview-title suffix.
     */
    private void readArguments(Bundle args) {
        if (args != null) {
            picturePath = args.getString("picture");
            audioPath = args.getString("audio");
            startOffset = args.getInt("start");
            audioWidth = args.getInt("audio_width");
            audioHeight = args.getInt("audio_height");

            previewTitle = args.getString("psrc");
            if (TextUtils.isEmpty(previewTitle)) {
                previewTitle = "发布预览->";
            } else {
                previewTitle = previewTitle + "发布预览->";
            }

            musicId = args.getLong("musicid");
            duration = args.getFloat("duration");
            videoType = args.getInt("video_type", 1);
        }
    }

    /**
     * 调整播放布局大小和位置
     */
    public void adjustVideoLayout(int videoWidth, int videoHeight) {
        // The cast needs the parent to supply MarginLayoutParams, because the margins below centre
        // the video.
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) mVideoView.getLayoutParams();

        int screenWidth = ScreenUtils.getScreenWidth();
        int screenHeight = ScreenUtils.getScreenHeight();

        // Landscape video fills the screen width, with the height scaled by float division. A
        // 1920x1080 video on a 1080-wide screen gets a height of 1080/1920*1080 = 607.
        if (videoWidth > videoHeight) {
            //左右贴边，上下居中
            GlideImageLoader.showBlurImage(imgVideoBg, "file://" + picturePath, R.drawable.video_full_screen_bg);

            layoutParams.width = screenWidth;
            layoutParams.height = (int) ((Float.valueOf(videoHeight) / videoWidth) * screenWidth);
        } else {
            //上下贴边，左右居中
            layoutParams.height = screenHeight;
            // A video shorter than the screen is scaled to full height and centred horizontally. A
            // 720x1280 video on a 1080x1920 screen gets a width of 720*1.5 = 1080 and margins of
            // 0. A wider result gives negative side margins.
            if (videoHeight < screenHeight) {
                layoutParams.width = (int) (videoWidth * (Float.valueOf(screenHeight) / videoHeight));
                layoutParams.leftMargin = (screenWidth - layoutParams.width) / 2;
                layoutParams.rightMargin = layoutParams.leftMargin;
            } else {
                // A video taller than the screen fills the width and is centred vertically. A
                // 1080x2400 video on a 1080x1920 screen keeps a height of 2400, with top and
                // bottom margins of (1920-2400)/2 = -240.
                layoutParams.width = screenWidth;
                layoutParams.height = (int) (videoHeight * (Float.valueOf(screenWidth) / videoWidth));
                layoutParams.topMargin = (screenHeight - layoutParams.height) / 2;
                layoutParams.bottomMargin = layoutParams.topMargin;
            }
        }

        ViewGroup parent = (ViewGroup) mVideoView.getParent();
        parent.updateViewLayout(mVideoView, layoutParams);
        // The lyric view is re-laid out so it follows the new video bounds.
        lyricView.requestLayout();
    }

    private void hideVideoLayout(View v) {
        // Stops playback before the fade-out. Showing the layout again needs a fresh setVideoPath,
        // which setupVideoPlayback supplies.
        mVideoView.stopPlayback();
        mVideoLayout.startAnimation(fadeOutAnimation);
        mVideoLayout.setVisibility(View.INVISIBLE);
    }

    /**
     * EventBus delivers this on the main thread. The topic is applied only while the views are
     * bound, because searchTopicBtn is null otherwise.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveTopicSelected(TopicBean topic) {
        if (topic != null) {
            if (searchTopicBtn != null) {
                searchTopicBtn.setText(topic.getName());
                this.topic = topic;
                mTopicClearBtn.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void onLogin() {
        super.onLogin();
        // Starts the upload right after the login callback, without going back through
        // onPublicBtnClick.
        upload();
    }

    private void upload() {
        // The loading dialog stays up until showPhrase or showTagAt dismisses it.
        showLoadingDialog("启动上传");
        uploading = true;
        String desc = mDescEdit.getText().toString();
        try {
            if (false) {
                throw (UnsupportedEncodingException) null;
            }
            // Null when tags were never shown, because the adapter is created only when a
            // non-empty tag list arrives.
            String selectedTags = tagAdapter != null ? tagAdapter.getSelectedIds() : null;
            presenter.publishVideo(picturePath, audioPath, startOffset, audioWidth, audioHeight, duration, desc, topic, selectedTags, "" + musicId, videoType, mCbAuthorityBox.isChecked(), mCbLyricBox.isChecked());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            uploading = false;
            if (mPublicBtn != null) {
                mPublicBtn.setEnabled(true);
            }
        }
    }

    @Override
    public void showTags(List<TagBean> hotWordList) {
        // Ignores results that arrive after the fragment is detached or the views are unbound. A
        // null or empty list leaves any current tags in place.
        if (getActivity() == null || isDetached()) return;


        if (wordRecyclerView == null) return;

        if (hotWordList != null && hotWordList.size() > 0) {
            if (tagAdapter == null) {
                tagAdapter = new PublicTagAdapter(null);
                tagAdapter.setOnItemClickListener(tagClickListener);

                // Three spans on a horizontal grid lay tags out in three rows that scroll
                // sideways. The adapter is created only once and gets new data on each later call.
                StaggeredGridLayoutManager manager = new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.HORIZONTAL);
                wordRecyclerView.setLayoutManager(manager);
                wordRecyclerView.setAdapter(tagAdapter);
            }
            tagAdapter.setNewData(hotWordList);
            // Recounted from the adapter so tags that arrive already chosen count toward the limit
            // of five.
            selectedTagCount = tagAdapter.getSelectedCount();
        }
    }

    @Override
    public void showPhrase(PhraseBean phrase) {
        dismissLoadingDialog();
        uploading = false;
        ToastUtils.showShort("上传成功");
        // The upload event is posted before the success screen opens. That screen gets the single
        // phrase, is marked public unless the phrase is private, and carries previewTitle.
        EventBus.getDefault().post(new UploadEvent(phrase));

        ArrayList<PhraseBean> phrases = new ArrayList<PhraseBean>();
        phrases.add(phrase);
        ISupportFragment item = MusicClipsFragment.Companion.newInstance(phrases, 0, false, !phrase.isPrivate(), previewTitle, false);
        // Replaces this screen and pops everything up to and including ClipsLyricFragment.
        startWithPopTo(item, ClipsLyricFragment.class, true);
    }

    private TextWatcher descTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (s == null) {
                return;
            }
            edited = true;
            // Caps the description at 36 characters. Pasting 40 characters keeps the first 36 and
            // puts the cursor after them. The watcher is removed around setText so that the
            // truncation does not call this method again.
            if (s.length() > 36) {
                ToastUtils.showShort("字符超出限制！最多36个字");
                mDescEdit.removeTextChangedListener(descTextWatcher);
                mDescEdit.setText(s.subSequence(0, 36));
                mDescEdit.addTextChangedListener(descTextWatcher);
                mDescEdit.setSelection(36);

            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    @Override
    public void showTagAt(int code, String errMsg) {
        // Re-enables the publish button and dismisses the dialog. Debug builds show the raw error
        // message, and release builds choose a message by connectivity.
        uploading = false;
        if (mPublicBtn != null) {
            mPublicBtn.setEnabled(true);
        }
        dismissLoadingDialog();
        if (AppUtils.isAppDebug()) {
            ToastUtils.showShort("上传失败：" + errMsg);
        } else {
            if (NetworkUtils.isConnected()) {
                ToastUtils.showShort("上传失败，请稍候重试");
            } else {
                ToastUtils.showShort("没有联网，暂时不能上传哦");
            }
        }
    }

    @Override
    public void onTimer(CountdownTimer timer) {
        // Runs on each timer tick but changes the overlay only while the video plays, so a paused
        // video keeps its last state. The lyric checkbox decides whether the overlay shows.
        if (lyricView != null && mVideoView.isPlaying()) {
            if (mCbLyricBox.isChecked()) {
                updateLyric();
                lyricView.setVisibility(View.VISIBLE);
            } else {
                lyricView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Reused on every tick, so locate fills the same object instead of allocating a new one.
     */
    private LyricsDefine.LyricsPosition lyricResult = new LyricsDefine.LyricsPosition();

    public void updateLyric() {
        // Each search status that is not final shows a status message on the top line. Only the
        // remaining statuses read lyric lines.
        LyricsDefine.LyricsSearchStatus st = ModuleManager.getLyrics().getSearchStatus();
        if (st == LyricsDefine.LyricsSearchStatus.SEARCHING) {
            lyricView.setTopText("正在搜索歌词...");
        } else if (st == LyricsDefine.LyricsSearchStatus.INITIALIZATION) {
            lyricView.setTopText("歌词搜索启动...");
        } else if (st == LyricsDefine.LyricsSearchStatus.FAIL) {
            lyricView.setTopText("歌词搜索失败...");
        } else if (st == LyricsDefine.LyricsSearchStatus.CANCEL) {
            lyricView.setTopText("歌词搜索取消...");
        } else if (st == LyricsDefine.LyricsSearchStatus.NONE) {
            lyricView.setTopText("歌词没找到...");
        } else {
            Lyrics lyric = ModuleManager.getLyrics().getLyrics();
            if (lyric == null)
                return;

            // Locates the line for the song position, which is the video position plus the clip's
            // start offset. The found index is matched in the loop below.
            lyric.locate(mVideoView.getCurrentPosition() + this.startOffset, lyricResult);
            int index = lyricResult.lineIndex;

            List<String> lines = lyric.getLines();
            List<Integer> times = lyric.getTimes();
            // Lines and times must be non-empty and of equal length, so times.get(i) pairs with
            // lines.get(i).
            if (null != lines && lines.size() > 0 && null != times && times.size() > 0 && lines.size() == times.size()) {
                for (int i = 0; i < times.size(); i++) {
                    if (i == index) {
                        String str_1 = lines.get(i);
                        if (!TextUtils.isEmpty(str_1)) {
                            // The check on i keeps i+2 in range. When the next two lines share a
                            // timestamp, as in times [1000, 5000, 5000] with index 0, the next
                            // line shows below the current one. Otherwise the bottom line is
                            // cleared.
                            if (i < times.size() - 2) {
                                if (times.get(i + 1).intValue() == times.get(i + 2).intValue()) {
                                    lyricView.setTopText(str_1);
                                    lyricView.setDownText(lines.get(i + 1));
                                } else {
                                    lyricView.setTopText(str_1);
                                    lyricView.setDownText("");
                                }
                            } else if (i <= lines.size() - 1) {
                                lyricView.setTopText(str_1);
                                lyricView.setDownText("");
                            }
                        }
                    }

                }
            }
        }
    }
}
