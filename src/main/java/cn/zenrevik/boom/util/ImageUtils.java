/*
 * Reads an image file's pixel dimensions without loading its pixels, returning a two-element array
 * of width then height.
 */
package cn.zenrevik.boom.util;

import android.graphics.BitmapFactory;

import com.blankj.utilcode.util.FileUtils;

public class ImageUtils {

    public static int[] getImageSize(String file) {
        int[] size = new int[2];
        try {
            if (FileUtils.isFileExists(file)) {
                BitmapFactory.Options opts = new BitmapFactory.Options();
                // Only the header is parsed, so no bitmap is allocated; a missing file or an
                // exception leaves both entries at 0.
                opts.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(file, opts);
                if (opts != null) {
                    size[0] = opts.outWidth;
                    size[1] = opts.outHeight;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return size;
    }
}
