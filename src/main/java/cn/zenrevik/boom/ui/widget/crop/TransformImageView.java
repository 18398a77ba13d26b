/*
 * Loads a bitmap from a Uri in two decode passes and places it on screen through
 * currentImageMatrix, which subclasses and callers change with postScale, postTranslate, rotateBy
 * or restoreMatrix. onImageLaidOut is the hook run after each successful load, and here it resets
 * the matrix to identity. Load results reach the optional listener, and a failure leaves the
 * previous bitmap in place.
 */
package cn.zenrevik.boom.ui.widget.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * An image view whose picture is placed by one matrix (scale, rotation, translation). The picture
 * comes from a file or content Uri; the listener hears when it is loaded or failed to load.
 */
public class TransformImageView extends AppCompatImageView {

    public interface TransformImageListener {
        void onImageLoaded();

        void onLoadFailure(Exception e);
    }

    /**
     * This is the one matrix that both the view's drawing and the crop output read, so every
     * change must go through setImageMatrix to show.
     */
    protected final Matrix currentImageMatrix = new Matrix();
    protected TransformImageListener transformImageListener;
    protected Bitmap bitmap;
    protected int maxResultImageSizeX;
    protected int maxResultImageSizeY;

    public TransformImageView(Context context) {
        this(context, null);
    }

    public TransformImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Matrix scale type makes the view draw the picture only through the image matrix set on
        // it.
        setScaleType(ScaleType.MATRIX);
    }

    public void setTransformImageListener(TransformImageListener listener) {
        this.transformImageListener = listener;
    }

    public void setMaxResultImageSizeX(int size) {
        this.maxResultImageSizeX = size;
    }

    public void setMaxResultImageSizeY(int size) {
        this.maxResultImageSizeY = size;
    }

    /** Loads the picture, scaled down by powers of two to at most twice the result size. */
    public void setImageUri(Uri uri) {
        try {
            if (uri == null) {
                throw new IllegalArgumentException("no image uri");
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // The first pass only reads the picture's size into options; its decoded bitmap is not
            // used.
            decode(uri, options);
            // When neither maximum is set, the limit is 0 and the picture is decoded at full size.
            int limit = Math.max(maxResultImageSizeX, maxResultImageSizeY) * 2;
            options.inSampleSize = 1;
            // The sample size doubles while one more halving would still reach the limit. For
            // example, with maxima of 1000 the limit is 2000: an 8000-wide picture goes 1→2→4
            // (8000/8 = 1000 < 2000 stops it) and decodes at 2000 wide.
            while (limit > 0 && Math.max(options.outWidth, options.outHeight) / (options.inSampleSize * 2) >= limit) {
                options.inSampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            Bitmap loaded = decode(uri, options);
            if (loaded == null) {
                throw new IllegalStateException("cannot decode " + uri);
            }
            bitmap = loaded;
            setImageBitmap(loaded);
            onImageLaidOut();
            if (transformImageListener != null) {
                transformImageListener.onImageLoaded();
            }
        } catch (Exception e) {
            if (transformImageListener != null) {
                transformImageListener.onLoadFailure(e);
            }
        }
    }

    private Bitmap decode(Uri uri, BitmapFactory.Options options) throws Exception {
        // A Uri with no scheme is treated as a plain file path, and any other scheme goes through
        // the content resolver. Each decode opens a fresh stream, because the first pass used up
        // its own.
        boolean file = "file".equals(uri.getScheme()) || uri.getScheme() == null;
        try (java.io.InputStream in = file ? new java.io.FileInputStream(uri.getPath())
                : getContext().getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(in, null, options);
        }
    }

    /** Places a newly loaded picture; subclasses fit it to their crop frame. */
    protected void onImageLaidOut() {
        currentImageMatrix.reset();
        setImageMatrix(currentImageMatrix);
    }

    public Matrix getCurrentImageMatrix() {
        return currentImageMatrix;
    }

    public void restoreMatrix(Matrix matrix) {
        currentImageMatrix.set(matrix);
        setImageMatrix(currentImageMatrix);
        invalidate();
    }

    public void postScale(float scale, float px, float py) {
        currentImageMatrix.postScale(scale, scale, px, py);
        setImageMatrix(currentImageMatrix);
    }

    public void postTranslate(float dx, float dy) {
        currentImageMatrix.postTranslate(dx, dy);
        setImageMatrix(currentImageMatrix);
    }

    public void rotateBy(float degrees) {
        // The rotation is around the view's centre, which is also the crop frame's centre in
        // CropImageView, since updateCropRect centres the frame.
        currentImageMatrix.postRotate(degrees, getWidth() / 2f, getHeight() / 2f);
        setImageMatrix(currentImageMatrix);
        invalidate();
    }
}
