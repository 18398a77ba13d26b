/*
 * Base runnable for lyrics work that holds the song, a fallback song, a forced flag and a volatile
 * cancelled flag; its run does nothing.
 */
package cn.zenrevik.player.lyrics;

import cn.zenrevik.player.bean.Music;

public class LyricsTask  implements Runnable {

    public volatile boolean cancelled = false;

    protected Music music = null;
    protected Music fallbackMusic = null;
    protected boolean forced = false;


    @Override
    public void run() {

    }
}
