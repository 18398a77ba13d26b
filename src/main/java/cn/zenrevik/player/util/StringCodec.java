package cn.zenrevik.player.util;

/**
 * Tag text repair under the names the download cache manager uses; see {@link StringDecoder}.
 */
public final class StringCodec {

    private StringCodec() {
    }

    public static String decode(String text) {
        return StringDecoder.decode(text);
    }

    public static boolean isGarbled(String text) {
        return StringDecoder.isGarbled(text);
    }
}
