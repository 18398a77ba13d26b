/* Stand-in for the apk channel reader (com.apk.channel.reader), not served by any registry: only the
   members this app calls, written from its callers. */
package com.apk.channel.reader;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.Charset;

/**
 * Reads the install channel written into an APK. This stand-in reads it from the APK's zip comment
 * (the text after the end-of-central-directory record), where a packaging step can write it
 * without touching the signed entries.
 */
public final class ApkDigest {

    /** End of central directory signature, little endian 0x06054b50. */
    private static final int EOCD_SIGNATURE = 0x06054b50;
    private static final int EOCD_MIN_SIZE = 22;
    private static final int MAX_COMMENT = 0xFFFF;

    private ApkDigest() {
    }

    /**
     * The channel of the APK file, or null when it carries none.
     */
    public static String digest(File apk) throws IOException {
        if (apk == null || !apk.isFile()) {
            throw new IOException("no apk file: " + apk);
        }
        try (RandomAccessFile raf = new RandomAccessFile(apk, "r")) {
            long length = raf.length();
            if (length < EOCD_MIN_SIZE) {
                throw new IOException("not a zip file: " + apk);
            }
            int window = (int) Math.min(length, EOCD_MIN_SIZE + MAX_COMMENT);
            byte[] tail = new byte[window];
            raf.seek(length - window);
            raf.readFully(tail);
            // Scan backwards for the record whose comment length reaches exactly to the end.
            for (int pos = window - EOCD_MIN_SIZE; pos >= 0; pos--) {
                if (readInt(tail, pos) != EOCD_SIGNATURE) {
                    continue;
                }
                int commentLength = readShort(tail, pos + 20);
                if (pos + EOCD_MIN_SIZE + commentLength != window) {
                    continue;
                }
                if (commentLength == 0) {
                    return null;
                }
                String comment = new String(tail, pos + EOCD_MIN_SIZE, commentLength, Charset.forName("UTF-8")).trim();
                return comment.isEmpty() ? null : comment;
            }
            throw new IOException("no end of central directory in " + apk);
        }
    }

    private static int readInt(byte[] b, int off) {
        return (b[off] & 0xFF) | (b[off + 1] & 0xFF) << 8 | (b[off + 2] & 0xFF) << 16 | (b[off + 3] & 0xFF) << 24;
    }

    private static int readShort(byte[] b, int off) {
        return (b[off] & 0xFF) | (b[off + 1] & 0xFF) << 8;
    }
}
