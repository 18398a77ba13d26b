package cn.zenrevik.player.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stream helpers of the lyrics and download cache code; same formats as {@link IOUtils}.
 */
public final class StreamUtils {

    private StreamUtils() {
    }

    public static byte[] readBytes(InputStream in) throws IOException {
        return IOUtils.readBytes(in);
    }

    /** One line with its line end; null at the end of the stream. */
    public static String readLine(InputStream in) {
        return IOUtils.readLine(in);
    }

    public static StringBuilder readHead(InputStream in, int count) throws IOException {
        return IOUtils.readHead(in, count);
    }

    public static long readValue(InputStream in) throws IOException {
        return IOUtils.readNumber(in);
    }

    public static void writeValue(OutputStream out, long value) throws IOException {
        IOUtils.writeNumber(out, value);
    }
}
