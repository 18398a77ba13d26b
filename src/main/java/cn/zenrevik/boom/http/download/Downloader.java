/*
 * Downloads a URL to a file and reports start, progress, error and completion to an optional
 * listener. A static set of in-flight URLs rejects a second download of the same URL. Progress
 * comes from a ProgressManager listener registered under the URL string, and the file is written
 * in the map step on the io thread before the result reaches the main-thread observer.
 */
package cn.zenrevik.boom.http.download;

import android.util.Log;

import cn.zenrevik.boom.http.ApiObserver;
import cn.zenrevik.boom.http.HttpManager;
import cn.zenrevik.boom.http.exception.ApiException;

import com.blankj.utilcode.util.FileIOUtils;

import java.util.HashSet;

import me.jessyan.progressmanager.ProgressListener;
import me.jessyan.progressmanager.ProgressManager;
import me.jessyan.progressmanager.body.ProgressInfo;

public class Downloader {

    /**
     * Codes passed to onError2 here: -4 for a duplicate, -2 for a progress-layer error, -3 when
     * the write result is null, otherwise the ApiException code.
     */
    public interface DownloadListener {
        void onStart(String url);

        void onProgress2(String url, int percentage);

        void onError2(String url, int code, String msg);

        void onComplete(String url, String filePath);
    }

    /**
     * Static and shared by all downloads; an entry lives from the start of a download until its
     * body reaches the map step or an API error arrives.
     */
    private static HashSet<String> downloadingUrls = new HashSet<>(10);

    public static void download(String url, String filePath, DownloadListener listener) {
        // Duplicates are keyed by the exact URL string; the file path plays no part.
        if (downloadingUrls.contains(url)) {
            if (listener != null) listener.onError2(url, -4, "已经在下载中...");
            return;
        }
        downloadingUrls.add(url);
        if (listener != null) listener.onStart(url);
        ProgressManager.getInstance().addResponseListener(url, new ProgressListener() {
            @Override
            public void onProgress(ProgressInfo progressInfo) {
                Log.d("Downloader", "file download: " + progressInfo.getCurrentbytes() + " of " + progressInfo.getContentLength());
                if (listener != null)
                    listener.onProgress2(url, progressInfo.getPercent());
            }

            @Override
            public void onError(long id, Exception e) {
                Log.d("Downloader", "error:" + e.getMessage());
                if (listener != null) listener.onError2(url, -2, "" + e.getMessage());
            }
        });
        HttpManager.getInstance().subscribeWithoutMapping(HttpManager.getApiService().downloadFile(url).map(body -> {
            // The URL is released as soon as the body arrives, before the file write starts.
            downloadingUrls.remove(url);
            // FileIOUtils.writeFileFromIS streams the body to filePath and reports success; this
            // runs on the io thread because map comes before the scheduler switch.
            if (FileIOUtils.writeFileFromIS(filePath, body.byteStream())) {
                return filePath;
            }
            return null;

        }), new ApiObserver() {
            @Override
            public void onNext(Object resultPath) {
                handleResult((String) resultPath);
            }

            public void handleResult(String resultPath) {
                if (resultPath == null) {
                    if (listener != null) listener.onError2(url, -3, "IO读写错误");
                } else {
                    if (listener != null) listener.onComplete(url, filePath);
                }
            }

            @Override
            public void onApiError(ApiException t) {
                // Releasing the URL here lets the caller start the same download again after a
                // failed request.
                downloadingUrls.remove(url);
                if (listener != null) listener.onError2(url, t.getCode(), "" + t.getMessage());

            }
        });
    }

}
