/*
 * Thin static wrappers over Base64Util. They turn its char arrays into strings, and for
 * encodeString they turn text into bytes in a named charset before the keyed encoding.
 */
package cn.zenrevik.boom.http.bean;

import cn.zenrevik.player.util.Base64Util;

import java.io.UnsupportedEncodingException;

/**
 * Base64 (standard alphabet, '=' padding) of the HTTP layer, done by the app's Base64Util.
 */
public class Base64Coder {

    public static char[] encode(byte[] data, int len) {
        return Base64Util.encode(data, len);
    }

    public static String encode(byte[] data) {
        // Encodes the whole array and wraps the resulting chars in a String.
        return new String(Base64Util.encode(data, data.length));
    }

    /**
     * @throws IllegalArgumentException when s is not Base64 (plain text such as JSON included).
     */
    public static byte[] decode(String s) {
        return Base64Util.decode(s.toCharArray());
    }

    /**
     * The bytes of s in charset, XORed with key (repeated), in Base64: the reverse of
     * Base64Util.decodeWithKey with the same key. Empty when the charset is unknown.
     */
    public static String encodeString(String s, String charset, String key) {
        try {
            byte[] data = s.getBytes(charset);
            return new String(Base64Util.encodeWithKey(data, data.length, key));
        } catch (UnsupportedEncodingException e) {
            // The failure is only printed, so callers get the empty string and no exception.
            e.printStackTrace();
        }
        return "";
    }
}
