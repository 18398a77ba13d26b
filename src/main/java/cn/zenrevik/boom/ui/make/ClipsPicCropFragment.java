/*
 * Lets the user crop a list of photos to a square and then turns the crops into one video. In the
 * editing phase, the preview strip selects, reorders and marks a cover photo, and each photo's
 * crop matrix is stored on its PhotoInfo. Continue then starts a chain: loadPage sets a
 * CropCallback and loads the image, the callback restores the matrix and starts a SaveCropTask,
 * and that task writes a PNG and calls advanceCrop for the next index. After the last photo,
 * composeVideo passes the saved files to IjkUtil. The shared state is photos, croppedFiles,
 * fileNamePrefix, currentIndex and coverIndex, and it is kept on the UI thread except for the PNG
 * write.
 */
package cn.zenrevik.boom.ui.make;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.zenrevik.boom.R;
import cn.zenrevik.boom.ui.make.adapter.PhotoInfoAdapter;
import cn.zenrevik.boom.ui.make.model.PhotoInfo;
import cn.zenrevik.boom.ui.widget.crop.CropView;
import cn.zenrevik.boom.ui.widget.crop.TransformImageView;
import cn.zenrevik.common.base.BaseFragment;
import cn.zenrevik.player.messagemgr.MessageCenter;
import cn.zenrevik.player.util.DensityUtils;
import cn.zenrevik.player.util.KwDirs;

import com.blankj.utilcode.util.EncryptUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.callback.ItemDragAndSwipeCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

import org.ijkplayer.IjkUtil;

public class ClipsPicCropFragment extends BaseFragment implements TransformImageView.TransformImageListener {

    @BindView(R.id.cv_cropview)
    CropView mCropView;

    @BindView(R.id.cv_ratotebtn)
    View rotateBtn;

    @Override
    public boolean onBackPressed() {
        return false;
    }


    @BindView(R.id.tv_cancel)
    TextView tvBackBtn;

    @BindView(R.id.tv_continue)
    TextView tvContinue;

    /**
     * Sets cancelled before cancelCompose, so that onStopProc skips its error toast and its second
     * release when an aborted composition reports back.
     */
    @OnClick(R.id.img_cancel)
    public void onBackBtnClick(View view) {
        cancelled = true;
        cancelCompose();
        exitPage();
    }

    @BindView(R.id.iv_folder_arrow)
    View ivArrow;

    @BindView(R.id.tv_folder_title)
    TextView tvTitle;

    @BindView(R.id.as_crop_preview_container)
    RecyclerView mPreviewList;

    @BindView(R.id.tv_edit_hint)
    TextView tvEditHint;

    //当前编辑图片的顺序号
    private int currentIndex = 0;

    private boolean cropLocked = false;

    @BindView(R.id.cb_photo_check_status)
    CheckBox cbCheckBox;

    @BindView(R.id.cb_photo_check)
    View cbCheckLayout;

    /**
     * Toggles whether the photo being shown is the cover. The mark can only be cleared from an
     * index above 0, and clearing it puts the cover back at 0. On index 0 a click leaves
     * coverIndex at 0 and the box checked.
     */
    @OnClick(R.id.cb_photo_check)
    public void coverCheckClick(View view) {
        if (coverIndex == currentIndex && currentIndex > 0) {
            cbCheckBox.setChecked(false);
            coverIndex = 0;
        } else {
            coverIndex = currentIndex;
            cbCheckBox.setChecked(true);
        }
    }

    /**
     * Index into photos of the cover photo. It starts at 0 and is kept in line with drags by
     * onMoved.
     */
    private int coverIndex = 0;


    private boolean simpleMode = false;

    private boolean multiMode = false;

    private boolean scaleEnabled = true;

    private boolean singleMode = false;

    private boolean gifMode = false;

    private String psrcPrefix;

    private String fileNamePrefix;

    /**
     * PNG files written during the crop loop, in order. A photo whose bitmap was null or recycled
     * adds no file, so this list can be shorter than photos.
     */
    private ArrayList<File> croppedFiles = new ArrayList<>();

