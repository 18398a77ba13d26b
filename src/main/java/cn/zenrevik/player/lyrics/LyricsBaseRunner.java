/*
 * Base of lyrics jobs: LyricsMgrImpl starts one with ThreadUtil.execute and sets cancelled from
 * its cancel, so run has to check the flag between its steps.
 */
package cn.zenrevik.player.lyrics;

import cn.zenrevik.player.bean.Music;

/**
 * A lyrics loading job run on a background thread: the song, an alternative song to search with,
 * the flag passed through to the notices, and a cancel flag set from another thread and polled by
 * run().
 */
public abstract class LyricsBaseRunner implements Runnable {

    public volatile boolean cancelled = false;

    protected Music music = null;
    protected Music altMusic = null;
    protected boolean flag = false;


    @Override
    public abstract void run();
}
