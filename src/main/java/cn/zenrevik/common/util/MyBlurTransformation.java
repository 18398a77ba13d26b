/*
 * Glide bitmap transformation that draws the input scaled down by sampling into a pooled ARGB_8888
 * bitmap, blurs that with RenderScript, and falls back to FastBlur when RenderScript throws. The
 * result keeps the reduced size rather than outWidth by outHeight. equals, hashCode and the disk
 * cache key all depend on radius and sampling, so Glide treats transformations with the same pair
 * as the same.
 */
package cn.zenrevik.common.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.renderscript.RSRuntimeException;
import android.support.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;

import java.security.MessageDigest;

import jp.wasabeef.glide.transformations.BitmapTransformation;
import jp.wasabeef.glide.transformations.internal.FastBlur;
import jp.wasabeef.glide.transformations.internal.RSBlur;

/**
 * SupportRS版本的高斯模糊支持
 */
public class MyBlurTransformation extends BitmapTransformation {
    /**
     * Defaults for the no-argument constructor; sampling 1 means no downscaling.
     */
    private static int defaultRadius = 25;
    private static int defaultSampling = 1;

    private int radius;
    private int sampling;

    public MyBlurTransformation() {
        this(defaultRadius, defaultSampling);
    }

    public MyBlurTransformation(int radius, int sampling) {
        this.radius = radius;
        this.sampling = sampling;
    }

    @Override
    protected Bitmap transform(@NonNull Context context, @NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        int width = toTransform.getWidth();
        int height = toTransform.getHeight();
        // Integer division; for example 1080 by 720 with sampling 5 gives 216 by 144. sampling
        // must be positive and no larger than either side of the image, or that side becomes 0.
        int scaledWidth = width / sampling;
        int scaledHeight = height / sampling;

        Bitmap bitmap = pool.get(scaledWidth, scaledHeight, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap);
        // Scaling by 1/sampling lets the full-size source be drawn at 0,0 and land exactly in the
        // smaller bitmap.
        canvas.scale(1 / (float) sampling, 1 / (float) sampling);
        Paint paint = new Paint();
        paint.setFlags(Paint.FILTER_BITMAP_FLAG);
        canvas.drawBitmap(toTransform, 0, 0, paint);

        try {
            bitmap = RSBlur.blur(context, bitmap, radius);
        } catch (RSRuntimeException e) {
            // FastBlur with true blurs the bitmap in place instead of allocating another.
            bitmap = FastBlur.blur(bitmap, radius, true);
        }

        return bitmap;
    }

    @Override
    public String toString() {
        return "SupportRSBlurTransformation(radius=" + radius + ", sampling=" + sampling + ")";
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof MyBlurTransformation) {
            MyBlurTransformation other = (MyBlurTransformation) o;
            return other.radius == radius && other.sampling == sampling;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Example: radius 20 and sampling 5 add 20050 to the hash of the fixed id string, matching
        // equals on the same pair.
        return "jp.wasabeef.glide.transformations.SupportRSBlurTransformation.1".hashCode()
                + radius * 1000 + sampling * 10;
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        // For radius 20 and sampling 5 the hashed text ends in 205, encoded with Glide's
        // Key.CHARSET.
        messageDigest.update(("jp.wasabeef.glide.transformations.SupportRSBlurTransformation.1" + radius + sampling).getBytes(CHARSET));
    }
}
