/*
 * Glide transformation that blurs a bitmap after shrinking it. transform draws the source scaled
 * down by sampling into a pooled bitmap, blurs it with RenderScript, and on RSRuntimeException
 * falls back to FastBlur; if that also fails, it returns the shrunk image unblurred. equals,
 * hashCode and updateDiskCacheKey all depend on radius and sampling, so Glide keeps separate
 * memory and disk cache entries for each parameter pair.
 */
package cn.zenrevik.common.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.renderscript.RSRuntimeException;
import android.support.annotation.NonNull;

import java.security.MessageDigest;

public class RsBlurTransformation extends jp.wasabeef.glide.transformations.BitmapTransformation {

    /**
     * Defaults used by the no-argument constructor: radius 25, no downscaling.
     */
    private static int defaultRadius = 25;
    private static int defaultSampling = 1;

    private int radius;
    private int sampling;

    public RsBlurTransformation() {
        this(defaultRadius, defaultSampling);
    }

    public RsBlurTransformation(int radius, int sampling) {
        this.radius = radius;
        this.sampling = sampling;
    }

    @Override protected Bitmap transform(@NonNull Context context,
                                 @NonNull com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool pool, @NonNull Bitmap toTransform, int outWidth,
                                 int outHeight) {

        int width = toTransform.getWidth();
        int height = toTransform.getHeight();
        // sampling must be at least 1, since 0 divides by zero. Example: a 1000 x 600 source with
        // sampling 5 becomes 200 x 120.
        int scaledWidth = width / sampling;
        int scaledHeight = height / sampling;

        Bitmap bitmap = pool.get(scaledWidth, scaledHeight, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap);
        // With this scale the full-size source, drawn at the origin, fills the smaller bitmap
        // exactly.
        canvas.scale( 1 / (float) sampling,  1/ (float) sampling);
        Paint paint = new Paint();
        // Bitmap filtering smooths the downscale instead of dropping pixels.
        paint.setFlags(Paint.FILTER_BITMAP_FLAG);
        canvas.drawBitmap(toTransform, 0, 0, paint);

        Bitmap blur;

        try {
            // The result stays at the reduced size and ignores outWidth and outHeight; any later
            // transformation, such as CenterCrop in GlideImageLoader, rescales it.
            blur = jp.wasabeef.glide.transformations.internal.RSBlur.blur(context, bitmap, radius);
        } catch (RSRuntimeException e) {
            try {
                blur = jp.wasabeef.glide.transformations.internal.FastBlur.blur(bitmap, radius, true);
            } catch (Exception e2) {
                // Returns the downscaled but unblurred bitmap.
                return bitmap;
            }
        }

        return blur;
    }

    @Override public String toString() {
        return "SupportRSBlurTransformation(radius=" + radius + ", sampling=" + sampling + ")";
    }

    @Override public boolean equals(Object o) {
        if (o instanceof RsBlurTransformation) {
            RsBlurTransformation other = (RsBlurTransformation) o;
            return other.radius == radius && other.sampling == sampling;
        }
        return false;
    }

    @Override public int hashCode() {
        // Example: radius 20 and sampling 5 add 20050 to the constant string's hash.
        return "jp.wasabeef.glide.transformations.SupportRSBlurTransformation.1".hashCode() + radius * 1000 + sampling * 10;
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        // This string is what separates disk cache entries for different radius and sampling
        // values.
        String data = "jp.wasabeef.glide.transformations.SupportRSBlurTransformation.1" + radius + sampling;
        messageDigest.update(data.getBytes(CHARSET));
    }
}
