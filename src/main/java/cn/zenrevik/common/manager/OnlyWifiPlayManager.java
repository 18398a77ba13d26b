/*
 * Both methods follow the same steps, each with its own flag, so seeing the play notice does not
 * silence the download notice. The flags live in the singleton and are never reset, and INSTANCE
 * and instance are the same object.
 */
package cn.zenrevik.common.manager;

import com.blankj.utilcode.util.NetworkUtils;
import com.blankj.utilcode.util.ToastUtils;

/**
 * Gate for playing or downloading over the network. Without a connection the action is dropped
 * with a toast. On Wi-Fi it runs at once. On mobile data it runs too, but the first time in this
 * process (once for playing, once for downloading) the user is told that mobile data is used.
 * The action runs on the calling thread.
 */
public final class OnlyWifiPlayManager {

    public static final OnlyWifiPlayManager INSTANCE = new OnlyWifiPlayManager();

    public static final OnlyWifiPlayManager instance = INSTANCE;

    private volatile boolean mobilePlayNoticeShown;
    /**
     * The flags are volatile, so a set flag is seen from any thread that calls in.
     */
    private volatile boolean mobileDownloadNoticeShown;

    private OnlyWifiPlayManager() {
    }

    /**
     * Runs play if the network allows it; returns whether it ran.
     */
    public boolean runOnWifi(Runnable play) {
        if (!NetworkUtils.isConnected()) {
            ToastUtils.showShort("当前网络不可用");
            return false;
        }
        // Connected but not on Wi-Fi is treated as mobile data. On the first play over mobile data
        // the toast shows and then the action runs; later plays run silently, and on Wi-Fi nothing
        // is shown.
        if (!NetworkUtils.isWifiConnected() && !mobilePlayNoticeShown) {
            mobilePlayNoticeShown = true;
            ToastUtils.showShort("正在使用移动网络播放，请注意流量消耗");
        }
        play.run();
        return true;
    }

    /**
     * Runs download if the network allows it; returns whether it ran.
     */
    public boolean runOnWifiForDownload(Runnable download) {
        // With no connection the action never runs and false is returned; this is the only case
        // that returns false.
        if (!NetworkUtils.isConnected()) {
            ToastUtils.showShort("当前网络不可用");
            return false;
        }
        if (!NetworkUtils.isWifiConnected() && !mobileDownloadNoticeShown) {
            mobileDownloadNoticeShown = true;
            ToastUtils.showShort("正在使用移动网络下载，请注意流量消耗");
        }
        download.run();
        return true;
    }
}
