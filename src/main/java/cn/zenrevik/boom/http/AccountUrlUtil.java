/*
 * Turns an encrypted response body back into text in one static call, falling back to the input
 * unchanged.
 */
package cn.zenrevik.boom.http;

import cn.zenrevik.boom.http.bean.Base64Coder;
import cn.zenrevik.boom.http.crypto.XorCipher;

import java.nio.charset.Charset;

/**
 * Decrypts the response bodies of {@link RetrofitClient}: Base64 of the body XORed with
 * {@link XorCipher#key}, the key its requests are encrypted with.
 */
public class AccountUrlUtil {

    /**
     * @return the plain text, or s itself when s is not Base64 (a body sent in plain JSON).
     */
    public static String decrypt(String s) {
        try {
            // The input is trimmed so surrounding whitespace never reaches the decoder; s must not
            // be null, since trim would throw a NullPointerException that this catch does not
            // cover.
            byte[] plain = XorCipher.decrypt(Base64Coder.decode(s.trim()), XorCipher.key);
            return new String(plain, Charset.forName("UTF-8")).trim();
        } catch (IllegalArgumentException e) {
            return s;
        }
    }
}
