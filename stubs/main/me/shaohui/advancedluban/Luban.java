/* Stand-in for AdvancedLuban (me.shaohui.advancedluban), not served by any registry: only the members
   this app calls, written from its callers (c(), whose name the caller's use does not show, is
   kept). */
package me.shaohui.advancedluban;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Image compression builder, used as
 * {@code Luban.compress(context, file).putGear(gear).setMaxHeight(maxHeight).setMaxWidth(maxWidth).c()
 * .launch(listener)}: the picture is
 * decoded, turned upright from its EXIF orientation, scaled down to fit the limits and written
 * (JPEG once c() is called, quality 75) into the app's cache directory, on a worker thread.
 */
public class Luban {

    /** Gear whose size limits are the ones set with setMaxWidth and setMaxHeight. */
    public static final int CUSTOM_GEAR = 4;
    /** Longest side used by the other gears. */
    private static final int DEFAULT_MAX_SIDE = 1280;
    private static final String CACHE_DIR = "luban_disk_cache";

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final Context context;
    private final File source;
    private int gear = 3;
    private int maxWidth;
    private int maxHeight;
    private static final int QUALITY = 75;
    /** Output format; null keeps a PNG source as PNG and writes anything else as JPEG. */
    private Bitmap.CompressFormat format;

    private Luban(Context context, File source) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.source = source;
    }

    /** Starts a compression of one file. */
    public static Luban compress(Context context, File file) {
        return new Luban(context, file);
    }

    /** Sets the gear (CUSTOM_GEAR uses the limits given to setMaxWidth/setMaxHeight). */
    public Luban putGear(int gear) {
        this.gear = gear;
        return this;
    }

    /** Largest width of the result, in pixels. */
    public Luban setMaxWidth(int maxWidth) {
        this.maxWidth = maxWidth;
        return this;
    }

    /** Largest height of the result, in pixels. */
    public Luban setMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;
        return this;
    }

    /** Writes the result as JPEG whatever the source format. */
    public Luban c() {
        this.format = Bitmap.CompressFormat.JPEG;
        return this;
    }

    /** Runs the compression and reports to the listener. */
    public void launch(final OnCompressListener listener) {
        if (listener != null) {
            listener.onStart();
        }
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final File result = compress();
                    if (listener != null) {
                        MAIN.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onSuccess(result);
                            }
                        });
                    }
                } catch (final Throwable e) {
                    if (listener != null) {
                        MAIN.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onError(e);
                            }
                        });
                    }
                }
            }
        }, "luban-compress");
        worker.start();
    }

    private File compress() throws IOException {
        if (source == null || !source.isFile()) {
            throw new IOException("图片不存在: " + source);
        }
        // Only CUSTOM_GEAR with a positive limit changes the cap; every other gear, the default 3
        // included, limits each side to 1280 pixels, while AdvancedLuban's gears each follow a
        // compression rule of their own.
        int limitW = gear == CUSTOM_GEAR && maxWidth > 0 ? maxWidth : DEFAULT_MAX_SIDE;
        int limitH = gear == CUSTOM_GEAR && maxHeight > 0 ? maxHeight : DEFAULT_MAX_SIDE;

        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(source.getAbsolutePath(), bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            throw new IOException("无法解码图片: " + source);
        }
        int rotation = readRotation(source);
        // Limits apply to the upright picture.
        int srcW = rotation % 180 == 0 ? bounds.outWidth : bounds.outHeight;
        int srcH = rotation % 180 == 0 ? bounds.outHeight : bounds.outWidth;

        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inSampleSize = 1;
        while (srcW / (opts.inSampleSize * 2) >= limitW || srcH / (opts.inSampleSize * 2) >= limitH) {
            opts.inSampleSize *= 2;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(source.getAbsolutePath(), opts);
        if (bitmap == null) {
            throw new IOException("无法解码图片: " + source);
        }

        Matrix matrix = new Matrix();
        if (rotation != 0) {
            matrix.postRotate(rotation);
        }
        int w = rotation % 180 == 0 ? bitmap.getWidth() : bitmap.getHeight();
        int h = rotation % 180 == 0 ? bitmap.getHeight() : bitmap.getWidth();
        float scale = Math.min(1f, Math.min(limitW / (float) w, limitH / (float) h));
        if (scale < 1f) {
            matrix.postScale(scale, scale);
        }
        if (!matrix.isIdentity()) {
            Bitmap transformed = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            if (transformed != bitmap) {
                bitmap.recycle();
                bitmap = transformed;
            }
        }

        File dir = new File(context.getCacheDir(), CACHE_DIR);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            bitmap.recycle();
            throw new IOException("无法创建缓存目录: " + dir);
        }
        Bitmap.CompressFormat outFormat = format;
        if (outFormat == null) {
            outFormat = "image/png".equals(bounds.outMimeType) ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        }
        String ext = outFormat == Bitmap.CompressFormat.PNG ? ".png" : ".jpg";
        File out = new File(dir, System.currentTimeMillis() + "_" + (int) (Math.random() * 1000) + ext);
        OutputStream os = new FileOutputStream(out);
        try {
            if (!bitmap.compress(outFormat, QUALITY, os)) {
                throw new IOException("图片压缩失败");
            }
        } finally {
            os.close();
            bitmap.recycle();
        }
        return out;
    }

    private static int readRotation(File file) {
        try {
            int orientation = new ExifInterface(file.getAbsolutePath())
                    .getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }
}
