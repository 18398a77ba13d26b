/*
 * Lets the user pick one GIF, video or still image from the device's media folders, shown as a
 * grid with a folder list that can be swapped in. A single-thread executor loads the folders
 * through MediaLoader, posts a runnable to the main handler that refills the shared folders and
 * photos lists, and then sends a delayed message that dismisses the loading dialog and re-enables
 * the grid. Taps are checked against the type-mixing and limit rules, and the result is kept in
 * selectedPhotos, which PhotoAdapter also receives. Continue routes on the selection: a video
 * opens ClipsVideoEditFragment with the audio arguments, a GIF returns its path as the fragment
 * result, and a still image is first compressed to at most 1600 px and the compressed file's path
 * is returned. onViewCreated must read the arguments, set up the title bar and adapters, and only
 * then start loading.
 */
package cn.zenrevik.boom.ui.make;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnItemClick;

import cn.zenrevik.boom.R;
import cn.zenrevik.boom.ui.make.adapter.FolderAdapter;
import cn.zenrevik.boom.ui.make.adapter.PhotoAdapter;
import cn.zenrevik.boom.ui.make.model.PhotoFolder;
import cn.zenrevik.boom.ui.make.model.PhotoInfo;
import cn.zenrevik.boom.ui.make.model.VideoInfo;
import cn.zenrevik.boom.ui.make.utils.KwPhotoTitleBar;
import cn.zenrevik.boom.ui.make.utils.MediaLoader;
import cn.zenrevik.common.base.BaseFragment;
import cn.zenrevik.player.messagemgr.MessageCenter;

import com.afollestad.materialdialogs.MaterialDialog;
import com.blankj.utilcode.util.ToastUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Executors;

import org.ijkplayer.IjkUtil;

/**
 * 照片选取页面.
 * 包括照片选取和视频选取.
 */
public class ClipsPicBrowseFragment extends BaseFragment {

    /**
     * The view fields below are assigned by ClipsPicBrowseFragment_ViewBinding when onCreateView
     * binds, and are set back to null by its unbind.
     */
    @BindView(R.id.gv_photo_list)
    GridView mPhotoList;
    /**
     * Shown and hidden opposite to mFolderPanel, so only one of the grid and the folder list is
     * visible.
     */
    @BindView(R.id.fl_photo_container)
    View mPhotoPanel;
    @BindView(R.id.lv_folder_list)
    ListView mFolderList;
    @BindView(R.id.ll_folder_panel)
    View mFolderPanel;
    @BindView(R.id.kw_tip_view)
    TextView tvTipView;
    @BindView(R.id.titlebar)
    KwPhotoTitleBar mTitleBar;
    @BindView(R.id.tv_folder_title)
    TextView mFolderTitle;
    @BindView(R.id.iv_folder_arrow)
    ImageView mFolderArrow;
    @BindView(R.id.tv_continue)
    TextView mContinue;

    /**
     * photos is the list instance given to PhotoAdapter in initAdapters; the code only clears and
     * refills it and then notifies the adapter, and never reassigns it.
     */
    private PhotoAdapter photoAdapter;
    private ArrayList<PhotoInfo> photos;
    private ArrayList<PhotoFolder> folders;
    private FolderAdapter folderAdapter;

    /**
     * The what code of the message sendLoadMessage posts once folder loading is done; MainHandler
     * acts only on this code.
     */
    private final int loadFinishedWhat = 1002;

    /**
     * Also handed to PhotoAdapter to draw the check boxes; the tap rules keep it at no more than
     * one entry.
     */
    private ArrayList<PhotoInfo> selectedPhotos = new ArrayList<>();

    //开启单张模式
    private boolean simpleMode = false;
    //是否多选
    private boolean multiMode = false;
    //gif图状态.
    private boolean gifMode = false, gifSelected = false;
    //视频状态.
    private boolean videoSelected = false;

