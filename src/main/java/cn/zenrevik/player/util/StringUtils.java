package cn.zenrevik.player.util;

/**
 * Character classes of the lyrics line wrapping.
 */
public final class StringUtils {

    private StringUtils() {
    }

    /**
     * True for characters a line must not be broken inside of: Latin letters and digits and the
     * apostrophe. CJK text may be broken anywhere, so its characters are not word characters.
     */
    public static boolean isWordChar(char c) {
        return c < 0x250 && (Character.isLetterOrDigit(c) || c == '\'');
    }
}
