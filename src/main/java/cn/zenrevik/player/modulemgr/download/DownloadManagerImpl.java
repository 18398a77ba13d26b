package cn.zenrevik.player.modulemgr.download;

/**
 * The download module: {@link DownloadMgrImpl} as ModuleManager hands it out.
 */
public class DownloadManagerImpl extends DownloadMgrImpl implements DownloadManager {
}
