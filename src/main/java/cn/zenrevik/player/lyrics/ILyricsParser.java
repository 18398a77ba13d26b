/*
 * Single-method contract that turns raw lyrics text into ILyrics.
 */
package cn.zenrevik.player.lyrics;

/**
 * Builds lyrics from lyrics text; null when there is nothing to parse.
 */
public interface ILyricsParser {
    ILyrics parse(String text);
}
