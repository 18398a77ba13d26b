/*
 * Download module contract: the module lifecycle plus removing a task.
 */
package cn.zenrevik.player.modulemgr.download;

import cn.zenrevik.player.modulemgr.IModuleBase;

public interface IDownloadMgr extends IModuleBase {

    /**
     * 删除 一个下载任务
     */
    void deleteTask(int taskId);
}