    public int getPhotoCount() {
        int count = 0;
        // the last item may be the add-more placeholder, which is not counted
        if (photos != null && (count = photos.size()) > 0 && (photos.get(count - 1).getIndex() == -99)) {
            return count - 1;
        }
        return count;
    }


    /**
     * Load listener used only during the crop loop, bound to one photo index. loadPage puts a new
     * one in place before each image is loaded.
     */
    class CropCallback implements TransformImageView.TransformImageListener {

        private int index;

        public CropCallback(int i) {
            index = i;
        }

        @Override
        public void onImageLoaded() {
            // A photo that was never adjusted has no stored matrix, so the matrix the view applied
            // on load is copied and kept. Otherwise the user's saved matrix is applied before the
            // bitmap is taken.
            Matrix m = photos.get(index).getMatrix();
            if (m == null) {
                m = new Matrix(mCropView.getCropImageView().getCurrentImageMatrix());
                photos.get(index).setMatrix(m);
            } else {
                mCropView.getCropImageView().restoreMatrix(m);
            }
            new SaveCropTask().execute(index);
        }

        @Override
        public void onLoadFailure(Exception e) {
            // Puts the fragment back as listener and stops the loop. Photos after this index are
            // not saved and no video is made.
            dismissLoadingDialog();
            mCropView.getCropImageView().setTransformImageListener(ClipsPicCropFragment.this);
            ToastUtils.showShort("图片裁剪失败");
        }
    }

    /**
     * Acts only while a composition is running, aborting it and releasing the processor.
     */
    private void cancelCompose() {
        if (composing) {
            IjkUtil.abortTask();
            releaseProcessor();
        }
    }

    private void cancelAndExit() {
        cancelCompose();
        exitPage();
    }

    /**
     * Saves one cropped photo and then moves the loop on. The bitmap is taken in onPreExecute
     * because that runs on the UI thread while the view still shows this photo. Only the PNG write
     * runs in the background.
     */
    class SaveCropTask extends AsyncTask<Integer, Void, Integer> {
        private Bitmap bitmap;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            bitmap = mCropView.getCropImageView().getCroppedBitmap();
        }

        @Override
        protected Integer doInBackground(Integer... params) {
            return saveCroppedImage(params);
        }

        protected Integer saveCroppedImage(Integer... params) {
            String path = photos.get(params[0]).getPath();
            // Index 0 starts each run, so the prefix is built once per run and every later file
            // shares it. It is the string from DensityUtils.randomString(KwDirs.EDIT_TEMP), then
            // 'h', then the first six characters of the MD5 hex of photo 0's path.
            if (params[0] < 1) {
                String md5 = EncryptUtils.encryptMD5ToString(path);
                fileNamePrefix = DensityUtils.randomString(KwDirs.EDIT_TEMP) + 'h' + md5.substring(0, Math.min(md5.length(), 6));
            }
            // With prefix P, index 2 gives "P2.png". composeVideo later names the video "P.mp4".
            String fullPath = fileNamePrefix + params[0] + ".png";
            writeBitmap(fullPath, bitmap);
            return params[0];
        }

        @Override
        protected void onPostExecute(Integer result) {
            onResult(result);
        }

        private void writeBitmap(String fullPath, Bitmap bitmap) {
            // Nothing is written or listed for an unusable bitmap, and the loop still advances.
            if (bitmap == null || bitmap.isRecycled()) {
                return;
            }
            try {
                File bitmapFile = new File(fullPath);
                if (!bitmapFile.exists()) {
                    bitmapFile.createNewFile();
                }
                FileOutputStream out = new FileOutputStream(bitmapFile);
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.flush();
                out.close();
                croppedFiles.add(bitmapFile);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // The bitmap is recycled whether or not the write succeeded, so it must not be
                // used after this task.
                bitmap.recycle();
            }
        }