    /**
     * The no-argument Handler uses the Looper of the thread that constructs the fragment; the
     * loader thread posts both its fill runnable and the load-finished message here.
     */
    private Handler handler = new MainHandler(this);

    //音乐ID
    private long musicRid;

    /**
     * Compared directly with VideoInfo.getDuration() when a video is picked; it falls back to 15
     * if the argument is missing.
     */
    private float audioDuration;
    private String audioFile;
    /**
     * A "->"-joined trail of page labels; onViewCreated appends this page's label before it is
     * passed on to the video editor.
     */
    private String parentPsrc;
    private int audioStart;

    //视频合成状态.
    private boolean synthesizing;
    private boolean cancelled;
    private IjkUtil ijkUtil;

    /**
     * Marks the page as cancelled, stops any running synthesis and leaves the page.
     */
    @OnClick(R.id.img_cancel)
    public void onBackBtnClick(View view) {
        cancelled = true;
        cancelVideoTask();
        pop();
    }

    //标题点击的处理逻辑.
    @OnClick({R.id.tv_folder_title, R.id.iv_folder_arrow})
    public void clickFolderArrow() {
        // Bound views are null after unbind, so late clicks are ignored.
        if (mFolderPanel == null) {
            return;
        }

        if (mFolderPanel.getVisibility() == View.VISIBLE) {
            mFolderPanel.setVisibility(View.GONE);
            mPhotoPanel.setVisibility(View.VISIBLE);
        } else {
            mFolderPanel.setVisibility(View.VISIBLE);
            mPhotoPanel.setVisibility(View.GONE);
        }

        // Keeps the title bar's arrow matching which panel is open.
        mTitleBar.toggleTitleArrow();
    }

    //照片文件夹的处理逻辑.
    @OnItemClick(R.id.lv_folder_list)
    public void clickFolderListItem(int position) {
        // position indexes folders, which is the list backing folderAdapter, so both stay in the
        // same order.
        mFolderPanel.setVisibility(View.GONE);
        mPhotoPanel.setVisibility(View.VISIBLE);

        // Refilled in place; a folder whose photo list is null leaves the grid empty and shows the
        // tip below.
        photos.clear();
        PhotoFolder folder = folders.get(position);

        if (folder.getPhotos() != null) {
            photos.addAll(folder.getPhotos());
        }

        //刷新照片列表.
        photoAdapter.notifyDataSetChanged();
        //修改Folder标题.
        mFolderTitle.setText(folder.getName());

        if (photos.size() == 0) {
            showEmptyTip();
        }
    }

