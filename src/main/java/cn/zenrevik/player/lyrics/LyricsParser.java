/*
 * Turns raw lyrics text into a Lyrics object.
 */
package cn.zenrevik.player.lyrics;

public interface LyricsParser {
    public Lyrics parse(String content);
}
