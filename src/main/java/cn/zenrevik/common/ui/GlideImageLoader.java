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
import com.bumptech.glide.d_2;
import com.bumptech.glide.load.resource.bitmap.t;

import pl.droidsonroids.gif.GifImageView;

/**
 * Static helpers that load images through Glide with the application context. Every load uses the
 * same disk cache strategy, and most swallow exceptions and OutOfMemoryError so a failed image
 * never crashes the caller.
 */
public class GlideImageLoader {

  /**
   * Cross-fade length in milliseconds, used by showImageCrossFade and the avatar loaders.
   */
  private static int crossFadeDuration = 300;

  public static void showImage(ImageView imageView, String url) {
      Log.d("-", "showImage: " + url);
    // A null error drawable means the error state is not overridden here.
    showImageCrossFade(imageView, url, R.drawable.image_placeholder, null);
  }

  public static void showImageWithPlaceholder(ImageView imageView, String url, int placeholder) {
    showImageCrossFade(imageView, url, placeholder, null);
  }

  public static void showImageWithSize(ImageView imageView, String url,
      int placeholder, int width, int height) {
    try{
      com.bumptech.glide.e.e options = new com.bumptech.glide.e.e()
              .f()
              .a(width,height)
              .b(com.bumptech.glide.load.engine.i.a).k()
              .a(placeholder)
              .a((Drawable) null);

      // Uses the application context, so the request is not tied to the hosting Activity's
      // lifecycle.
      d_2.b(App.getInstance()).a(url)
              .a(options)
              .a(imageView);
    }catch (Exception e){
      e.printStackTrace();
    }catch (OutOfMemoryError e){
      e.printStackTrace();
    }
  }
    public static void showImageWithDrawable(ImageView imageView,String url,int placeholder,Drawable error){
        try{
            com.bumptech.glide.e.e options = new com.bumptech.glide.e.e()
                    .f()
                    .b(com.bumptech.glide.load.engine.i.a)
                    .a(placeholder)
                    .a(error);

            // Unlike the other loaders, this one calls f() on the request manager before a(url),
            // which changes the request type.
            d_2.b(App.getInstance()).f().a(url)
                    .a(options)
                    .a(imageView);
        }catch (Exception e){
            e.printStackTrace();
        }catch (OutOfMemoryError e){
            e.printStackTrace();
        }
    }
  public static void showImageCrossFade(ImageView imageView, String url,
      int placeholder, Drawable error) {

    try {
      com.bumptech.glide.e.e options = new com.bumptech.glide.e.e()
              .f()
              .b(com.bumptech.glide.load.engine.i.a)
              .a(placeholder)
              .a(error);

      d_2.b(App.getInstance()).a(url)
              .a(options)
              .a(com.bumptech.glide.load.resource.b.c.a(crossFadeDuration))
              .a(imageView);
    }catch (Exception e){
      e.printStackTrace();
    }catch (OutOfMemoryError e){
      e.printStackTrace();
    }
  }

  public static void showImageFull(ImageView imageView,String url){

    try {
      com.bumptech.glide.e.e options = new com.bumptech.glide.e.e()
              .i()
              .b(com.bumptech.glide.load.engine.i.a);

      d_2.b(App.getInstance()).a(url)
              .a(options)
              .a(imageView);
    }catch (Exception e){
      e.printStackTrace();
    }catch (OutOfMemoryError e){
      e.printStackTrace();
    }
  }

