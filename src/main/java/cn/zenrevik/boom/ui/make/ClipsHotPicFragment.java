/*
 * Lets the user pick a picture for a music clip, either one from a server-supplied hot list or a
 * local one from the picture browser, then previews it with the clip's audio and lyrics and
 * composes the two into an MP4 with IjkUtil. After the view is created, the arguments are read,
 * the horizontal list is set up and the presenter is asked for data. It answers through
 * showHotPics or showCount. Selecting a hot picture downloads it into a cache file if it is not
 * already there; the download listener and the browser result both end in showPreview, which sets
 * picPath and starts the audio. A CountdownTimer ticks onTimer to refresh the lyric line, and the
 * OK button runs composeVideo, whose callback opens the publish fragment on success. The
 * selectedPic, picPath, composing and cancelRequested fields are shared between these paths.
 */
package cn.zenrevik.boom.ui.make;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.zenrevik.boom.R;
import cn.zenrevik.boom.http.bean.HotPicBean;
import cn.zenrevik.boom.http.download.Downloader;
import cn.zenrevik.boom.stat.BehaviorLogger;
import cn.zenrevik.boom.ui.make.player.MakePlayerManager;
import cn.zenrevik.boom.ui.make.adapter.HotPicAdapter;
import cn.zenrevik.boom.ui.make.presenter.IHotPicPresenter;
import cn.zenrevik.boom.ui.make.clip.presenter.HotPicPresenter;
import cn.zenrevik.boom.ui.make.view2.HotPicView;
import cn.zenrevik.boom.ui.widget.SimpleLyricView;
import cn.zenrevik.boom.util.ImageUtils;
import cn.zenrevik.common.ui.GlideImageLoader;
import cn.zenrevik.common.base.BaseFragment;
import cn.zenrevik.common.view.MultipleStatusView;
import cn.zenrevik.player.lyrics.Lyrics;
import cn.zenrevik.player.lyrics.LyricsDefine;
import cn.zenrevik.player.messagemgr.MessageCenter;
import cn.zenrevik.player.modulemgr.ModuleManager;
import cn.zenrevik.player.util.CountdownTimer;
import cn.zenrevik.player.util.DensityUtils;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.EncryptUtils;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.NetworkUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.ArrayList;
import java.util.List;

import org.ijkplayer.IjkUtil;

/**
 * Serves as the presenter's view, receiving the loaded list or the failure path, and as the timer
 * listener that drives lyric refresh.
 */
public class ClipsHotPicFragment extends BaseFragment implements HotPicView, CountdownTimer.TimerListener {

    @BindView(R.id.hotpic_preview_bg)
    ImageView imgPreviewBg;
    @BindView(R.id.hotpic_preview)
    ImageView imgPreview;
    @BindView(R.id.hotpic_okbtn)
    View btnOk;
    @BindView(R.id.hotpic_change)
    View btnChange;
    @BindView(R.id.hotpic_list)
    RecyclerView recyclerView;
    @BindView(R.id.hotpic_lyric)
    SimpleLyricView lyricView;
    /**
     * Created and attached in onCreate and detached in onDestroy, so it outlives individual view
     * creations.
     */
    private IHotPicPresenter presenter;

    private HotPicAdapter adapter;
    private MultipleStatusView statusView;
    /**
     * Path of the picture currently previewed. It stays null until showPreview finds the file, and
     * it gates the OK button, auto-selection in showHotPics and the resume/pause logic in the
     * visibility callbacks.
     */
    private String picPath;
    /**
     * Keeps the exit confirmation from being stacked. Only the dialog's negative button sets it
     * back to false.
     */
    private boolean dialogShowing;

    /**
     * Set as soon as the user picks or reloads anything, so that confirmExit asks before leaving.
     */
    boolean picChanged	= false;



    @OnClick(R.id.hotpic_okbtn)
    public void onOkBtnClick(View view) {
        // The picture's own pixel size becomes the video size. The GIF check ignores case, so
        // "A.GIF" takes the GIF branch.
        if (picPath != null) {
            int [] imgSize = ImageUtils.getImageSize(picPath);
            composeVideo(picPath, imgSize[0], imgSize[1], picPath.toLowerCase().endsWith(".gif"));
        } else {
            ToastUtils.showShort("请先选择图片");
        }
    }

