/*
 * Downloads a URL to a file path, allowing only one active download per URL through a static set,
 * and reports to an optional listener. Progress comes from a ProgressManager listener keyed by the
 * URL; this works because RetrofitClient's client is wrapped by ProgressManager. The body is
 * fetched with ApiService.downloadFile through requestRaw and written to disk inside the map step.
 * The CustomObserver turns the result into success or failure callbacks. Failure codes are -4 for
 * already downloading, -2 for a progress error, -3 for an IO error, and otherwise the ApiException
 * code.
 */
package cn.zenrevik.boom.http.down;

import android.util.Log;

import cn.zenrevik.boom.http.CustomObserver;
import cn.zenrevik.boom.http.RetrofitClient;
import cn.zenrevik.boom.http.exception.ApiException;

import com.blankj.utilcode.util.FileIOUtils;

import java.util.HashSet;

import me.jessyan.progressmanager.ProgressListener;
import me.jessyan.progressmanager.ProgressManager;
import me.jessyan.progressmanager.body.ProgressInfo;

public class Downloader {

    public interface OnDownloadListener {

        void onStart(String url);

        void onProgress2(String url, int progress);

        void onFailure(String url, int code, String message);

        void onSuccess(String url, String filePath);
    }

    /**
     * A URL stays in this set from the moment it is added until the map step or onApiError removes
     * it; any repeat call in that window is refused.
     */
    private static HashSet<String> downloadingUrls = new HashSet<>(10);

    public static void download(final String url, final String filePath,
            final OnDownloadListener listener) {

        // Example: calling download twice for the same URL before the body arrives makes the
        // second call report onFailure(url, -4, ...) and return without any request.
        if (downloadingUrls.contains(url)) {
            if (listener != null) {
                listener.onFailure(url, -4, "已经在下载中...");
            }
            return;
        }

        downloadingUrls.add(url);
        if (listener != null) {
            listener.onStart(url);
        }

        // The listener is keyed by the URL string, so progress is matched to this download by its
        // URL.
        ProgressManager.getInstance().addResponseListener(url, new ProgressListener() {
            @Override
            public void onProgress(ProgressInfo progressInfo) {
                Log.d("Downloader", "file download: " + progressInfo.getCurrentbytes() + " of "
                        + progressInfo.getContentLength());
                if (listener != null) {
                    listener.onProgress2(url, progressInfo.getPercent());
                }
            }

            @Override
            public void onError(long id, Exception e) {
                Log.d("Downloader", "error:" + e.getMessage());
                if (listener != null) {
                    // Appending "" turns a null exception message into the text "null".
                    listener.onFailure(url, -2, e.getMessage() + "");
                }
            }
        });


        RetrofitClient.getInstance()
                .requestRaw(RetrofitClient.getApiService().downloadFile(url).map(body -> {
                                    // The URL is released as soon as the body arrives, before the
                                    // file is written.
                                    downloadingUrls.remove(url);

                                    // writeFileFromIS copies the body stream to filePath and
                                    // returns whether the write succeeded; on success the path is
                                    // passed on.
                                    if (FileIOUtils.writeFileFromIS(filePath, body.byteStream())) {
                                        return filePath;
                                    } else {
                                        return null;
                                    }
                                }), new CustomObserver<String>() {
                            @Override
                            public void onNext(String value) {
                                handleResult(value);
                            }

                            // A null path is reported as -3 "IO读写错误"; any other value is reported
                            // as success with that path.
                            public void handleResult(String filePath) {
                                if (filePath == null) {
                                    if (listener != null) {
                                        listener.onFailure(url, -3,
                                                "IO读写错误");
                                    }
                                } else {
                                    if (listener != null) {
                                        listener.onSuccess(url, filePath);
                                    }
                                }
                            }

                            @Override
                            public void onApiError(ApiException e) {
                                // The map step never ran on an API error, so the URL is released
                                // here instead.
                                downloadingUrls.remove(url);
                                if (listener != null) {
                                    listener.onFailure(url, e.getCode(), e.getMessage() + "");
                                }
                            }
                        }
                );
    }
}
