/*
 * Wraps Glide requests with preset options: centre-cropped, cross-faded images with placeholders,
 * plain centre-inside images, circle-cropped avatars, blurred images, preloading, and GIFs played
 * through a GifImageView. Every request is made with the App instance instead of the view's own
 * context, so requests follow the application lifecycle rather than an Activity's. All requests
 * except showBlurResource cache with DiskCacheStrategy.ALL, and the short show methods delegate to
 * the general ones with a default placeholder.
 */
package cn.zenrevik.common.util;

import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.widget.ImageView;

import cn.zenrevik.common.R;
import cn.zenrevik.common.app.App;

import com.blankj.utilcode.util.LogUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomViewTarget;
import com.bumptech.glide.request.transition.Transition;

import java.io.IOException;

import jp.wasabeef.glide.transformations.BlurTransformation;

import pl.droidsonroids.gif.GifImageView;

public class ImageLoader {
    /**
     * Cross-fade length in milliseconds shared by loadImage, showCircleImage and
     * showResourceImage.
     */
    private static int fadeDuration = 300;

    public static void showImage(ImageView imageView, String url) {
        Log.d("-","showImage: "+url);
        loadImage(imageView, url, R.drawable.image_placeholder, null);
    }

    public static void showImageWithPlaceholder(ImageView imageView, String url, int placeholderRes) {
        loadImage(imageView, url, placeholderRes, null);
    }

    public static void loadImage(ImageView imageView, String url, int placeHolderRes, Drawable errorDrawable) {

        // Only an OutOfMemoryError raised while building and starting the request is caught here;
        // failures of the asynchronous load are handled by Glide.
        try {
            RequestOptions options = new RequestOptions().centerCrop()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(placeHolderRes)
                    .error(errorDrawable);
            Glide.with(App.getInstance()).load(url)
                    .apply(options)
                    .transition(DrawableTransitionOptions.withCrossFade(fadeDuration))
                    .into(imageView);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }

    }

    /**
     * Centre-inside without placeholder or transition.
     */
    public static void loadImageSimple(ImageView imageView, String url) {
        RequestOptions options = new RequestOptions().centerInside()
                .diskCacheStrategy(DiskCacheStrategy.ALL);
        Glide.with(App.getInstance()).load(url)
                .apply(options)
                .into(imageView);
    }

    public static void showGif(final GifImageView gifView, String url) {
        showGifWithPlaceholder(gifView, url, R.drawable.image_placeholder);
    }

    public static void showGifWithPlaceholder(final GifImageView gifView, final String url, int placeHolder) {
        // The url is stored on the view so the target can tell whether a finished load still
        // belongs to this view's latest request.
        gifView.setTag(R.id.image_url,url);
        // The target draws into the GifImageView itself; since onLoadFailed and onResourceCleared
        // are empty, a failed or cleared load leaves whatever the view last showed.
        final CustomViewTarget target = new CustomViewTarget<GifImageView, Drawable>(gifView) {

            @Override
            protected void onResourceLoading(@Nullable Drawable placeholder) {
                super.onResourceLoading(placeholder);
                // CustomViewTarget does not set drawables on its own, so the placeholder is
                // applied here.
                gifView.setImageDrawable(placeholder);
            }

            // The tag is compared with ==, so a result is used only when the tag holds the very
            // String object given to this call. Glide's GifDrawable is rebuilt from its raw bytes
            // as a droidsonroids GifDrawable and started; any other drawable, or a failed rebuild,
            // is set unchanged.
            @Override
            public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                //因为Glide会对同一个View进行复用，也就是说Glide如果用一个ImageView在加载某个图片之前，
                //该ImageView自身已经通过Target设置过其他图片了，那么这里就会产生图片加载错乱的现象。
                if(view.getTag(R.id.image_url)!=null
                        && url == view.getTag(R.id.image_url)){
                    pl.droidsonroids.gif.GifDrawable gifDrawable = null;
                    if(resource instanceof GifDrawable){
                        try {
                            // getBuffer exposes the encoded GIF bytes; decoding them can throw
                            // IOException.
                            gifDrawable = new pl.droidsonroids.gif.GifDrawable(((GifDrawable)resource).getBuffer());
                            view.setImageDrawable(gifDrawable);
                            gifDrawable.start();
                        } catch (IOException e) {
                            e.printStackTrace();
                        } finally {
                            // Runs after a decode failure so the view still shows Glide's
                            // drawable.
                            if(gifDrawable == null){
                                view.setImageDrawable(resource);
                            }
                        }
                    }else{
                        view.setImageDrawable(resource);
                    }
                }
            }

            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {

            }

            @Override
            protected void onResourceCleared(@Nullable Drawable placeholder) {

            }
        };

        RequestOptions options = new RequestOptions().placeholder(placeHolder)
                .diskCacheStrategy(DiskCacheStrategy.ALL);
        // asGif makes Glide decode to its GifDrawable, so a non-GIF source fails and reaches the
        // empty onLoadFailed.
        Glide.with(App.getInstance())
                .asGif()
                .load(url)
                .apply(options)
                .into(target);
    }

    public static void preloadImage(String url) {
        RequestOptions options =
                new RequestOptions()
                        .diskCacheStrategy(DiskCacheStrategy.ALL);
        // preload fetches without a target; with ALL the source is kept on disk for later loads of
        // the same url.
        Glide.with(App.getInstance()).load(url)
                .apply(options)
                .preload();
    }

    public static void showUserIcon(ImageView imageView, String url) {
        showCircleImage(imageView, url, R.drawable.user_icon_def_80);
    }

    public static void showCircleImage(ImageView imageView, String url, int placeHolder) {
        // Logs and returns on a null view instead of passing it to Glide.
        if (imageView == null) {
            LogUtils.e("imageView must not null");
            return;
        }
        RequestOptions options = new RequestOptions()
                .centerCrop()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(placeHolder)
                .circleCrop();
        Glide.with(App.getInstance())
                .load(url)
                .apply(options)
                .transition(DrawableTransitionOptions.withCrossFade(fadeDuration))
                .into(imageView);
    }

    /**
     * Applies the same circle crop and cross-fade as showCircleImage to a drawable resource,
     * without a placeholder.
     */
    public static void showResourceImage(ImageView imageView, int resId) {
        RequestOptions options = new RequestOptions()
                .centerCrop()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .circleCrop();
        Glide.with(App.getInstance())
                .load(resId)
                .apply(options)
                .transition(DrawableTransitionOptions.withCrossFade(fadeDuration))
                .into(imageView);
    }

    public static void showBlurImage(ImageView imageView, String url, int defaultPic) {
        try {
            // Blurs a copy downscaled by 5 with radius 20 first, then centre-crops the blurred
            // bitmap; any Exception or OutOfMemoryError is dropped silently.
            RequestOptions options = new RequestOptions()
                    .placeholder(defaultPic)
                    .disallowHardwareConfig()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .transform(new MyBlurTransformation(20, 5), new CenterCrop());
            Glide.with(App.getInstance())
                    .asBitmap()
                    .load(url)
                    .apply(options)
                    .into(imageView);
        } catch (Exception e) {
        } catch (OutOfMemoryError e) {

        }
    }

    public static void showBlurResource(ImageView imageView, int resId) {
        try {
            // Uses the library BlurTransformation with radius 25 and sampling 10 and Glide's
            // default disk caching; exceptions are printed and OutOfMemoryError is dropped.
            Glide.with(App.getInstance())
                    .load(resId)
                    .apply(new RequestOptions()
                            .transform(new BlurTransformation(25, 10))
                    )
                    .into(imageView);
        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
        }
    }
}
