/*
 * Turns a byte count into megabytes with two decimals, e.g. 1572864 gives 1.50MB; zero or negative
 * gives 0.00MB.
 */
package cn.zenrevik.player.util;

public class SizeFormatter {
    public static String formatMegabytes(long bytes) {
        String size = "0.00";
        if (bytes > 0) {
            float temp = ((float) bytes) / 1024.0F / 1024.0F;
            size = String.format("%1$.2f", temp);
        }
        return size + "MB";
    }
}