  public static void showGifImage(final GifImageView imageView, final String url,int placeholder){

    // Records the URL on the view so a late result for an earlier URL can be ignored when the view
    // has been reused.
    imageView.setTag(R.id.image_url, url);

    com.bumptech.glide.e.a.c target = new com.bumptech.glide.e.a.c<GifImageView, Drawable>(imageView) {
      @Override
      protected void b_(@Nullable Drawable drawable){

        super.b_(drawable);
        imageView.setImageDrawable(drawable);
      }

      @Override
      protected void a_(@Nullable Drawable errorDrawable) {
      }

      @Override
      public void a(@Nullable Drawable drawable){}
      @Override
      public void a(@NonNull Drawable resource, @Nullable com.bumptech.glide.e.b.d<? super Drawable> transition){
        // 只在View仍对应当前url时显示
        if (imageView.getTag(R.id.image_url) != null && url==imageView.getTag(R.id.image_url)) {
        try {
          // A GIF result is rewrapped as a droidsonroids drawable built from its data and started
          // explicitly; any other result is set as it is.
          if (resource instanceof com.bumptech.glide.load.resource.d.c) {

            pl.droidsonroids.gif.c gifDrawable = new pl.droidsonroids.gif.c(((com.bumptech.glide.load.resource.d.c) resource).c());
            if (gifDrawable != null) {
              imageView.setImageDrawable(gifDrawable);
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
    com.bumptech.glide.e.e options = new com.bumptech.glide.e.e()
            .a(placeholder)
            .f()
            .k()
            .b(com.bumptech.glide.load.engine.i.a);

    // Targets the custom view holder rather than the ImageView, so the URL tag check runs before
    // anything is shown.
    d_2.b(App.getInstance())
            .h()
            .a(url)
            .a(options)
            .a(target);

  }
    /**
     * Fetches into the cache without displaying, so a later show call with the same URL can hit
     * the cache.
     */
    public static void preloadImage(String imageUrl){

      try {
        com.bumptech.glide.e.e options = new com.bumptech.glide.e.e()
                .b(com.bumptech.glide.load.engine.i.a);

        d_2.b(App.getInstance()).a(imageUrl)
                .a(options)
                .c();
      }catch (Exception e){
        e.printStackTrace();
      }catch (OutOfMemoryError e){
        e.printStackTrace();
      }
    }
    public static void showRoundedImage(ImageView imageView,String url,int placeholder){
        // A placeholder of zero or less falls back to the rounded default.
        if(placeholder <= 0){
            placeholder = R.drawable.image_rounded_placeholder;
        }

      try {
        com.bumptech.glide.e.e options = new com.bumptech.glide.e.e()
                .f()
                .a(placeholder)
                .b(com.bumptech.glide.load.engine.i.a)
                .a(new com.bumptech.glide.load.i[]{new com.bumptech.glide.load.resource.bitmap.g(),
                        new t(SizeUtils.dp2px(4))});
        d_2.b(App.getInstance()).a(url)
                .a(options)
                .a(imageView);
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

        if (imageView == null) {
            LogUtils.e("imageView must not null");
            return;
        }

      try {

        com.bumptech.glide.e.e options = new com.bumptech.glide.e.e()
                .f()
                .b(com.bumptech.glide.load.engine.i.a)
                .a(placeholder).j();

        d_2.b(App.getInstance()).a(url)
                .a(options)
                .a(com.bumptech.glide.load.resource.b.c.a(crossFadeDuration))
                .a(imageView);
      }catch (Exception e){
        e.printStackTrace();
      }catch (OutOfMemoryError e){
        e.printStackTrace();
      }
    }

    public static void showBlurImage(ImageView imageView, String url, int placeholder) {

        // Radius 20 with sampling 5, so the source is shrunk to one fifth per side before
        // blurring.
        showBlurredImage(imageView, url, placeholder, 20, 5);
    }

    public static void showBlurredImage(ImageView imageView, String url, int placeholder, int blurRadio, int samplingValue) {
      try {

        com.bumptech.glide.e.e options = new com.bumptech.glide.e.e()
                .a(placeholder)
                .d()
                .b(com.bumptech.glide.load.engine.i.a)
                .a(new com.bumptech.glide.load.i[]{new RsBlurTransformation(blurRadio, samplingValue),
                        new com.bumptech.glide.load.resource.bitmap.g()});

        d_2.b(App.getInstance()).f().a(url)
                .a(options)
                .a(imageView);
      } catch (Exception |OutOfMemoryError ignore) {
      }
    }
}
