/*
 * Shows a small progress dialog while a phrase's watermark audio downloads to a given path.
 * download opens the dialog, forwards Downloader progress to setProgress, and on success asks the
 * media scanner to index the saved file before dismissing. On failure it shows the error message
 * and dismisses.
 */
package cn.zenrevik.boom.ui.musicclips.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.WindowManager;

import cn.zenrevik.boom.R;
import cn.zenrevik.boom.http.down.Downloader;
import cn.zenrevik.boom.ui.widget.DownloadProgressView;
import cn.zenrevik.player.bean.PhraseBean;

import com.blankj.utilcode.util.SizeUtils;
import com.blankj.utilcode.util.ToastUtils;

import java.io.File;

/**
 * 下载
 */
public class VideoDownDialog extends Dialog {

    private DownloadProgressView progressView;
    /**
     * Kept so show() can size the window from the screen width and check that the owning Activity
     * is still alive.
     */
    private Context context;

    public VideoDownDialog(Context context) {
        super(context, R.style.VideoDownDialog);
        setCanceledOnTouchOutside(false);
        setContentView(R.layout.video_down_dialog);
        initViews(context);
    }

    private void initViews(Context context) {
        this.context = context;
        progressView = (DownloadProgressView) findViewById(R.id.audio_progress);
    }

    @Override
    public void show() {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.alpha = 0.7f;
        params.dimAmount = 0.0f;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // The window is the screen width minus 118dp on each side. For example, a 1080px screen at
        // density 3 gives 1080 - 354 * 2 = 372px.
        params.width = context.getResources().getDisplayMetrics().widthPixels - SizeUtils.dp2px(118) * 2;
        onWindowAttributesChanged(params);
        // The attributes are applied either way, but the dialog is shown only while the context is
        // a non-finishing Activity, because showing a window over a finishing Activity fails.
        if (canShow())
            super.show();
    }

    private boolean canShow() {
        return context != null && context instanceof Activity && !((Activity) context).isFinishing();
    }


    public void setProgress(int progress) {
        // Values outside 0..100 are dropped, so -1 or 101 leave the bar unchanged.
        if (progress >= 0 && progress <= 100) {
            if (progressView != null)
                progressView.setProgress(progress);
        }
    }

    public void download(PhraseBean phraseBean, String savePath) {
        show();
        Downloader.download(phraseBean.getWatermarkAudio(), savePath, new Downloader.OnDownloadListener() {
            @Override
            public void onStart(String url) {
                setProgress(0);
            }

            @Override
            public void onProgress2(String url, int progress) {
                setProgress(progress);
            }

            @Override
            public void onSuccess(String url, String filePathResult) {

                ToastUtils.showShort("成功下载到：" + savePath);

                // The scan uses the requested savePath, not the path reported by the downloader,
                // and runs only if that file exists.
                File file = new File(savePath);
                if (file.exists()) {
                    Uri data = Uri.fromFile(file);
                    if (context != null) {
                        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, data));
                    }
                }
                VideoDownDialog.this.dismiss();
            }

            @Override
            public void onFailure(String url, int errorCode, String errorMsg) {
                ToastUtils.showShort("下载失败：" + errorMsg);
                VideoDownDialog.this.dismiss();
            }
        });
    }

    public  interface OnDismissListener {
    }

}
