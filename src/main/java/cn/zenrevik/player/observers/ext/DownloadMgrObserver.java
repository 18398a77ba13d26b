/*
 * Empty adapter for download events in which all four callbacks do nothing. A subclass can
 * override just the events it handles, such as completion or errors.
 */
package cn.zenrevik.player.observers.ext;

import cn.zenrevik.player.modulemgr.download.DownloadTask;
import cn.zenrevik.player.observers.IDownloadMgrObserver;

/**
 * 下载界面相关观察List
 */
public class DownloadMgrObserver implements IDownloadMgrObserver {
    /**
     * 下载列表发生变化
     */
    @Override
    public void onDownloadListChanged() {

    }

    /**
     * 一个下载任务被添加进来
     */
    @Override
    public void onTaskAdded(DownloadTask addTask) {

    }

    @Override
    public void onDownloadError(String s) {

    }

    /**
     * 一个任务下载完成
     */
    @Override
    public void onTaskCompleted(DownloadTask completedTask) {

    }
}
