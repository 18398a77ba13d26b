package cn.zenrevik.player.util;

/**
 * Base64 with an XOR key, under the name the lyrics protocol uses; see {@link Base64Util}.
 */
public final class Base64Coder {

    private Base64Coder() {
    }

    /** Base64-decodes, XORs with the key and decodes the bytes in the charset. */
    public static String decodeString(String src, String charset, String key) {
        return Base64Util.decodeWithKey(src, charset, key);
    }
}