        /**
         * Called from onPostExecute on the UI thread, so advanceCrop can touch the views.
         */
        protected void onResult(Integer integer) {
            super.onPostExecute(integer);
            advanceCrop(integer);
        }
    }

    /**
     * composing is true from composeVideo until onStopProc or a non-zero start result. cancelled
     * marks a user cancel so the stop callback can ignore it.
     */
    private boolean composing, cancelled;

    @OnClick(R.id.tv_continue)
    public void clickCropFinish() {
        showLoadingDialog("正在剪裁图片...");
        // The photo on screen may have been adjusted since its matrix was last stored, and the
        // loop reloads it from its matrix. Saving now keeps those changes.
        saveCropMatrix(adapter.indexOfInfo((PhotoInfo) mCropView.getTag()), mCropView.getCropImageView().getCurrentImageMatrix());
        // Clearing here means a second Continue rebuilds the file list from scratch instead of
        // appending to it.
        croppedFiles.clear();
        // If the adapter treats the index of the entry at getPhotoCount()-1 as an add-more
        // position, that entry is removed before the loop, so it is not cropped.
        if (adapter.isAddMorePosition(photos.get(getPhotoCount() - 1).getIndex())) {
            photos.remove(getPhotoCount() - 1);
        }
        loadPage(0);
        //begin crop the images;
    }

    /**
     * The CropCallback has to be set before setImageUri so that the load result reaches the
     * callback for this index. The hint reads "(3/5)" for index 2 of five photos.
     */
    private void loadPage(int index) {
        mCropView.getCropImageView().setTransformImageListener(new CropCallback(index));
        Uri imageUri = Uri.parse("file://" + photos.get(index).getPath());
        mCropView.getCropImageView().setImageUri(imageUri);
        mCropView.setTag(adapter.getItem(index));
        currentIndex = index;
        cbCheckBox.setChecked(index == coverIndex);
        tvEditHint.setText(new StringBuilder().append("(").append(index + 1).append("/").append(getPhotoCount()).append(")"));
        adapter.setSelectedPosition(index);
    }

    /**
     * With three photos, indexes 0 and 1 load the next page. Index 2 puts the fragment back as
     * listener and starts composing.
     */
    private void advanceCrop(Integer index) {
        if (index < getPhotoCount() - 1) {
            loadPage(Integer.valueOf(index + 1));
        } else {
            mCropView.getCropImageView().setTransformImageListener(this);
            composeVideo();
        }
    }

    private IjkUtil videoProcessor;
    private PhotoInfoAdapter adapter;

    /**
     * Up to six cropped files go to IjkUtil in order as separate arguments, and any beyond six are
     * not passed. pic640 is true only when there is more than one file. An empty list just closes
     * the loading dialog.
     */
    private void composeVideo() {
        if (croppedFiles == null || croppedFiles.size() <= 0) {
            dismissLoadingDialog();
            return;
        }
        boolean pic640 = croppedFiles.size() > 1;
        composing = true;
        // Frees any earlier processor before a new one replaces the field.
        releaseProcessor();
        Uri coverUri = Uri.fromFile(croppedFiles.get(coverIndex < croppedFiles.size() ? coverIndex : 0));
        String outFilename = fileNamePrefix + ".mp4";
        Log.d("IJKUtil", "setAudioSource:" + audioSource);
        videoProcessor = new IjkUtil(new IjkUtil.onProcessCallback() {
            @Override
            public void onStartProc() {
                showLoadingDialog("启动合成...");
            }

            @Override
            public void onProgress(final int percent) {
                // Maps the reported progress into a percentage capped at 100. For example, percent
                // 7 gives (8/15)*100 = 53.3, shown as 53, and percent 14 or more shows 100.
                int value = (int) ((percent + 1f) / 15f * 100);
                if (value > 100) value = 100;

                showLoadingDialog(new StringBuilder().append("正在合成 ").append(value).append("%").toString());
            }

            @Override
            public void onStopProc(int errorCode) {
                dismissLoadingDialog();
                ClipsPicCropFragment.this.composing = false;
                // After a user cancel, cancelCompose has already released the processor, so the
                // flag is reset and nothing else is done.
                if (cancelled) {
                    ClipsPicCropFragment.this.cancelled = false;
                    return;
                }
                if (errorCode != 0) {
                    ToastUtils.showShort("合成视频出问题:" + errorCode);
                }
                // Posts the release as a task through MessageCenter instead of calling destory
                // from inside the processor's own callback.
                MessageCenter.post(new MessageCenter.MessageTask() {
                    @Override
                    public void call() {
                        releaseProcessor();
                    }
                });
            }
        });
        ArrayList<String> pathList = new ArrayList<>(6);
        for (int i = 0; i < croppedFiles.size(); i++) {
            pathList.add(croppedFiles.get(i).getAbsolutePath());
        }
        String path0 = pathList.size() > 0 ? pathList.get(0) : null;
        String path1 = pathList.size() > 1 ? pathList.get(1) : null;
        String path2 = pathList.size() > 2 ? pathList.get(2) : null;
        String path3 = pathList.size() > 3 ? pathList.get(3) : null;
        String path4 = pathList.size() > 4 ? pathList.get(4) : null;
        String path5 = pathList.size() > 5 ? pathList.get(5) : null;
        videoProcessor.setPictureSources(path0, path1, path2, path3, path4, path5, pic640, 0.6f);
        videoProcessor.setAudioSource(audioSource);
        videoProcessor.setOutputDuration(outputDuration);
        Log.d("IJKUtil", "setOutDuration:" + outputDuration);
        int ret = videoProcessor.genrateVideoFile(outFilename, 0f, 10, 0, 720, 720);
        // A non-zero start result means no stop callback is expected here, so the composing flag
        // and the dialog are cleared directly.
        if (ret != 0) {
            composing = false;
            dismissLoadingDialog();
            ToastUtils.showShort("合成视频出问题了");
        }
    }

    /**
     * Safe to call again: after the first release the field is null and later calls do nothing.
     */
    public void releaseProcessor() {
        if (videoProcessor != null) {
            videoProcessor.destory();
            videoProcessor = null;
        }
    }

    /**
     * indexOfInfo can yield an index outside the photos, such as for a tag that is not found, and
     * such a call is ignored. The matrix is copied so that later changes to the view's matrix do
     * not alter the stored one.
     */
    private void saveCropMatrix(Integer index, Matrix currentImageMatrix) {
        if (index < 0 || index >= getPhotoCount()) return;
        Matrix m = new Matrix(currentImageMatrix);
        photos.get(index).setMatrix(m);
    }

    @OnClick(R.id.cv_ratotebtn)
    public void rotateCropView() {
        mCropView.getCropImageView().rotateBy(90.0f);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_clips_pic_crop, null);
        unbinder = ButterKnife.bind(this, view);
        return wrapRootView(view);
    }

    @Override
    protected View findToolbar() {
        return rootView.findViewById(R.id.titlebar);
    }

    /**
     * Arguments set the modes, the photo list, the audio file and the output duration, which
     * defaults to 15 when the key is absent. initCropView and setupPreviewList both read photos,
     * so photos must be set before they run.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            simpleMode = args.getBoolean("key_simple", false);
            multiMode = args.getBoolean("key_multi", true);
            scaleEnabled = args.getBoolean("key_scale", true);
            singleMode = args.getBoolean("key_single", false);
            gifMode = args.getBoolean("key_gif", false);
            photos = args.getParcelableArrayList("key_photos");
            audioSource = args.getString("key_audio_file");
            outputDuration = args.getFloat("key_audio_duration", 15F);
        }
        psrcPrefix = (args != null ? args.getString("parentPsrc") : null) + "图片裁减->";
        initCropView();
        setupPreviewList(mPreviewList);
    }


    @Override
    public void onDestroyView() {
        releaseAdapter();
        super.onDestroyView();
    }

    private void releaseAdapter() {
        if (adapter != null) {
            adapter.removeAddMore();
        }
    }

    /**
     * Crop output is limited to 720x720 at a 1:1 aspect ratio, matching the 720x720 video size
     * requested in composeVideo. The fragment is the load listener here, so onImageLoaded restores
     * matrices during normal editing. The touch lock flag is cleared before the first image is
     * requested and set again once it loads or fails.
     */
    private void initCropView() {
        tvTitle.setText("图片调整");
        ivArrow.setVisibility(View.INVISIBLE);
        tvContinue.setEnabled(true);
        PhotoInfo info = (photos != null && photos.size() > 0) ? photos.get(0) : null;

        mCropView.getCropImageView().setMaxResultImageSizeX(720);
        mCropView.getCropImageView().setMaxResultImageSizeY(720);

        mCropView.setTag(info);

        mCropView.getCropImageView().setTargetAspectRatio(1);
        mCropView.getCropImageView().setInitScaleFill(false);
        mCropView.getCropImageView().setTransformImageListener(this);

        mCropView.getCropImageView().setScaleEnabled(scaleEnabled);
        mCropView.getCropImageView().setDoubleTapScaleEanbled(scaleEnabled);

        toggleBackNavigation(false);
        mCropView.getCropImageView().setImageUri(Uri.parse(info != null ? "file://" + info.getPath() : null));
        cbCheckBox.setChecked(true);
    }

    private void toggleBackNavigation(boolean lock) {
        cropLocked = lock;
        if (mCropView != null) {
            mCropView.getCropImageView().setTouchLocked(lock);
        }
    }

    /**
     * Runs for loads started by item clicks and the first page. It re-applies the matrix stored
     * for the tagged photo, so returning to a photo shows its earlier crop.
     */
    @Override
    public void onImageLoaded() {
        Matrix m = ((PhotoInfo) mCropView.getTag()).getMatrix();
        if (mCropView != null && m != null) {
            mCropView.getCropImageView().restoreMatrix(m);
        }
        toggleBackNavigation(true);
    }

    @Override
    public void onLoadFailure(Exception e) {
        toggleBackNavigation(true);
    }

    private ArrayList<PhotoInfo> photos;

    private float outputDuration;

    private String audioSource;

    /**
     * Handles taps on the preview strip. Tapping the add-more entry removes it and leaves the
     * page, and tapping the photo already shown does nothing. Otherwise the shown photo's matrix
     * is stored before the new image is loaded, because the view's matrix is replaced on load.
     */
    private BaseQuickAdapter.OnItemClickListener itemClickListener = new BaseQuickAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
            PhotoInfo info = ClipsPicCropFragment.this.adapter.getItem(position);
            if (info == null) {
                return;
            }
            if (ClipsPicCropFragment.this.adapter.isAddMorePosition(info.getIndex())) {
                ClipsPicCropFragment.this.adapter.remove(position);
                cancelAndExit();
                return;
            }
            if (mCropView.getTag() == info) {//not changed.
                return;
            }
            toggleBackNavigation(false);
            saveCropMatrix(ClipsPicCropFragment.this.adapter.indexOfInfo((PhotoInfo) mCropView.getTag()),
                    mCropView.getCropImageView().getCurrentImageMatrix());
            Uri imageUri = Uri.parse("file://" + info.getPath());
            mCropView.getCropImageView().setImageUri(imageUri);
            mCropView.setTag(info);
            currentIndex = position;
            cbCheckBox.setChecked(currentIndex == coverIndex);
            tvEditHint.setText(new StringBuilder().append("(").append(currentIndex + 1).append("/").append(getPhotoCount()).append(")"));
            ClipsPicCropFragment.this.adapter.setSelectedPosition(position);
        }
    };

    /**
     * Builds the horizontal strip with an add-more entry while there are fewer than six photos,
     * and wires drag-to-reorder through an ItemTouchHelper.
     */
    private void setupPreviewList(final RecyclerView previewList) {
        previewList.setLayoutManager(new LinearLayoutManager(getActivity(),
                LinearLayoutManager.HORIZONTAL, false));
        adapter = new PhotoInfoAdapter(photos);
        adapter.setOnItemClickListener(itemClickListener);
        adapter.setShowAddMore(getPhotoCount() < 6);
        previewList.setAdapter(adapter);
        ItemTouchHelper.Callback callback = new ItemDragAndSwipeCallback(adapter) {


            @Override
            public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
                if (actionState != ItemTouchHelper.ACTION_STATE_DRAG) return;
                PhotoInfo info = adapter.getItem(viewHolder.getAdapterPosition());
                if (info == null) {
                    return;
                }
                ((BaseViewHolder) viewHolder).setAlpha(R.id.as_crop_preview_image, 0.5f);
                return;
            }

            @Override
            public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                PhotoInfo info = adapter.getItem(viewHolder.getAdapterPosition());
                if (info == null) {
                    return;
                }
                ((BaseViewHolder) viewHolder).setAlpha(R.id.as_crop_preview_image, 1f);
            }


            @Override
            public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                // Only horizontal drag is allowed, and swipe flags are 0, so items cannot be
                // swiped away.
                return makeMovementFlags(ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, 0);
            }

            // Refuses any move where the add-more entry is either the dragged item or the drop
            // target, so it stays at its place.
            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
                //forbid to drag add-more icon.
                PhotoInfo info = adapter.getItem(source.getAdapterPosition());
                if (info != null && adapter.isAddMorePosition(info.getIndex())) {
                    return false;
                }
                info = adapter.getItem(target.getAdapterPosition());
                if (info != null && adapter.isAddMorePosition(info.getIndex())) {
                    return false;
                }
                return super.onMove(recyclerView, source, target);
            }

            @Override
            public void onMoved(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, int fromPos, RecyclerView.ViewHolder target, int toPos, int x, int y) {
                // photos is reordered alongside the adapter, so that indexes used by the crop loop
                // and by coverIndex match the strip.
                Collections.swap(photos, fromPos, toPos);
                adapter.onItemMoved(fromPos, toPos);
                Log.d("DragMoved", "--begin---from:" + fromPos + ",to:" + toPos + " -- cur:" + currentIndex + ",cover:" + coverIndex);
                // Keeps currentIndex and coverIndex on the same photos after the swap. For a move
                // from 2 to 1, an index of 2 becomes 1 and an index of 1 becomes 2. For a move
                // from 1 to 2 it is the reverse, via the decrement branch.
                if (fromPos > toPos) {
                    if (currentIndex == fromPos) {
                        currentIndex = toPos;
                    } else if (currentIndex == toPos) {
                        currentIndex++;
                    }
                    if (coverIndex == fromPos) {
                        coverIndex = toPos;
                    } else if (coverIndex == toPos) {
                        coverIndex++;
                    }
                } else {
                    if (currentIndex == fromPos) {
                        currentIndex = toPos;
                    } else if (currentIndex == toPos) {
                        currentIndex--;
                    }
                    if (coverIndex == fromPos) {
                        coverIndex = toPos;
                    } else if (coverIndex == toPos) {
                        coverIndex--;
                    }
                }
                cbCheckBox.setChecked(currentIndex == coverIndex);
                Log.d("DragMoved", "--end---from:" + fromPos + ",to:" + toPos + " -- cur:" + currentIndex + ",cover:" + coverIndex);
                tvEditHint.setText(new StringBuilder().append("(").append(currentIndex + 1).
                        append("/").append(getPhotoCount()).append(")"));
            }
        };
        ItemTouchHelper helper = new ItemTouchHelper(callback);
        helper.attachToRecyclerView(previewList);

        adapter.enableDragItem(helper);
        adapter.setSelectedPosition(0);
        tvEditHint.setText(new StringBuilder().append("(").append("1/").append(getPhotoCount()).append(")"));
    }
}
