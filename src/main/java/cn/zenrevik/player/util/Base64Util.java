/*
 * Encodes bytes as Base64 text with '=' padding and decodes such text back, optionally XOR-ing the
 * bytes with the bytes of a key. The static block builds the 64-letter alphabet and a 128-entry
 * reverse table used by decode(). encodeWithKey() XORs before encoding, and decodeWithKey()
 * decodes and then XORs with the key bytes in the same cycle, so the same key restores the
 * original bytes.
 */
package cn.zenrevik.player.util;

import java.io.UnsupportedEncodingException;

/**
 * Base64编码转换，可附加密钥进行异或处理
 */
public final class Base64Util {
    private static char[] ALPHABET = new char[64];
    private static byte[] DECODE_TABLE;

    static {
        char c = 'A';
        int i = 0;
        for (; c <= 'Z'; ) {
            ALPHABET[i++] = c++;
        }
        c = 'a';

        while (c <= 'z') {
            ALPHABET[i++] = c++;
        }

        c = '0';
        while (c <= '9') {
            ALPHABET[i++] = c++;
        }

        ALPHABET[i++] = '+';
        ALPHABET[i++] = '/';

        // Every ASCII slot starts at -1 so that decode() can reject characters outside the
        // alphabet.
        DECODE_TABLE = new byte[128];
        for (i = 0; i < DECODE_TABLE.length; i++)
            DECODE_TABLE[i] = -1;
        for (i = 0; i < 64; i++)
            DECODE_TABLE[ALPHABET[i]] = (byte) i;
    }

    public static char[] encode(byte[] data, int len) {
        return encodeWithKey(data, len, null);
    }

    /**
     * 字符编码输出
     *
     * @param data 需要加密的编码字符串
     * @param len  字符串的长度
     * @param key  加密的密钥
     * @return 加密的字符串数组
     */
    public static char[] encodeWithKey(byte[] data, int len, String key) {

        // The key XOR changes the caller's data array in place and runs over the whole array, not
        // just the first len bytes, restarting the key bytes after each full pass.
        if (key != null && !key.equals("")) {
            byte[] skey = key.getBytes();

            int x = 0;
            int y = 0;

            while (x < data.length) {
                for (y = 0; y < skey.length; ++y, ++x) {
                    if (x >= data.length)
                        break;
                    data[x] ^= skey[y];
                }
            }
        }

        // oDataLen is how many output characters carry data, oLen the padded length. Example: len
        // 4 gives oDataLen (16 + 2) / 3 = 6 and oLen 8, so the last group ends with two '='.
        int oDataLen = (len * 4 + 2) / 3;
        int oLen = ((len + 2) / 3) * 4;
        char[] out = new char[oLen];

        int ip = 0;
        int op = 0;

        while (ip < len) {

            // Masking with 0xff turns signed bytes into 0 to 255 before shifting.
            int i0 = data[ip++] & 0xff;

            int i1, i2, o0, o1, o2, o3;

            // Missing bytes of the last group are taken as 0.
            if (ip < len)
                i1 = data[ip++] & 0xff;
            else
                i1 = 0;

            if (ip < len)
                i2 = data[ip++] & 0xff;
            else
                i2 = 0;

            o0 = i0 >>> 2;
            o1 = ((i0 & 3) << 4) | (i1 >>> 4);
            o2 = ((i1 & 0xf) << 2) | (i2 >>> 6);
            o3 = i2 & 0x3f;

            out[op++] = ALPHABET[o0];
            out[op++] = ALPHABET[o1];
            // Positions at or past oDataLen become '=' padding.
            out[op] = op < oDataLen ? ALPHABET[o2] : '=';
            op++;
            out[op] = op < oDataLen ? ALPHABET[o3] : '=';
            op++;
        }
        return out;
    }

    /**
     * 将Base64编码的字符串解码，并与密钥异或后转换为字符串
     * @param src 需要解密的Base64字符串
     * @param charset 字符byte[]->String时用到的类型
     * @param key 加密使用的key
     * @return 解密后的字符串
     */
    public static String decodeWithKey(String src, String charset,String key) {
        try {
            // An IllegalArgumentException from decode() is not caught here.
            byte[] dataNew =  decode(src.toCharArray());
            byte[] skey = key.getBytes();

            int x = 0;
            int y = 0;

            // Same key cycling as encodeWithKey(), so XOR-ing twice with one key restores the
            // bytes.
            while (x < dataNew.length) {
                for (y = 0; y < skey.length; ++y, ++x) {
                    if (x >= dataNew.length)
                        break;
                    dataNew[x] ^= skey[y];
                }
            }

            // A null charset uses the platform default.
            if (charset == null) {
                return new String(dataNew);
            }
            return new String(dataNew, charset);

        } catch (UnsupportedEncodingException e) {
        } catch (OutOfMemoryError e2) {
        }

        // null when the charset is not supported or memory runs out.
        return null;
    }

    /**
     * 将字符串转换为编码数组结构，只能是Base64编码过的，否则转换不对
     *
     * @param src 要解码的字符串
     * @return 解码后的字节数组
     */
    public static byte[] decode(char[] src) {
        int sLen = src.length;

        if (sLen % 4 != 0) // length of base64 encoded input string is not a
            // multiple of 4.
            throw new IllegalArgumentException("Length of Base64 encoded input string is not a multiple of 4.");

        // Trailing '=' are stripped before the output is sized.
        while (sLen > 0 && src[sLen - 1] == '=')
            --sLen;

        // Example: 8 characters ending in '==' leave sLen 6 and oLen 18 / 4 = 4 bytes.
        int oLen = (sLen * 3) / 4;
        byte[] out = new byte[oLen];

        char i0, i1, i2, i3;
        byte b0, b1, b2, b3;
        int o0, o1, o2;
        int sp = 0;
        int op = 0;

        while (sp < sLen) {
            i0 = src[sp++];
            i1 = src[sp++];
            // A short last group is filled with 'A', which decodes to 0.
            if (sp < sLen)
                i2 = src[sp++];
            else
                i2 = 'A';
            if (sp < sLen)
                i3 = src[sp++];
            else
                i3 = 'A';

            // Checked before indexing so DECODE_TABLE's 128 slots are never overrun.
            if ((i0 > 127) || (i1 > 127) || (i2 > 127) || (i3 > 127)) {
                throw new IllegalArgumentException("Illegal character in Base64 encoded data.");
            }
            b0 = DECODE_TABLE[i0];
            b1 = DECODE_TABLE[i1];
            b2 = DECODE_TABLE[i2];
            b3 = DECODE_TABLE[i3];

            if (b0 < 0 || b1 < 0 || b2 < 0 || b3 < 0) {
                throw new IllegalArgumentException("Illegal character in Base64 encoded data.");
            }
            o0 = (b0 << 2) | (b1 >>> 4);
            o1 = ((b1 & 0xf) << 4) | (b2 >>> 2);
            o2 = ((b2 & 3) << 6) | b3;
            out[op++] = (byte) o0;
            // The oLen checks stop the last group from writing bytes that came from padding; in
            // the example above the second group writes one byte.
            if (op < oLen)
                out[op++] = (byte) o1;
            if (op < oLen)
                out[op++] = (byte) o2;
        }
        return out;
    }
}
