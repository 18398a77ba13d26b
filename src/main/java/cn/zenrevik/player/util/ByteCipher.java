package cn.zenrevik.player.util;

/**
 * XOR cipher of the mobi/lyrics query strings (UrlBuilder): each byte is XORed with the key,
 * the key repeating over the data.
 */
public final class ByteCipher {

    /** Placeholder key, like the project's other keys; the servers must use the same one. */
    public static final byte[] KEY = "YOUR_URL_CIPHER_KEY".getBytes();
    public static final int KEY_LENGTH = KEY.length;

    private ByteCipher() {
    }

    /** Returns a new array: the first len bytes of data XORed with the first keyLen key bytes. */
    public static byte[] encrypt(byte[] data, int len, byte[] key, int keyLen) {
        byte[] out = new byte[len];
        for (int i = 0; i < len; i++) {
            out[i] = keyLen > 0 ? (byte) (data[i] ^ key[i % keyLen]) : data[i];
        }
        return out;
    }

    /** XOR is its own inverse. */
    public static byte[] decrypt(byte[] data, int len, byte[] key, int keyLen) {
        return encrypt(data, len, key, keyLen);
    }
}