    @OnClick(R.id.hotpic_change)
    public void onChangeBtnClick(View view) {
        // Reloading needs the network. Without it, the current list and selection are left
        // untouched.
        if (!NetworkUtils.isConnected()) {
            ToastUtils.showShort("当前网络不可用，请检查网络连接");
            return;
        }
        picChanged	= true;
        recyclerView.scrollToPosition(0);
        loadData();
    }

    /**
     * The hot picture currently chosen. Download callbacks compare their URL against its image
     * URL, so a finished download of a previously chosen picture is ignored.
     */
    private HotPicBean selectedPic;
    private BaseQuickAdapter.OnItemClickListener itemClickListener = new BaseQuickAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
            picChanged	= true;
            // Position 0 is the placeholder from prependEmptyItem. It stops the music and opens
            // the local picture browser under request code 2001, which onFragmentResult handles.
            if (position < 1) {
                MakePlayerManager.getInstance().stop();
                startForResult(ClipsPicBrowseFragment.newInstance(audioFile, audioStart, (int)audioDuration, musicRid, pagePsrc), 2001);
            } else {
                if (!NetworkUtils.isConnected()) {
                    ToastUtils.showShort("当前网络不可用，请检查网络连接");
                    return;
                }
                HotPicBean pic = ClipsHotPicFragment.this.adapter.getItem(position);
                // Clears the highlight of the previous choice before marking the new one, so at
                // most one item shows as selected.
                if (selectedPic != null) {
                    selectedPic.isSelected = false;
                    ClipsHotPicFragment.this.adapter.refreshItem(selectedPic);
                }
                if (pic != null) {
                    pic.isSelected = true;
                    ClipsHotPicFragment.this.adapter.notifyItemChanged(position);
                    selectHotPic(pic);
                }
            }
        }
    };

    private void selectHotPic(HotPicBean picBean) {
        MakePlayerManager.getInstance().stop();
        String downloadPath;
        String pathSuffix = ".jpg";
        if (!TextUtils.isEmpty(picBean.getImg())) {
            int dotIndex = picBean.getImg().lastIndexOf('.');
            if (dotIndex > 0) {
                pathSuffix = picBean.getImg().substring(dotIndex);
            }
        }
        downloadPath = DensityUtils.getCacheDir(23) + "hotpic_" + picBean.getId() + pathSuffix;
        // Assigned before the download starts so that the listener's URL check matches this
        // picture.
        selectedPic = picBean;
        if (FileUtils.isFileExists(downloadPath)) {
            picBean.isDownloaded = true;
            showPreview(downloadPath);
        } else {
            Downloader.download(picBean.getImg(), downloadPath, downloadListener);
        }
    }

    private Downloader.DownloadListener downloadListener = new Downloader.DownloadListener() {
        @Override
        public void onStart(String url) {

        }

        @Override
        public void onProgress2(String url, int progress) {

        }

        @Override
        public void onComplete(String url, String target) {
            // Only the download for the current selection updates the preview; completions for
            // earlier picks are dropped.
            if (selectedPic != null && TextUtils.equals(url, selectedPic.getImg())) {
                showPreview(target);
            }
        }

        @Override
        public void onError2(String url, int code, String msg) {
            // A failed download for the current selection shows a toast and unmarks the item in
            // the list.
            if (selectedPic == null || !TextUtils.equals(url, selectedPic.getImg())) {
                return;
            }
            ToastUtils.showShort("图片下载失败");
            selectedPic.isSelected = false;
            adapter.refreshItem(selectedPic);
        }
    };

    /**
     * Rejects paths with no file behind them, then records picPath and restarts the clip's audio
     * from 0. A landscape picture (width greater than height, e.g. 1280x720) gets a blurred copy
     * as the background plus the full image. A square or portrait one, e.g. 500x500, clears the
     * background and is shown with a placeholder.
     */
    private void showPreview(String target) {
        if (!FileUtils.isFileExists(target)) {
            ToastUtils.showShort("文件不存在");
            return;
        }
        picPath = target;
        if (selectedPic != null) {
            selectedPic.isDownloaded = true;
            adapter.refreshItem(selectedPic);
        }
        MakePlayerManager.getInstance().play(audioFile, 0);
        int [] imgSize = ImageUtils.getImageSize(picPath);
        if (imgSize[0] > imgSize[1]) {
            // The view fields are nulled when the binding is undone, and a download can complete
            // after that, hence these checks.
            if (imgPreviewBg != null) {
                GlideImageLoader.showBlurImage(imgPreviewBg, "file://" + picPath, R.drawable.clips_hot_pic_preview_def);
            }
            if (imgPreview != null) {
                GlideImageLoader.showImageFull(imgPreview, "file://" + picPath);
            }

        } else {
            if (imgPreviewBg != null) {
                imgPreviewBg.setImageResource(0);
            }
            if (imgPreview != null) {
                GlideImageLoader.showImageWithPlaceholder(imgPreview, "file://" + picPath, R.drawable.clips_hot_pic_preview_def);
            }
        }
    }

    private boolean simpleMode = false;
    private boolean multiMode = false;
    private boolean gifMode = false;

    /**
     * Packs the arguments read back by readArguments. The int duration is stored as a float, and
     * the source page label is kept under "parentPsrc".
     */
    public static me.yokeyword.fragmentation.ISupportFragment newInstance(String audioFile, int audioStart, int duration, long musicRid, String pagePsrc) {
        Bundle args = new Bundle();
        args.putString("parentPsrc", pagePsrc);        //增加来源页面
        args.putBoolean("key_simple", false);
        args.putBoolean("key_multi", true);
        args.putBoolean("key_gif", true);
        args.putString("key_audio_file", audioFile);
        args.putInt("key_audio_start", audioStart);
        args.putFloat("key_audio_duration", duration);
        args.putLong("key_music_rid", musicRid);
        ClipsHotPicFragment fragment = new ClipsHotPicFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Missing keys fall back to defaults, e.g. an audio duration of 15 and a music id of -1. This
     * page's label is appended to the source trail, so a trail "A->" becomes "A->" followed by
     * this page's label and "->", and an empty trail starts with this page's label.
     */
    private void readArguments(Bundle args) {
        if (args != null) {
            simpleMode = args.getBoolean("key_simple", false);
            multiMode = args.getBoolean("key_multi", true);
            gifMode = args.getBoolean("key_gif", false);
            gifMode = args.getBoolean("key_gif", false);
            audioFile = args.getString("key_audio_file", "");
            audioStart = args.getInt("key_audio_start", 0);
            audioDuration = args.getFloat("key_audio_duration", 15f);
            musicRid = args.getLong("key_music_rid", -1);
            pagePsrc = args.getString("parentPsrc");        //需要记录来源

            if (TextUtils.isEmpty(pagePsrc)){
                pagePsrc = "热门图片->";
            } else {
                pagePsrc += "热门图片->";
            }
        }
    }

    /**
     * Must run before loadData, because it assigns statusView, which is taken from the adapter's
     * empty view. The list starts with no data and scrolls horizontally.
     */
    private void initViews() {
        setupToolbar(R.id.toolbar, "热门图片", true);
        adapter = new HotPicAdapter(null);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        recyclerView.addItemDecoration(new com.yqritc.recyclerviewflexibledivider.VerticalDividerItemDecoration.Builder(getActivity())
                .sizeResId(R.dimen.find_gird_divider_height)
                .colorResId(R.color.transparent)
                .build());
        recyclerView.setAdapter(adapter);
        adapter.setEmptyView(R.layout.multiple_status_view, recyclerView);
        statusView = (MultipleStatusView)adapter.getEmptyView().findViewById(R.id.multiple_status_view);
        adapter.setOnItemClickListener(itemClickListener);
    }

    /**
     * The loading state stays until the presenter calls showHotPics or showCount, which switch to
     * content.
     */
    private void loadData() {
        statusView.showLoading();
        presenter.loadHotPics();
    }

    /**
     * Always re-enables the OK button. The native task is aborted and the compositor destroyed
     * only while a compose is in progress.
     */
    private void cancelCompose() {
        toggleBackNavigation(true);
        if (composing) {
            IjkUtil.abortTask();
            releaseCompositor();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new HotPicPresenter(this);
        presenter.attach();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_hotpic, container, false);
        // The returned Unbinder nulls every bound view field when it is unbound.
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Arguments are read first so that the audio fields are set before any selection can start
        // playback.
        readArguments(getArguments());
        initViews();
        loadData();
        // The ticker drives onTimer; onDestroyView cancels it together with the view.
        playTimer = new CountdownTimer(this);
        playTimer.start(50);
    }

    @Override
    public void onDestroyView() {
        // Cancelling here keeps onTimer from touching the lyric view once the view is gone.
        if (playTimer != null) {
            playTimer.cancel();
            playTimer = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        presenter.detach();
        super.onDestroy();
    }

    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        // Playback and ticking resume only once a picture has been previewed. The audio restarts
        // from the beginning rather than where it paused.
        if (!TextUtils.isEmpty(picPath)) {
            if (playTimer != null && !playTimer.isRunning()) {
                playTimer.start(50);
            }
            if (!TextUtils.isEmpty(audioFile)) {
                MakePlayerManager.getInstance().play(audioFile, 0);
            }
        }
    }

    @Override
    public void onSupportInvisible() {
        // Mirrors onSupportVisible. The player is stopped only if it is actually playing.
        if (!TextUtils.isEmpty(picPath)) {
            if (playTimer != null && playTimer.isRunning()) {
                playTimer.cancel();
            }
            if (!TextUtils.isEmpty(audioFile) && MakePlayerManager.getInstance().isPlaying()) {
                MakePlayerManager.getInstance().stop();
            }
        }
        super.onSupportInvisible();
    }

    @Override
    public void onFragmentResult(int requestCode, int resultCode, Bundle data) {
        // The local browser's result replaces any hot-picture choice, so that item is unmarked and
        // the returned "filePath" is previewed. Other results go to the base class.
        if (requestCode == 2001 && resultCode == android.app.Activity.RESULT_OK) {
            if (data != null) {
                String chosd = data.getString("filePath");
                if (selectedPic != null) {
                    selectedPic.isSelected = false;
                    adapter.refreshItem(selectedPic);
                }
                showPreview(chosd);
            }
        } else {
            super.onFragmentResult(requestCode, resultCode, data);
        }
    }


    @Override
    public boolean confirmExit() {
        // Returns false, meaning the caller may leave directly, when nothing was picked and no
        // loading dialog is up, or when the dialog is already on screen. Returning true means the
        // dialog now owns the exit.
        if (!isLoadingDialogShowing() && !picChanged) {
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
                .onPositive((dialog, which) -> {
                    // Setting cancelRequested first makes onStopProc skip its result handling for
                    // the aborted compose.
                    cancelRequested = true;
                    cancelCompose();
                    pop();
                })
                .onNegative((dialog, which) -> dialogShowing = false).build().show();
        return true;
    }

    @Override
    protected void onNavigationClick(View view) {
        // If no confirmation was needed, any running compose is cancelled before leaving.
        if (!confirmExit()) {
            cancelCompose();
            pop();
        }
    }

    @Override
    public void showHotPics(List<HotPicBean> data) {
        // prependEmptyItem inserts into this same list, so after the call index 1 is the first
        // server picture and size() includes the placeholder. For example, 3 pictures give a size
        // of 4, and the picture at index 1 is auto-selected. Auto-selection happens only if
        // nothing has been previewed yet.
        adapter.setNewData(prependEmptyItem(data));
        statusView.showContent();
        if (TextUtils.isEmpty(picPath) && data != null && data.size() > 1) {
            selectedPic = data.get(1);
            selectedPic.isSelected = true;
            selectHotPic(selectedPic);
        }
    }

    // Item 0 is a placeholder that opens the local picture browser
    private List<HotPicBean> prependEmptyItem(List<HotPicBean> data) {
        // The placeholder has id "-1" and an empty thumbnail. A null input yields a new one-item
        // list; otherwise the placeholder is inserted in place, which requires a modifiable list.
        HotPicBean empty = new HotPicBean();
        empty.setId("-1");
        empty.setThumb("");
        if (data == null) {
            List<HotPicBean> prepend = new ArrayList<>(1);
            prepend.add(empty);
            return prepend;
        }
        data.add(0, empty);
        return data;
    }

    @Override
    public void showCount(int count) {
        // Used as the load-failure path. The list keeps only the placeholder, so local pictures
        // can still be chosen.
        ToastUtils.showShort("热门图片加载失败，请重试或选择本地图片");
        adapter.setNewData(prependEmptyItem(null));
        statusView.showContent();
    }




    private CountdownTimer playTimer;
    private String audioFile;
    private int audioStart;
    /**
     * Treated in composeVideo as seconds when below 1000 and as milliseconds otherwise, e.g. 15
     * stays 15 and 15000 becomes 15.
     */
    private float audioDuration;
    private String pagePsrc;

    @Override
    public void onTimer(CountdownTimer timer) {
        // Lyrics are updated only while audio plays, so a stopped player leaves the last line on
        // screen.
        if (lyricView != null && MakePlayerManager.getInstance().isPlaying()) {
            refreshLyric();
        }
    }

    private long musicRid;
    private boolean extraFlag = false;
    public void refreshLyric() {
        // A search status other than the five listed ones, or the lyrics found, leads to line
        // lookup; each of the other statuses just shows a message.
        LyricsDefine.LyricsSearchStatus status = ModuleManager.getInstance().getLyricsStatus();
        if (status == LyricsDefine.LyricsSearchStatus.SEARCHING) {
            lyricView.setTopText("正在搜索歌词...");
        } else if (status == LyricsDefine.LyricsSearchStatus.INITIALIZATION) {
            lyricView.setTopText("歌词搜索启动...");
        } else if (status == LyricsDefine.LyricsSearchStatus.FAIL) {
            lyricView.setTopText("歌词搜索失败...");
        } else if (status == LyricsDefine.LyricsSearchStatus.CANCEL) {
            lyricView.setTopText("歌词搜索取消...");
        } else if (status == LyricsDefine.LyricsSearchStatus.NONE) {
            lyricView.setTopText("歌词没找到...");
        } else {
            Lyrics curLyrics = ModuleManager.getInstance().getLyrics();
            if (curLyrics == null) return;
            LyricsDefine.LyricsPosition lyric = lyricsResult;
            // The player position is relative to the clip, so audioStart is added to look the line
            // up on the song's own timeline. For example, position 2000 with audioStart 30000
            // locates at 32000.
            curLyrics.locate(MakePlayerManager.getInstance().getPosition() + audioStart, lyric);
            int index = lyric.lineIndex;
            List<String> lines = curLyrics.getLines();
            List<Integer> times = curLyrics.getTimes();
            // Lines and times must be non-empty and of equal length, since the loop indexes both
            // with the same i.
            if (lines == null || lines.size() <= 0 || times == null || times.size() <= 0
                    || lines.size() != times.size()) {
                return;
            }

            for (int i = 0; i < times.size(); i ++) {
                if (i == index) {
                    String line = lines.get(i);
                    // An empty current line leaves the display unchanged, because the loop meets
                    // no other index equal to it.
                    if (TextUtils.isEmpty(line)) {
                        continue;
                    } else if (i < times.size() - 2 && times.get(i + 1).intValue() == times.get(i + 2).intValue()) {
                        lyricView.setTopText(line);
                        lyricView.setDownText(lines.get(i + 1));
                    } else if (i > lines.size() - 1) {
                        continue;
                    } else {
                        lyricView.setTopText(line);
                        lyricView.setDownText("");
                    }
                    break;
                }
            }
        }
    }
    /**
     * One position object is reused by every refreshLyric call; locate fills it in place.
     */
    private LyricsDefine.LyricsPosition lyricsResult = new LyricsDefine.LyricsPosition();

    @Override
    protected String getPageName() {
        return "ClipsHotPicFragment";
    }

    private IjkUtil compositor;
    /**
     * True from the start of composeVideo until the stop callback or a failed start. cancelCompose
     * uses it to decide whether to abort.
     */
    private boolean composing;
    private boolean cancelRequested;

    /**
     * Destroys the native compositor and drops the reference. It runs before each new compose, and
     * after a finished compose it is posted through MessageCenter rather than called inside the
     * compositor's own callback.
     */
    public void releaseCompositor() {
        if (compositor != null) {
            compositor.destory();
            compositor = null;
        }
    }

    /**
     * Enables or disables the OK button, blocking a second compose while one is running.
     */
    private void toggleBackNavigation(boolean enable) {
        if (btnOk != null) {
            if (enable) {
                btnOk.setEnabled(true);
            } else {
                btnOk.setEnabled(false);
            }
        }
    }

    /**
     * outputPath is the source picture path. Paths with a space are refused before anything
     * starts. The video file is the cache directory plus the first 6 hex characters of the path's
     * MD5 plus "t.mp4", so the same picture always maps to the same output file.
     */
    private void composeVideo(String outputPath, int width, int height, boolean gif) {
        if (outputPath == null || outputPath.contains(" ") || outputPath.contains(" ")) {
            dismissLoadingDialog();
            ToastUtils.showShort("文件名：" + FileUtils.getFileName(outputPath) + "\n包含空格等非法字符，请修改后重试！");
            return;
        }
        toggleBackNavigation(false);
        composing = true;
        showLoadingDialog("启动合成...");
        releaseCompositor();
        // Round dimensions down to even values
        if (width % 2 != 0) {
            width --;
        }
        if (height % 2 != 0) {
            height--;
        }
        Log.d("IJKUtil", "width:"+width+"/height:"+height);

        String md5 = EncryptUtils.encryptMD5ToString(outputPath);
        String outvideo = DensityUtils.getCacheDir(9) + md5.substring(0, Math.min(md5.length(), 6)) + "t.mp4";

        final int outWidth = width;
        final int outHeight = height;

        compositor = new IjkUtil(new IjkUtil.onProcessCallback() {

            @Override
            public void onStartProc() {
                Log.d("IJKUtil", "合成开始");
            }

            @Override
            public void onProgress(int sec) {
                Log.d("IJKUtil", "合成第"+sec+"秒");
                // Progress is measured against a fixed 15. For example, sec 4 gives (5/15)*100 =
                // 33%, and anything past 14 is capped at 100.
                int percent = (int)((float)(sec + 1)/15.0F * 100);
                if (percent > 100) {
                    percent = 100;
                }
                showLoadingDialog("正在合成 " + percent + "%");
            }

            @Override
            public void onStopProc(int ret) {
                dismissLoadingDialog();
                composing = false;
                // After a user cancel, the dialog is closed and the flag consumed, but the result
                // is neither shown nor followed up.
                if (cancelRequested) {
                    cancelRequested = false;
                    return;
                }
                toggleBackNavigation(true);
                // A return of 0 counts as success: music stops, the event is logged and the
                // publish page receives both the picture and the video path with the even
                // dimensions.
                if (ret == 0) {
                    MakePlayerManager.getInstance().stop();
                    BehaviorLogger.sendOpt("MAKE_COMPOSE", ""+musicRid, "picCompose");
                    startFragment(ClipsPublicFragment.newInstance(outputPath, outvideo, outWidth, outHeight, audioStart, audioDuration, musicRid, 1, pagePsrc));
                } else {
                    ToastUtils.showShort("合成视频出问题:" + ret);
                }
                MessageCenter.post(new MessageCenter.MessageTask() {
                    @Override
                    public void call() {
                        releaseCompositor();
                    }
                });
            }
        });

        Log.d("IJKUtil", "setVideoSource:"+outputPath);
        compositor.setAudioSource(audioFile);
        Log.d("IJKUtil", "setAudioSource:"+audioFile);
        // A GIF is handed over as an animated source. Any other picture is set as the only picture
        // source, with the remaining slots null.
        if (gif) {
            compositor.setGifSource(outputPath);
            compositor.setOutputDuration((audioDuration)<1000?(audioDuration):(audioDuration/1000));
            Log.d("IJKUtil", "setOutDuration:"+audioDuration);
            int ret = compositor.genrateVideoFile(outvideo, 0.0f, 10, 0, width, height);
            // A non-zero result from starting generation is handled here directly, undoing the
            // busy state and re-enabling the OK button.
            if (ret != 0) {
                dismissLoadingDialog();
                composing = false;
                ToastUtils.showShort("合成视频出问题了");
                toggleBackNavigation(true);
            }
        } else {
            compositor.setPictureSources(outputPath, null, null, null, null, null, false, 0.6f);
            compositor.setOutputDuration((audioDuration)<1000?(audioDuration):(audioDuration/1000));
            Log.d("IJKUtil", "setOutDuration:"+audioDuration);
            int ret = compositor.genrateVideoFile(outvideo, 0.0f, 10, 0, width, height);
            if (ret != 0) {
                dismissLoadingDialog();
                composing = false;
                ToastUtils.showShort("合成视频出问题了");
                toggleBackNavigation(true);
            }
        }
    }
}
