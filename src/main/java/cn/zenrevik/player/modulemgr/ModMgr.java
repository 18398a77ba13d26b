package cn.zenrevik.player.modulemgr;

import cn.zenrevik.player.lyrics.LyricsMgrImpl;

/**
 * Short names of the modules of {@link ModuleManager}.
 */
public final class ModMgr {

    private ModMgr() {
    }

    public static LyricsMgrImpl getLyricsMgr() {
        return ModuleManager.getLyricsMgr();
    }

    public static void releaseAll() {
        ModuleManager.releaseAll();
    }
}
