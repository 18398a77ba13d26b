/*
 * Adds play-time lookup and width splitting to Lyrics. locate is given by default on top of
 * fillPlayInfo, and cutByWidth never returns null because it falls back to the lyrics themselves.
 */
package cn.zenrevik.player.lyrics;

/**
 * Lyrics of the lyrics runner (LRC or verbatim LRCX): lines and their start times, and the play
 * position inside them. Every ILyrics is also a {@link Lyrics}, so the views can draw it.
 */
public interface ILyrics extends Lyrics {

    /**
     * A copy with the lines split to fit the width in pixels; null when no split is done (the
     * lines already fit, or this is already a split copy).
     */
    @Override
    ILyrics wrapToWidth(int width);

    /**
     * Fills the line and the percent through it for a play time in ms; false before the first line.
     */
    boolean fillPlayInfo(long playTime, LyricsDefine.LyricsPlayInfo playInfo);

    /**
     * The lyrics to show at a width: the split copy, or these lyrics when nothing had to be split.
     */
    default ILyrics cutByWidth(int width) {
        ILyrics wrapped = wrapToWidth(width);
        return wrapped != null ? wrapped : this;
    }

    @Override
    default boolean locate(long time, LyricsDefine.LyricsPosition pos) {
        // info is read even when nothing is found, so pos gets whatever fillPlayInfo left there. A
        // null pos only yields the found flag.
        LyricsDefine.LyricsPlayInfo info = new LyricsDefine.LyricsPlayInfo();
        boolean found = fillPlayInfo(time, info);
        if (pos != null) {
            pos.lineIndex = info.lineIndex;
            pos.percent = info.percent;
        }
        return found;
    }
}
