/*
 * Every public method only chooses RequestOptions (placeholder, crop, rounding, size) and hands
 * them to into. into is the single place that checks the view and its Activity, adds the
 * disk-cache strategy and cross-fade, and starts the Glide load. A placeholder resource of 0 means
 * none. Per-corner rounding uses CornersTransformation, which carries its own equals, hashCode and
 * cache key so Glide can tell differently rounded results apart in its memory and disk caches.
 */
package cn.zenrevik.common.image;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.widget.ImageView;

import com.blankj.utilcode.util.SizeUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;

import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.util.Arrays;

import cn.zenrevik.common.R;

/**
 * Glide loaders for the list items: covers, avatars and pictures, cropped to fill the view, with
 * rounded or circle shapes where the name says so. Radii are in dp. A null view, or a view whose
 * Activity is already gone, is skipped; a null url shows the placeholder.
 */
public final class ImageLoader2 {

    /**
     * This is the cross-fade length in milliseconds.
     */
    private static final int FADE_DURATION = 300;

    private ImageLoader2() {
    }

    /**
     * Plain load with the default placeholder; the view's scale type decides the fit.
     */
    public static void load(ImageView imageView, String url) {
        // Unlike loadImage, these options carry no transformation, and the placeholder is always
        // set.
        into(imageView, url, new RequestOptions()
                .placeholder(R.drawable.image_placeholder)
                .error(R.drawable.image_placeholder));
    }

    public static void loadImage(ImageView imageView, String url) {
        loadImage(imageView, url, R.drawable.image_placeholder);
    }

    public static void loadImage(ImageView imageView, String url, @DrawableRes int placeholder) {
        into(imageView, url, cropOptions(placeholder));
    }

    public static void loadImage(ImageView imageView, String url, float radiusDp) {
        loadImage(imageView, url, R.drawable.image_placeholder, radiusDp);
    }

    public static void loadImage(ImageView imageView, String url, @DrawableRes int placeholder, float radiusDp) {
        loadRounded(imageView, url, placeholder, radiusDp);
    }

    public static void loadImageWithPlaceholder(ImageView imageView, String url, @DrawableRes int placeholder) {
        loadImage(imageView, url, placeholder);
    }

    /**
     * Center-cropped with all four corners rounded by radiusDp.
     */
    public static void loadRounded(ImageView imageView, String url, @DrawableRes int placeholder, float radiusDp) {
        // dp2px rounds to whole pixels: 4 dp at density 3 gives 12 px, while 0.1 dp at density 2
        // gives 0, which falls back to a plain center crop.
        int radius = SizeUtils.dp2px(radiusDp);
        RequestOptions options = placeholderOptions(placeholder);
        if (radius > 0) {
            // CenterCrop runs first, so the corners are rounded on the cropped image, at the
            // view's edges.
            options = options.transform(new MultiTransformation<Bitmap>(new CenterCrop(), new RoundedCorners(radius)));
        } else {
            options = options.centerCrop();
        }
        into(imageView, url, options);
    }

    /**
     * Center-cropped with each corner rounded by its own radius in dp (0 keeps it square).
     */
    public static void loadImageWithCorners(ImageView imageView, String url, @DrawableRes int placeholder,
                                            int topLeftDp, int topRightDp, int bottomRightDp, int bottomLeftDp) {
        // Each radius is converted separately; the transformation does its own center crop, so no
        // crop option is added.
        Transformation<Bitmap> corners = new CornersTransformation(SizeUtils.dp2px(topLeftDp),
                SizeUtils.dp2px(topRightDp), SizeUtils.dp2px(bottomRightDp), SizeUtils.dp2px(bottomLeftDp));
        into(imageView, url, placeholderOptions(placeholder).transform(corners));
    }

    /**
     * Loaded at width x height pixels; a placeholder of 0 shows nothing while loading.
     */
    public static void loadImageResized(ImageView imageView, String url, @DrawableRes int placeholder,
                                        int width, int height) {
        // Glide decodes at this size instead of the view's measured size, and no crop is set.
        into(imageView, url, placeholderOptions(placeholder).override(width, height));
    }

    /**
     * Square cover of an album, song list or topic.
     */
    public static void loadCover(ImageView imageView, String url) {
        into(imageView, url, cropOptions(R.drawable.image_placeholder_square));
    }

    public static void loadMusicCover(ImageView imageView, String url) {
        loadCover(imageView, url);
    }

    /**
     * Circle-cropped user head with the default user icon.
     */
    public static void loadAvatar(ImageView imageView, String url) {
        // circleCrop both crops and clips, so no centerCrop is needed.
        into(imageView, url, placeholderOptions(R.drawable.user_icon_def_80).circleCrop());
    }

