/*
 * Observer contract for download events: list changes, added and completed tasks, and errors.
 * Errors carry only a path string, not a task.
 */
package cn.zenrevik.player.observers;

import cn.zenrevik.player.messagemgr.IObserverBase;
import cn.zenrevik.player.modulemgr.download.DownloadTask;

/**
 * Description: 下载管理观察List
 */
public interface IDownloadMgrObserver extends IObserverBase {
    void onDownloadListChanged();

    void onTaskAdded(DownloadTask task);

    void onDownloadError(String path);

    void onTaskCompleted(DownloadTask task);
}
