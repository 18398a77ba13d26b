/*
 * Static helpers that start Glide loads into image views with preset options: placeholder, centre,
 * circle or inside scaling, full disk caching, and optional cross-fade, rounding or blur. Each
 * entry point either builds a RequestOptions and sends the request through
 * Glide.with(App.getInstance()), or forwards to another helper with default arguments; the plain
 * variants end in showImageCrossFade. Most helpers catch Exception and OutOfMemoryError raised
 * while starting a load and only print or drop them, so callers get no failure signal. The GIF
 * path uses a custom target that tags the view with its URL and plays animated results through
 * pl.droidsonroids GifDrawable.
 */
package cn.zenrevik.common.ui;

import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.widget.ImageView;

import cn.zenrevik.common.R;
import cn.zenrevik.common.app.App;

import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;

import pl.droidsonroids.gif.GifImageView;

public class GlideImageLoader {

  /**
   * Cross-fade length in milliseconds, shared by showImageCrossFade and showAvatarWithPlaceholder.
   */
  private static int crossFadeDuration = 300;

  public static void showImage(ImageView imageView, String url) {
      Log.d("-", "showImage: " + url);
    // Uses the shared placeholder and a null error drawable.
    showImageCrossFade(imageView, url, R.drawable.image_placeholder, null);
  }

  public static void showImageWithPlaceholder(ImageView imageView, String url, int placeholder) {
    showImageCrossFade(imageView, url, placeholder, null);
  }

