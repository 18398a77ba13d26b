package cn.zenrevik.player.util;

import cn.zenrevik.player.bean.Music;

/**
 * URLs of the lyrics and song-address services, built by {@link UrlBuilder}.
 */
public final class UrlManagerUtils {

    private UrlManagerUtils() {
    }

    /** Lyrics content of a song (by rid, name, artist, local file name and duration). */
    public static String getLyricsUrl(Music music) {
        return UrlBuilder.getLyricUrl(music);
    }

    /** List of the lyrics found for a name and artist. */
    public static String getLyricsListUrl(String name, String artist) {
        return UrlBuilder.buildLyricUrlByName(name, artist);
    }

    /** Song address request (anti-leech): rid, accepted formats, bitrate and signature. */
    public static String makeAntiStealingUrl(int rid, String formats, String bitrate, String sig) {
        return UrlBuilder.buildConvertUrl(rid, formats, bitrate, sig);
    }
}
