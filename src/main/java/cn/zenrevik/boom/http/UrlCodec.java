/*
 * Static helpers that turn text into transport forms: XOR plus Base64 encryption and decryption,
 * UTF-8 URL encoding and decoding, and plain Base64. Every method fails soft, returning an empty
 * string or its input instead of throwing. Decryption reads a key built lazily and held for the
 * life of the process.
 */
package cn.zenrevik.boom.http;

import android.text.TextUtils;

import cn.zenrevik.boom.http.bean.Base64Coder;
import cn.zenrevik.boom.http.crypto.XorCipher;
import cn.zenrevik.player.util.StringUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * The utils class used to Codec, include: Xor(encrypt/decrypt)/base64/UrlEncode.
 */
public class UrlCodec {

    /**
     * Empty means the key has not been built yet; getKey fills it once.
     */
    private static String cachedKey = "";

    /**
     * XorCipher use key to xor s, and translate it to base64.
     *
     * @param s s.
     * @return encrypt by base64.
     */
    public static String encryptToBase64(byte[] s) {
        // XOR first, then Base64 over the whole result so arbitrary bytes become printable text.
        byte[] xored = XorCipher.encrypt(s, XorCipher.key);
        return new String(Base64Coder.encode(xored, xored.length));
    }

    /**
     * Xor byte decrypt to desx.
     *
     * @param s xor encrypt string.
     * @return orignal, or s itself on failure.
     */
    public static String decryptFromBase64(String s) {
        String desx;
        // Malformed Base64 or any other failure falls through to return s unchanged; a good result
        // is trimmed.
        try {
            byte[] xx = Base64Coder.decode(s);
            desx = new String(XorCipher.decrypt(xx, getKey().getBytes()));
            return desx.trim();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return s;
    }

    /**
     * @param str need to codec string.
     * @return encoded string, or empty on failure.
     */
    public static String urlEncode(String str) {
        if (TextUtils.isEmpty(str)) {
            return "";
        }
        try {
            return StringUtils.urlEncode(str, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * @param str url-encoded string.
     * @return decoded string, or empty on failure.
     */
    public static String urlDecode(String str) {
        if (TextUtils.isEmpty(str)) {
            return "";
        }
        try {
            return URLDecoder.decode(str, "utf-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String base64Encode(String s) {
        if (TextUtils.isEmpty(s)) {
            return "";
        }
        // getBytes uses the platform default charset, not explicit UTF-8.
        return Base64Coder.encode(s.getBytes());
    }

    public static String getKey() {
        // Current millis as decimal text, padded with "12345678" and cut to 8 chars: a 13-digit
        // value keeps its first 8 digits; padding only counts below 8 digits.
        if (TextUtils.isEmpty(cachedKey)) {
            cachedKey = (String.valueOf(System.currentTimeMillis()) + "12345678").substring(0, 8);
        }
        return cachedKey;
    }
}
