package cn.zenrevik.player.modulemgr;

import cn.zenrevik.player.lyrics.LyricsMgrImpl;
import cn.zenrevik.player.modulemgr.download.DownloadManager;
import cn.zenrevik.player.playcontrol.PlayControlImpl;

/**
 * Short names of the modules of {@link ModuleManager}.
 */
public final class ModMgr {

    private ModMgr() {
    }

    public static PlayControlImpl getPlayControl() {
        return ModuleManager.getPlayControl();
    }

    /** The play module, same as {@link #getPlayControl()}. */
    public static PlayControlImpl getPlayMgr() {
        return ModuleManager.getPlayControl();
    }

    public static LyricsMgrImpl getLyricsMgr() {
        return ModuleManager.getLyricsMgr();
    }

    public static DownloadManager getDownloadMgr() {
        return ModuleManager.getDownload();
    }

    public static void releaseAll() {
        ModuleManager.releaseAll();
    }
}
