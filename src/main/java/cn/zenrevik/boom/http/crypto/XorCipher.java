/*
 * decrypt only forwards to encrypt, since XOR with the same key byte restores each input byte.
 */
package cn.zenrevik.boom.http.crypto;

/**
 * Repeating-key XOR, the cipher of the request query (EncryptInterceptor) and of the encrypted
 * response bodies. Applying it twice with the same key gives the input back.
 */
public class XorCipher {

    /** Key of the request query; the server uses the same value. */
    public static final byte[] key = "YOUR_XOR_KEY".getBytes();

    public static byte[] encrypt(byte[] data, byte[] key) {
        byte[] out = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            // Byte i uses key byte i % key.length, so with a 3-byte key data byte 4 uses key byte
            // 1. An empty key throws ArithmeticException here, and empty data gives an empty
            // array.
            out[i] = (byte) (data[i] ^ key[i % key.length]);
        }
        return out;
    }

    public static byte[] decrypt(byte[] data, byte[] key) {
        return encrypt(data, key);
    }
}