    //照片列表的选中处理.
    @OnItemClick(R.id.gv_photo_list)
    public void clickPhotoListItem(final View view, int position) {
        // Grid positions map directly onto photos because that list backs photoAdapter.
        final PhotoInfo photo = photos.get(position);

        // Type-mixing rules run only for items not yet selected, so tapping a selected item always
        // reaches the deselect branch. Example: with a still image selected, tapping a GIF hits
        // selectedPhotos.size() > 0 and shows the GIF-with-image toast.
        if (selectedPhotos.contains(photo) == false) {
            if (photo.isGif()) {
                if (gifSelected) {
                    ToastUtils.showShort("每次仅能添加一张GIF图");
                    return;
                } else if (videoSelected) {
                    ToastUtils.showShort("GIF不能和视频同时选择");
                    return;
                } else if (selectedPhotos.size() > 0) {
                    ToastUtils.showShort("GIF不能和图片同时选择");
                    return;
                }
            } else if (photo.isVideo()) {
                if (gifSelected) {
                    ToastUtils.showShort("视频不能和GIF同时选择");
                    return;
                } else if (videoSelected) {
                    ToastUtils.showShort("每次仅能添加一个视频");
                    return;
                } else if (selectedPhotos.size() > 0) {
                    ToastUtils.showShort("视频不能和图片同时选择");
                    return;
                }
            } else if (selectedPhotos.size() > 0) {
                if (videoSelected) {
                    ToastUtils.showShort("图片不能和视频同时选择");
                    return;
                } else if (gifSelected) {
                    ToastUtils.showShort("图片不能和GIF同时选择");
                    return;
                }
            }
        }
        //单选直接继续
        if (!multiMode) {
            selectedPhotos.clear();
            selectedPhotos.add(photo);
            clickContinue();
            return;
        }

        boolean checked = false;

        if (!selectedPhotos.contains(photo)) {

            // Caps multi mode at one item; any new pick while one is held opens the warning
            // dialog.
            if (selectedPhotos.size() == 1) {
                showMaxSelectDialog();
                return;
            }

            // With gifMode off, a GIF is added like a still image: it gets no size check and
            // gifSelected stays false.
            if (photo.isGif() && gifMode) {
                // 10 * 1024 * 1024 = 10,485,760 bytes; a 10,485,761-byte GIF is rejected.
                if (photo.getSize() > 10 * 1024 * 1024) {
                    ToastUtils.showShort("Gif图片太大，请调整到10Mb以内");
                    return;
                }

                gifSelected = true;
                setContinueText("确定");
            } else if (photo.isVideo()) {
                VideoInfo video = (VideoInfo) photo;
                // 5 * 60 * 1000 = 300,000; a video whose duration reads 301,000 is rejected.
                if (video.getDuration() > 5 * 60 * 1000) {
                    ToastUtils.showShort("暂不支持5分钟以上的视频");
                    return;
                }

                // A video shorter than the chosen audio cannot be used, so it is never added.
                if (video.getDuration() < audioDuration) {
                    ToastUtils.showShort("暂不支持小于音乐时长的视频");
                    return;
                }

                videoSelected = true;
            }

            selectedPhotos.add(photo);
            checked = true;
        } else {
            //取消选中.
            try {
                // Matches by path rather than by object identity, removes only the first match and
                // clears the GIF or video flag that entry set.
                Iterator<PhotoInfo> iterator = selectedPhotos.iterator();

                while (iterator.hasNext()) {
                    PhotoInfo selected = iterator.next();

                    if (selected == null || !TextUtils.equals(selected.getPath(), photo.getPath())) {
                        continue;
                    }

                    if (selected.isGif() && gifMode) {
                        gifSelected = false;
                    }

                    if (selected.isVideo()) {
                        videoSelected = false;
                    }

                    iterator.remove();
                    break;
                }
            } catch (Exception e) {
            }
        }

        //更新continue按钮.
        updateContinueButton();

        //如果itemview可以获取到holder.
        PhotoAdapter.PhotoViewHolder holder = (PhotoAdapter.PhotoViewHolder) view.getTag();

        if (holder != null) {
            holder.checkBox.setChecked(checked);
        } else {
            //不然刷新adapter.
            photoAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The message depends on gifMode first and then simpleMode; the dialog opens whichever limit
     * text applies.
     */
    private void showMaxSelectDialog() {
        String msg = "";

        if (gifMode) {
            msg = "最多选择1张图片哦~";
        } else if (simpleMode) {
            msg = "最多选择100张照片哦~";
        } else {
            msg = "相册最多上传100张照片哦~";
        }

        new MaterialDialog.Builder(getActivity())
                .title("警告")
                .content(msg)
                .positiveText("我知道了")
                .show();
    }

    private void setContinueText(String text) {
        if (mContinue != null) {
            mContinue.setText(text);
        }
    }

    /**
     * Enables continue every time the fragment is shown, whatever the selection count; a later
     * updateContinueButton may disable it again.
     */
    @Override
    public void onFragmentShown() {
        super.onFragmentShown();
        mContinue.setEnabled(true);
    }

    //继续按钮的处理逻辑.
    @OnClick(R.id.tv_continue)
    public void clickContinue() {
        // The video flag is checked first. An empty selection resets the flag, and the first item
        // opens the editor only if it really is a VideoInfo.
        if (videoSelected) {
            if (selectedPhotos.size() > 0) {
                PhotoInfo selected = selectedPhotos.get(0);

                if (selected instanceof VideoInfo) {
                    start(ClipsVideoEditFragment.newInstance((VideoInfo) selected, audioFile, audioStart, audioDuration, musicRid, parentPsrc));
                }
            } else {
                videoSelected = false;
                ToastUtils.showShort("请先选择内容");
            }
        } else if (gifMode && gifSelected) {
            // gif选取成功，返回结果.
            if (selectedPhotos != null && selectedPhotos.size() > 0) {
                String filePath = selectedPhotos.get(0).getPath();
                Bundle data = new Bundle(1);
                data.putString("filePath", filePath);
                setFragmentResult(Activity.RESULT_OK, data);
                pop();
            }
        } else {
            //图片先压缩再返回
            if (selectedPhotos == null || selectedPhotos.size() <= 0) {
                return;
            }

            //自动压缩.
            setLoadingText("压缩图片...");
            // The custom gear bounds the output to 1600 x 1600; the listener below reports the
            // result.
            me.shaohui.advancedluban.Luban.compress(getActivity(), new File(selectedPhotos.get(0).getPath()))
                    .putGear(me.shaohui.advancedluban.Luban.CUSTOM_GEAR)
                    .setMaxHeight(1600)
                    .setMaxWidth(1600)
                    .c()
                    .launch(new me.shaohui.advancedluban.OnCompressListener() {

                        @Override
                        public void onStart() {
                        }

                        @Override
                        public void onSuccess(final File file) {
                            // The result is delivered through MessageCenter.runOnMainThread before
                            // the dialog, fragment result and pop are touched.
                            Log.d("Luban", file.getAbsolutePath() + "");

                            MessageCenter.runOnMainThread(new MessageCenter.MessageTask() {
                                @Override
                                public void call() {
                                    dismissLoadingDialog();
                                    Bundle data = new Bundle(1);
                                    data.putString("filePath", file.getAbsolutePath());
                                    setFragmentResult(Activity.RESULT_OK, data);
                                    pop();
                                }
                            });
                        }

                        @Override
                        public void onError(Throwable e) {
                            // On failure the selection is kept, so continue can be tapped again.
                            dismissLoadingDialog();
                            ToastUtils.showShort("图片压缩失败：" + e.getMessage());
                        }
                    });
        }
    }

    /**
     * Acts only while synthesizing is true: it aborts the static IjkUtil task and then frees the
     * player.
     */
    private void cancelVideoTask() {
        if (synthesizing) {
            IjkUtil.abortTask();
            releasePlayer();
        }
    }

    //照片加载完成的处理.
    private class MainHandler extends Handler {

        /**
         * MainHandler holds the fragment weakly and drops every message once the reference is
         * cleared; otherwise it passes the message to handleLoadMessage.
         */
        private WeakReference<Fragment> fragmentRef;

        public MainHandler(Fragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Fragment fragment = fragmentRef.get();

            if (fragment == null) {
                return;
            }

            handleLoadMessage(msg);
        }

        /**
         * Runs after the fill runnable: it dismisses the loader, updates continue, redraws both
         * lists, shows the tip if the first folder has no photos and unlocks the grid. It reads
         * folders.get(0), so it expects the load to have produced at least one folder.
         */
        public void handleLoadMessage(Message msg) {
            switch (msg.what) {
                case loadFinishedWhat:
                    dismissLoadingDialog();
                    updateContinueButton();
                    refreshAdapters();

                    if (folders.get(0).getPhotos() == null || folders.get(0).getPhotos().size() == 0) {
                        showEmptyTip();
                    }

                    //恢复照片区域点击.
                    setPhotoAreaEnabled(true);
                    break;
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with no parent; the unbinder is kept for the base class, and the view is
        // wrapped for swipe-back.
        View view = inflater.inflate(R.layout.fragment_clips_pic_browser, null);
        unbinder = ButterKnife.bind(this, view);
        return attachToSwipeBack(view);
    }

    @Override
    protected View findToolbar() {
        return rootView.findViewById(R.id.titlebar);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // When there are no arguments, every field keeps its initializer, including multiMode =
        // false, which differs from the argument default of true.
        Bundle data = getArguments();

        if (data != null) {
            simpleMode = data.getBoolean("key_simple", false);
            multiMode = data.getBoolean("key_multi", true);
            gifMode = data.getBoolean("key_gif", false);
            gifMode = data.getBoolean("key_gif", false);

            audioFile = data.getString("key_audio_file", "");
            audioStart = data.getInt("key_audio_start", 0);
            audioDuration = data.getFloat("key_audio_duration", 15F);
            musicRid = data.getLong("key_music_rid", -1);

            // Example: "A->" becomes "A->选取图片->", while a null or empty value becomes just
            // "选取图片->".
            parentPsrc = data.getString("parentPsrc");
            if (TextUtils.isEmpty(parentPsrc)) {
                parentPsrc = "选取图片->";
            } else {
                parentPsrc += "选取图片->";
            }
        }

        // Views must be bound and adapters created before the load starts, since the loaded results
        // fill the adapter-backed lists.
        initTitleBar();
        initAdapters();
        updateContinueButton();
        loadPhotoFolders();
    }

    @Override
    public void onDestroyView() {
        // The player and the loading dialog are released before the base class tears the view
        // down.
        releasePlayer();
        dismissLoadingDialog();
        super.onDestroyView();
    }

    private void initTitleBar() {
        // Single mode continues on tap, so the button is hidden; INVISIBLE keeps its layout space.
        if (!multiMode) {
            mContinue.setVisibility(View.INVISIBLE);
            mTitleBar.hideCountBackground();
        }
    }

    /**
     * Always opens in multi mode with gifMode on; the int duration is stored as a float and read
     * back as audioDuration.
     */
    public static me.yokeyword.fragmentation.ISupportFragment newInstance(String audioFile, int start, int duration, long musicRid, String parentPsrc) {
        Bundle data = new Bundle();
        data.putString("parentPsrc", parentPsrc);
        data.putBoolean("key_simple", false);
        data.putBoolean("key_multi", true);
        data.putBoolean("key_gif", true);
        data.putString("key_audio_file", audioFile);
        data.putInt("key_audio_start", start);
        data.putFloat("key_audio_duration", duration);
        data.putLong("key_music_rid", musicRid);

        ClipsPicBrowseFragment fragment = new ClipsPicBrowseFragment();
        fragment.setArguments(data);

        return fragment;
    }

    /**
     * listview adapter设置.
     */
    private void initAdapters() {
        //Folder部分.
        folders = new ArrayList<>();
        // The list instances created here are the ones the loader later clears and refills.
        folderAdapter = new FolderAdapter(getActivity(), folders);
        mFolderList.setAdapter(folderAdapter);

        //Photo部分.
        photos = new ArrayList<>();
        // Receives selectedPhotos so the grid can mark the chosen item.
        photoAdapter = new PhotoAdapter(getActivity(), photos, selectedPhotos);
        photoAdapter.setPhotoMode(true);

        //多选情况.
        photoAdapter.setCheckBoxVisible(multiMode);

        //连接adapter.
        mPhotoList.setAdapter(photoAdapter);
    }

    /**
     * Null-safe, so it can run before initAdapters has made the adapters.
     */
    private void refreshAdapters() {
        if (photoAdapter != null) {
            photoAdapter.notifyDataSetChanged();
        }

        if (folderAdapter != null) {
            folderAdapter.notifyDataSetChanged();
        }
    }

    private void showEmptyTip() {
        if (tvTipView != null) {
            tvTipView.setText("未找到照片");
        }
    }

    //更新继续按钮.
    private void updateContinueButton() {
        // Example in multi mode without a GIF: 0 selected shows "完成(0/1)" and disables the button,
        // while 1 selected shows "确定" and enables it. With a GIF selected, only the enabled state
        // changes and the text keeps what setContinueText set.
        if (!multiMode) {
            return;
        }

        // 已选gif时只更新按钮状态
        if (gifSelected) {
            toggleBackNavigation(selectedPhotos.size() > 0);
        } else {
            if (mContinue != null) {
                if (selectedPhotos.size() == 1) {
                    mContinue.setText("确定");
                } else {
                    mContinue.setText("完成(" + selectedPhotos.size() + "/" + "1)");
                }

                toggleBackNavigation(selectedPhotos.size() > 0);
            }
        }
    }

    /**
     * Disabled is shown at half opacity; mContinue must be bound when this runs.
     */
    private void toggleBackNavigation(boolean enabled) {
        if (enabled) {
            mContinue.setAlpha(1f);
            mContinue.setEnabled(true);
        } else {
            mContinue.setAlpha(0.5f);
            mContinue.setEnabled(false);
        }
    }

    //照片选取区域设置.
    private void setPhotoAreaEnabled(boolean enabled) {
        // Locks the grid and the folder arrow during loading; the folder title text is not
        // disabled, so it can still swap the panels.
        if (mPhotoList != null) {
            mPhotoList.setEnabled(enabled);
        }

        if (mFolderArrow != null) {
            mFolderArrow.setEnabled(enabled);
        }
    }

    private void sendLoadMessage() {
        if (handler != null) {
            // The 100 ms delay puts this message behind the fill runnable that was posted just
            // before it.
            handler.sendEmptyMessageDelayed(loadFinishedWhat, 100);
        }
    }

    /**
     * Calling it more than once does nothing, because the field is nulled after destory.
     */
    public void releasePlayer() {
        if (ijkUtil != null) {
            ijkUtil.destory();
            ijkUtil = null;
        }
    }

    /**
     * 加载照片文件夹列表.
     */
    private void loadPhotoFolders() {
        //显示加载提示.
        setLoadingText("请稍候...");
        //加载期间禁用照片区域
        setPhotoAreaEnabled(false);

        // Creates a new executor per call; the folders are loaded off the main thread and the
        // lists are filled on the main thread.
        Executors.newSingleThreadExecutor().execute(new Runnable() {
            // Runs on the executor thread; only the MediaLoader call happens here, and every list
            // change is posted back to the handler.
            @Override
            public void run() {
                // folders and photos are changed on the main thread, where the adapters read them.
                final List<PhotoFolder> results = MediaLoader.loadPhotoFolders(getActivity(), true, true);

                // The folder and photo lists are changed only on the main thread, where the
                // adapters read them.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        folders.clear();
                        folders.addAll(results);

                        //刷新图片列表.
                        photos.clear();

                        // The first loaded folder is shown by default; an empty result leaves the
                        // grid empty.
                        if (results.size() > 0) {
                            if (results.get(0).getPhotos() != null) {
                                photos.addAll(results.get(0).getPhotos());
                            }
                        }

                        refreshAdapters();
                    }
                });

                // Sent after the fill post, so handleLoadMessage sees the lists already filled.
                sendLoadMessage();
            }
        });
    }

    @Override
    public boolean onBackPressed2() {
        // While isLoadingDialogShowing is true, back is consumed: it marks the page cancelled and
        // aborts any video task instead of leaving.
        if (isLoadingDialogShowing()) {
            cancelled = true;
            ToastUtils.showShort("取消合成视频");
            cancelVideoTask();
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean onBackPressed() {
        // Never consumes back here; leaving is left to the default handling.
        return false;
    }
}