  public static void showImageWithSize(ImageView imageView, String url,
      int placeholder, int width, int height) {
    try{
      // Forces the decoded size to width x height and turns off animation; errors show no
      // drawable.
      com.bumptech.glide.request.RequestOptions options = new com.bumptech.glide.request.RequestOptions()
              .centerCrop()
              .override(width,height)
              .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL).dontAnimate()
              .placeholder(placeholder)
              .error((Drawable) null);

      Glide.with(App.getInstance()).load(url)
              .apply(options)
              .into(imageView);
    }catch (Exception e){
      e.printStackTrace();
    }catch (OutOfMemoryError e){
      e.printStackTrace();
    }
  }
    /**
     * Same options as showImageCrossFade but with no cross-fade.
     */
    public static void showImageWithDrawable(ImageView imageView,String url,int placeholder,Drawable error){
        try{
            com.bumptech.glide.request.RequestOptions options = new com.bumptech.glide.request.RequestOptions()
                    .centerCrop()
                    .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)
                    .placeholder(placeholder)
                    .error(error);

            // Unlike the other loaders, this one calls asBitmap() on the request manager before load(url),
            // which changes the request type.
            Glide.with(App.getInstance()).asBitmap().load(url)
                    .apply(options)
                    .into(imageView);
        }catch (Exception e){
            e.printStackTrace();
        }catch (OutOfMemoryError e){
            e.printStackTrace();
        }
    }
  /**
   * Common loader behind showImage and showImageWithPlaceholder: centre crop, full disk cache, and
   * a cross-fade of crossFadeDuration ms.
   */
  public static void showImageCrossFade(ImageView imageView, String url,
      int placeholder, Drawable error) {

    try {
      com.bumptech.glide.request.RequestOptions options = new com.bumptech.glide.request.RequestOptions()
              .centerCrop()
              .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)
              .placeholder(placeholder)
              .error(error);

      Glide.with(App.getInstance()).load(url)
              .apply(options)
              .transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade(crossFadeDuration))
              .into(imageView);
    }catch (Exception e){
      e.printStackTrace();
    }catch (OutOfMemoryError e){
      e.printStackTrace();
    }
  }

  /**
   * Scales the whole image to fit inside the view with no placeholder, error drawable or
   * transition.
   */
  public static void showImageFull(ImageView imageView,String url){

    try {
      com.bumptech.glide.request.RequestOptions options = new com.bumptech.glide.request.RequestOptions()
              .centerInside()
              .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL);

      Glide.with(App.getInstance()).load(url)
              .apply(options)
              .into(imageView);
    }catch (Exception e){
      e.printStackTrace();
    }catch (OutOfMemoryError e){
      e.printStackTrace();
    }
  }

  /**
   * Loads a URL as a Drawable and, if Glide returns an animated GIF, replaces it with a
   * pl.droidsonroids GifDrawable built from the same bytes and starts it.
   */
  public static void showGifImage(final GifImageView imageView, final String url,int placeholder){

    // The URL is stored on the view so onResourceReady can skip a result that arrives after the
    // view was given another URL.
    imageView.setTag(R.id.image_url, url);

    // Custom target lets each callback decide what the view shows instead of Glide setting it
    // directly.
    com.bumptech.glide.request.target.CustomViewTarget target = new com.bumptech.glide.request.target.CustomViewTarget<GifImageView, Drawable>(imageView) {
      @Override
      protected void onResourceLoading(@Nullable Drawable drawable){

        super.onResourceLoading(drawable);
        // Shows the placeholder while loading.
        imageView.setImageDrawable(drawable);
      }

      // Left empty, so the view keeps its last drawable when the request is cleared.
      @Override
      protected void onResourceCleared(@Nullable Drawable errorDrawable) {
      }

      // Failures are ignored; the view keeps whatever it showed before, usually the placeholder.
      @Override
      public void onLoadFailed(@Nullable Drawable drawable){}
      @Override
      public void onResourceReady(@NonNull Drawable resource, @Nullable com.bumptech.glide.request.transition.Transition<? super Drawable> transition){
        // 只在View仍对应当前url时显示
        if (imageView.getTag(R.id.image_url) != null && url==imageView.getTag(R.id.image_url)) {
        try {
          if (resource instanceof com.bumptech.glide.load.resource.gif.GifDrawable) {

            // getBuffer gives the encoded GIF bytes, which the other GIF library decodes itself.
            pl.droidsonroids.gif.GifDrawable gifDrawable = new pl.droidsonroids.gif.GifDrawable(((com.bumptech.glide.load.resource.gif.GifDrawable) resource).getBuffer());
            if (gifDrawable != null) {
              imageView.setImageDrawable(gifDrawable);
              // Playback starts only after the drawable is attached to the view.
              gifDrawable.start();

            } else
              imageView.setImageDrawable(resource);
          }
          else
            imageView.setImageDrawable(resource);
        }catch (Exception e){
          e.printStackTrace();
        }catch (OutOfMemoryError e){
          e.printStackTrace();
        }
      }
      }
    };
    com.bumptech.glide.request.RequestOptions options = new com.bumptech.glide.request.RequestOptions()
            .placeholder(placeholder)
            .centerCrop()
            .dontAnimate()
            .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL);

    // asDrawable lets Glide return either a GIF drawable or a static one, which the target handles
    // separately.
    Glide.with(App.getInstance())
            .asDrawable()
            .load(url)
            .apply(options)
            .into(target);

  }
    /**
     * Fetches the image into Glide's caches without showing it, so a later load of the same URL
     * with matching options can be served from the cache.
     */
    public static void preloadImage(String imageUrl){

      try {
        com.bumptech.glide.request.RequestOptions options = new com.bumptech.glide.request.RequestOptions()
                .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL);

        Glide.with(App.getInstance()).load(imageUrl)
                .apply(options)
                .preload();
      }catch (Exception e){
        e.printStackTrace();
      }catch (OutOfMemoryError e){
        e.printStackTrace();
      }
    }
    public static void showRoundedImage(ImageView imageView,String url,int placeholder){
        // Zero or negative placeholder ids fall back to the rounded default.
        if(placeholder <= 0){
            placeholder = R.drawable.image_rounded_placeholder;
        }

      try {
        // CenterCrop runs before the 4 dp corner rounding, so the corners are cut on the already
        // cropped image.
        com.bumptech.glide.request.RequestOptions options = new com.bumptech.glide.request.RequestOptions()
                .centerCrop()
                .placeholder(placeholder)
                .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)
                .transform(new com.bumptech.glide.load.Transformation[]{new com.bumptech.glide.load.resource.bitmap.CenterCrop(),
                        new RoundedCorners(SizeUtils.dp2px(4))});
        Glide.with(App.getInstance()).load(url)
                .apply(options)
                .into(imageView);
      }catch (Exception e){
        e.printStackTrace();
      }catch (OutOfMemoryError e){
        e.printStackTrace();
      }
    }

    public static void showAvatar(ImageView imageView, String url) {
        showAvatarWithPlaceholder(imageView, url, R.drawable.user_icon_def_80);
    }

    public static void showAvatarWithPlaceholder(ImageView imageView, String url, int placeholder) {

        // Only the avatar path checks for a null view; it logs and skips the load.
        if (imageView == null) {
            LogUtils.e("imageView must not null");
            return;
        }

      try {

        // circleCrop gives a round avatar, with the same cross-fade as showImageCrossFade.
        com.bumptech.glide.request.RequestOptions options = new com.bumptech.glide.request.RequestOptions()
                .centerCrop()
                .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)
                .placeholder(placeholder).circleCrop();

        Glide.with(App.getInstance()).load(url)
                .apply(options)
                .transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade(crossFadeDuration))
                .into(imageView);
      }catch (Exception e){
        e.printStackTrace();
      }catch (OutOfMemoryError e){
        e.printStackTrace();
      }
    }

    public static void showBlurImage(ImageView imageView, String url, int placeholder) {

        // Defaults: blur radius 20 and sampling 5, so the blur works on an image one fifth of the
        // original width and height.
        showBlurredImage(imageView, url, placeholder, 20, 5);
    }

    public static void showBlurredImage(ImageView imageView, String url, int placeholder, int blurRadio, int samplingValue) {
      try {

        // Hardware bitmaps cannot be drawn on the software Canvas that RsBlurTransformation uses.
        // The blur runs first on the downscaled bitmap and CenterCrop then scales it to the view.
        com.bumptech.glide.request.RequestOptions options = new com.bumptech.glide.request.RequestOptions()
                .placeholder(placeholder)
                .disallowHardwareConfig()
                .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)
                .transform(new com.bumptech.glide.load.Transformation[]{new RsBlurTransformation(blurRadio, samplingValue),
                        new com.bumptech.glide.load.resource.bitmap.CenterCrop()});

        Glide.with(App.getInstance()).asBitmap().load(url)
                .apply(options)
                .into(imageView);
      } catch (Exception |OutOfMemoryError ignore) {
      }
    }
}