    /**
     * Circle-cropped picture with the round placeholder.
     */
    public static void loadRoundImage(ImageView imageView, String url) {
        into(imageView, url, placeholderOptions(R.drawable.image_rounded_placeholder).circleCrop());
    }

    private static RequestOptions cropOptions(int placeholder) {
        return placeholderOptions(placeholder).centerCrop();
    }

    private static RequestOptions placeholderOptions(int placeholder) {
        RequestOptions options = new RequestOptions();
        // A placeholder of 0 leaves both images unset, so the view shows nothing while loading and
        // on failure.
        if (placeholder != 0) {
            options = options.placeholder(placeholder).error(placeholder);
        }
        return options;
    }

    private static void into(ImageView imageView, String url, RequestOptions options) {
        // Null views are skipped, so callers in adapters need not check.
        if (imageView == null) {
            return;
        }
        RequestManager manager = requestManager(imageView);
        if (manager == null) {
            return;
        }
        // An OutOfMemoryError while starting the load is printed and swallowed, leaving the view
        // as it was.
        try {
            manager.load(url)
                    .apply(options.diskCacheStrategy(DiskCacheStrategy.AUTOMATIC))
                    .transition(DrawableTransitionOptions.withCrossFade(FADE_DURATION))
                    .into(imageView);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
    }

    private static RequestManager requestManager(ImageView imageView) {
        Activity activity = findActivity(imageView.getContext());
        // Glide.with refuses a destroyed Activity, so such a load is dropped; a context with no
        // Activity in its chain still goes on to Glide.
        if (activity != null && (activity.isFinishing() || activity.isDestroyed())) {
            return null;
        }
        return Glide.with(imageView);
    }

    private static Activity findActivity(Context context) {
        // The loop unwraps wrappers such as themed contexts until an Activity appears; the
        // application context ends the walk with null.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /**
     * Center crop, then clips each corner to its own radius (pixels).
     */
    private static final class CornersTransformation extends BitmapTransformation {
        private static final String ID = "cn.zenrevik.common.image.ImageLoader2.CornersTransformation";

        private final float[] radii;

        CornersTransformation(int topLeft, int topRight, int bottomRight, int bottomLeft) {
            // The radii are laid out as Path.addRoundRect wants them: an x and a y radius per
            // corner, clockwise from top left, so each corner is circular.
            radii = new float[]{topLeft, topLeft, topRight, topRight,
                    bottomRight, bottomRight, bottomLeft, bottomLeft};
        }

        @Override
        protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
            // Cropping first makes the bitmap exactly outWidth by outHeight, so the rounded path
            // meets the view's edges.
            Bitmap cropped = TransformationUtils.centerCrop(pool, toTransform, outWidth, outHeight);
            int width = cropped.getWidth();
            int height = cropped.getHeight();
            Bitmap result = pool.get(width, height, Bitmap.Config.ARGB_8888);
            // Pixels outside the rounded path are never drawn, so the bitmap must keep alpha for
            // the corners to be see-through.
            result.setHasAlpha(true);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setShader(new BitmapShader(cropped, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
            Path path = new Path();
            path.addRoundRect(new RectF(0, 0, width, height), radii, Path.Direction.CW);
            Canvas canvas = new Canvas(result);
            canvas.drawPath(path, paint);
            // This detaches the canvas from result before the bitmap is returned.
            canvas.setBitmap(null);
            // centerCrop hands back the input itself when no crop is needed. Only a new
            // intermediate goes back to the pool; the input stays with Glide.
            if (cropped != toTransform) {
                pool.put(cropped);
            }
            return result;
        }

        @Override
        public boolean equals(Object o) {
            // Equal radii mean the same transformation, so Glide may reuse a cached result; equals
            // and hashCode must stay in step with updateDiskCacheKey.
            return o instanceof CornersTransformation && Arrays.equals(radii, ((CornersTransformation) o).radii);
        }

        @Override
        public int hashCode() {
            return ID.hashCode() * 31 + Arrays.hashCode(radii);
        }

        @Override
        public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
            messageDigest.update(ID.getBytes(CHARSET));
            // Each float takes four bytes, so the eight radii add 32 bytes after the ID. Two
            // loaders that differ in only one corner therefore get different disk cache keys.
            ByteBuffer buffer = ByteBuffer.allocate(radii.length * 4);
            for (float r : radii) {
                buffer.putFloat(r);
            }
            messageDigest.update(buffer.array());
        }
    }
}
