/*
 * Small, undimmed progress window that downloads a phrase's getWatermarkAudio source to a chosen
 * path. download shows the window, then starts Downloader with a listener whose callbacks drive
 * the progress bar. On completion it shows a toast, sends a media-scanner broadcast and dismisses;
 * on error it switches to a failure title that closes itself after two seconds. The window only
 * appears when its context is an Activity that is not finishing, but the download starts either
 * way.
 */
package cn.zenrevik.boom.ui.musicclips.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import cn.zenrevik.boom.R;
import cn.zenrevik.boom.http.download.Downloader;
import cn.zenrevik.boom.ui.widget.DownloadProgressView;
import cn.zenrevik.player.bean.PhraseBean;

import com.blankj.utilcode.util.SizeUtils;
import com.blankj.utilcode.util.ToastUtils;

import java.io.File;

public class VideoDownloadDialog extends Dialog {

    /**
     * Used for the width calculation in show, the activity check and the media-scan broadcast.
     */
    private Context context;
    private DownloadProgressView progressView;
    private TextView titleView;
    public void download(PhraseBean clipsBean,String savePath){
        // Showing comes first; if the activity check in show fails, no window appears but the
        // download below still starts.
        show();
        Downloader
                .download(clipsBean.getWatermarkAudio(), savePath, new Downloader.DownloadListener() {
                    @Override
                    public void onStart(String type) {
                        setProgress(0);
                    }

                    @Override
                    public void onProgress2(String type,int percent) {
                        setProgress(percent);
                    }

                    @Override
                    public void onComplete(String type,String filePath) {
                        // Checks savePath, not the filePath given to the callback; the scan
                        // broadcast is sent only when that file exists and a context is held.
                        ToastUtils.showShort("成功下载到："+savePath);
                        //通知图库更新
                        File file = new File(savePath);
                        if (file.exists()) {
                            Uri uri = Uri.fromFile(file);
                            if (VideoDownloadDialog.this.context != null) {
                                VideoDownloadDialog.this.context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));//通知图库更新
                            }
                        }
                        dismiss();

                    }

                    @Override
                    public void onError2(String type, int errorcode, String errormsg) {
                        showDownloadError(errorcode, errormsg);
                    }

                });
    }

    private void showDownloadError(int errorcode, String errormsg) {
        // With no title view nothing changes and the window stays open. Otherwise the progress bar
        // is hidden, the title reads download failed, and a dismissal is posted 2000 ms later.
        if(titleView!=null){
            if(progressView!=null){
                progressView.setVisibility(View.GONE);
            }
            titleView.setText("下载失败");
            titleView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // isShowing guards against a window that is already closed, and any exception
                    // thrown by dismiss is ignored.
                    try {
                        if(isShowing()){
                            dismiss();
                        }
                    } catch (Exception e) {

                    }

                }
            },2000);
        }

    }

    public VideoDownloadDialog(Context context) {
        super(context, R.style.VideoDownDialog);
        // setContentView must come before bindViews, because findViewById only finds views once
        // the layout is set.
        setCanceledOnTouchOutside(false);
        setContentView(R.layout.video_down_dialog);
        bindViews(context);
    }

    private void bindViews(Context context) {
        this.context = context;
        progressView = (DownloadProgressView) findViewById(R.id.audio_progress);
        titleView = (TextView) findViewById(R.id.tv_title);
    }

    @Override
    public void show() {
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        attributes.alpha=0.7f;
        attributes.dimAmount=0.0f;
        attributes.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        // Width is the screen width minus 118dp on each side; on a 1080px screen at density 3 that
        // is 1080 - 2*354 = 372px. Alpha 0.7 makes the window translucent, and dimAmount 0 leaves
        // the screen behind it undimmed.
        attributes.width = context.getResources().getDisplayMetrics().widthPixels-2*SizeUtils.dp2px(118);
     onWindowAttributesChanged(attributes);
        if (isActivityValid()) {
            super.show();
        }
    }

    private boolean isActivityValid() {
        return context != null && context instanceof Activity && !((Activity) context).isFinishing();
    }

    public void setProgress(int position){
        // Values outside 0..100, such as -1 or 101, are ignored, as are calls made before the
        // progress view is found.
        if (position >= 0 && position <= 100 && progressView != null) {
            progressView.setProgress(position);
        }
    }
}
