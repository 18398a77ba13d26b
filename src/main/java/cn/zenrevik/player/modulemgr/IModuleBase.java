/*
 * Two-call module lifecycle: DownloadMgrImpl attaches and loads in init, detaches in release.
 */
package cn.zenrevik.player.modulemgr;

public interface IModuleBase {
    /**
     * 模块初始化
     */
    void init();

    /**
     * 模块释放
     */
    void release();
}
