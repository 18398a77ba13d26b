/*
 * Common contract for timed lyrics: lines with start times, an offset, width wrapping and locating
 * a play time.
 */
package cn.zenrevik.player.lyrics;

import java.util.List;

public interface Lyrics {
    LyricsDefine.LyricsType getType();

    List<String> getLines();

    List<Integer> getTimes();

    void setOffset(long i);

    long getOffset();

    Lyrics wrapToWidth(int w);

    boolean locate(long time, LyricsDefine.LyricsPosition pos);
}
