/* Stand-in for TakePhoto (org.devio.takephoto), not served by any registry: only the members this app
   uses, written from its callers (FeedbackFragment over the app's TakePhotoFragment). */
package org.devio.takephoto.app;

import android.app.Activity;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;

import org.devio.takephoto.compress.CompressConfig;
import org.devio.takephoto.model.TImage;
import org.devio.takephoto.model.TResult;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts the system picker from an activity or a support fragment and turns its answer into a
 * TResult: each picked picture is copied into the cache directory and a JPEG no larger than
 * {@value #COMPRESS_MAX_SIDE} px on its longest side is made from it, off the main thread.
 */
public class TakePhotoImpl implements TakePhoto {

    public static final int REQUEST_PICK_MULTIPLE = 0x3001;
    public static final int REQUEST_PICK_GALLERY = 0x3002;
    static final int COMPRESS_MAX_SIDE = 1280;
    private static final int COMPRESS_QUALITY = 80;
    private static final String STATE_LIMIT = "takephoto_limit";
    private static final String CACHE_DIR = "takephoto_cache";

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final Activity activity;
    private final Fragment fragment;
    private final TakeResultListener listener;
    private int limit = 1;
    private CompressConfig compressConfig;

    public TakePhotoImpl(Activity activity, TakeResultListener listener) {
        this.activity = activity;
        this.fragment = null;
        this.listener = listener;
    }

    public TakePhotoImpl(Fragment fragment, TakeResultListener listener) {
        this.activity = null;
        this.fragment = fragment;
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            limit = savedInstanceState.getInt(STATE_LIMIT, 1);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt(STATE_LIMIT, limit);
    }

    @Override
    public void onPickMultiple(int limit) {
        this.limit = Math.max(1, limit);
        // Uses the system picker, unlike TakePhoto, which opens its own album screen to pick
        // several pictures; the system picker does not stop at the limit, so extra picks are
        // dropped in onActivityResult.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, this.limit > 1);
        start(intent, REQUEST_PICK_MULTIPLE);
    }

    @Override
    public void onPickFromGallery() {
        this.limit = 1;
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        start(intent, REQUEST_PICK_GALLERY);
    }

    @Override
    public void onEnableCompress(CompressConfig config, boolean showCompressDialog) {
        // Only whether a config was given matters here: its settings are ignored and every copy is
        // made at a fixed 1280 px and quality 80, unlike TakePhoto, which compresses to the
        // config's pixel and size limits.
        this.compressConfig = config;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_PICK_MULTIPLE && requestCode != REQUEST_PICK_GALLERY) {
            return;
        }
        if (resultCode != Activity.RESULT_OK) {
            if (listener != null) {
                listener.takeCancel();
            }
            return;
        }
        final List<Uri> uris = new ArrayList<>();
        if (data != null) {
            ClipData clip = data.getClipData();
            if (clip != null) {
                for (int i = 0; i < clip.getItemCount() && uris.size() < limit; i++) {
                    Uri uri = clip.getItemAt(i).getUri();
                    if (uri != null) {
                        uris.add(uri);
                    }
                }
            }
            if (uris.isEmpty() && data.getData() != null) {
                uris.add(data.getData());
            }
        }
        if (uris.isEmpty()) {
            fail(TResult.of(new ArrayList<TImage>()), "没有获取到图片");
            return;
        }
        final Context context = context();
        if (context == null) {
            return;
        }
        final boolean compress = compressConfig != null;
        new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList<TImage> images = new ArrayList<>();
                try {
                    for (Uri uri : uris) {
                        images.add(load(context, uri, compress));
                    }
                } catch (IOException e) {
                    fail(TResult.of(images), "图片读取失败: " + e.getMessage());
                    return;
                }
                final TResult result = TResult.of(images);
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.takeSuccess(result);
                        }
                    }
                });
            }
        }, "takephoto").start();
    }

    private void start(Intent intent, int requestCode) {
        try {
            if (fragment != null) {
                fragment.startActivityForResult(intent, requestCode);
            } else if (activity != null) {
                activity.startActivityForResult(intent, requestCode);
            }
        } catch (android.content.ActivityNotFoundException e) {
            fail(TResult.of(new ArrayList<TImage>()), "没有可选择图片的应用");
        }
    }

    private Context context() {
        if (fragment != null) {
            return fragment.getContext() != null ? fragment.getContext().getApplicationContext() : null;
        }
        return activity != null ? activity.getApplicationContext() : null;
    }

    private void fail(final TResult result, final String msg) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.takeFail(result, msg);
                }
            }
        });
    }

    /** Copies the picture into the cache and, when compress is set, makes its compressed JPEG. */
    private static TImage load(Context context, Uri uri, boolean compress) throws IOException {
        File dir = new File(context.getCacheDir(), CACHE_DIR);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("无法创建缓存目录");
        }
        String stamp = System.currentTimeMillis() + "_" + Math.abs(uri.hashCode());
        File original = new File(dir, stamp);
        InputStream in = ContentResolver.SCHEME_FILE.equals(uri.getScheme())
                ? new FileInputStream(uri.getPath())
                : context.getContentResolver().openInputStream(uri);
        if (in == null) {
            throw new IOException("无法打开 " + uri);
        }
        copy(in, original);
        TImage image = TImage.of(original.getAbsolutePath());
        File compressed = new File(dir, stamp + "_c.jpg");
        if (compress && compress(original, compressed)) {
            image.setCompressPath(compressed.getAbsolutePath());
        }
        return image;
    }

    private static void copy(InputStream in, File to) throws IOException {
        OutputStream out = new FileOutputStream(to);
        try {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
        } finally {
            in.close();
            out.close();
        }
    }

    private static boolean compress(File source, File target) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(source.getAbsolutePath(), bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            return false;
        }
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inSampleSize = 1;
        while (Math.max(bounds.outWidth, bounds.outHeight) / (opts.inSampleSize * 2) >= COMPRESS_MAX_SIDE) {
            opts.inSampleSize *= 2;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(source.getAbsolutePath(), opts);
        if (bitmap == null) {
            return false;
        }
        try {
            int side = Math.max(bitmap.getWidth(), bitmap.getHeight());
            if (side > COMPRESS_MAX_SIDE) {
                float scale = COMPRESS_MAX_SIDE / (float) side;
                Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                        Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
                if (scaled != bitmap) {
                    bitmap.recycle();
                    bitmap = scaled;
                }
            }
            OutputStream out = new FileOutputStream(target);
            try {
                return bitmap.compress(Bitmap.CompressFormat.JPEG, COMPRESS_QUALITY, out);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            return false;
        } finally {
            bitmap.recycle();
        }
    }
}
