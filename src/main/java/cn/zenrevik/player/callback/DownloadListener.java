/*
 * Callbacks for download events: start, failure with its URL, a task being added, and a task
 * finishing, each passed as a MessageItem.
 */
package cn.zenrevik.player.callback;

import cn.zenrevik.player.messagemgr.MessageItem;

/**
 * 下载状态通知
 *
 * <sl>
 * <li>开始下载
 * <li>下载失败
 * <li>下载完成
 * </sl>
 *
 * @see cn.zenrevik.player.modulemgr.download.DownloadTask
 */
public interface DownloadListener extends MessageItem {
    void onDownloadStart();
    void onDownloadFailed(String url);
    void onDownloadAdded(cn.zenrevik.player.modulemgr.download.DownloadTask task);
    void onDownloadFinished(cn.zenrevik.player.modulemgr.download.DownloadTask task);
}
