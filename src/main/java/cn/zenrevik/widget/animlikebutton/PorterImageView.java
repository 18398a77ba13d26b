/*
 * Renders through two off-screen ARGB bitmaps that onSizeChanged sizes. AppCompatImageView draws
 * the image into one and the subclass draws its mask into the other. The image is then composited
 * onto the mask with SRC_IN, so only pixels where the mask has alpha keep the image's colour. The
 * result is cached in maskBitmap and rebuilt only after invalidate has set the invalidated flag;
 * otherwise onDraw just copies it to the screen.
 */
package cn.zenrevik.widget.animlikebutton;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * An image view seen through a mask: a subclass paints the mask in {@link #drawMask} and the image
 * shows only where the mask is painted. Mask and image are drawn off screen, at the view's size,
 * again after each invalidate.
 */
public abstract class PorterImageView extends AppCompatImageView {

    /**
     * SRC_IN keeps the drawn image only where the mask already has alpha, scaled by that alpha;
     * the image drawn outside the mask is discarded.
     */
    private static final PorterDuffXfermode SRC_IN = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);

    private final Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint imagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Bitmap maskBitmap;
    private Canvas maskCanvas;
    private Bitmap imageBitmap;
    private Canvas imageCanvas;
    private boolean invalidated = true;

    public PorterImageView(Context context) {
        super(context);
        imagePaint.setXfermode(SRC_IN);
    }

    public PorterImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        imagePaint.setXfermode(SRC_IN);
    }

    public PorterImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        imagePaint.setXfermode(SRC_IN);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateSize(w, h, oldw, oldh);
    }

    /** Makes the off-screen mask and image at the new size; a view without a size draws plainly. */
    protected void updateSize(int width, int height, int oldWidth, int oldHeight) {
        // A zero or negative size drops the bitmaps, and onDraw then falls back to the plain image
        // view drawing.
        if (width <= 0 || height <= 0) {
            maskBitmap = null;
            imageBitmap = null;
            return;
        }
        // The bitmaps are reallocated only on a real size change or when none exist yet; the
        // canvases always match their bitmaps.
        if (maskBitmap == null || width != oldWidth || height != oldHeight) {
            maskBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            maskCanvas = new Canvas(maskBitmap);
            imageBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            imageCanvas = new Canvas(imageBitmap);
        }
        invalidated = true;
    }

    @Override
    public void invalidate() {
        invalidated = true;
        super.invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (maskBitmap == null) {
            super.onDraw(canvas);
            return;
        }
        if (invalidated) {
            // Both reused bitmaps are cleared first, so nothing from the previous frame shows
            // through.
            imageBitmap.eraseColor(0);
            super.onDraw(imageCanvas);
            maskBitmap.eraseColor(0);
            drawMask(maskCanvas, maskPaint, getWidth(), getHeight());
            // This must come after drawMask, because SRC_IN needs the mask's alpha already on the
            // canvas it draws onto.
            maskCanvas.drawBitmap(imageBitmap, 0, 0, imagePaint);
            invalidated = false;
        }
        // A null paint copies the composited pixels as they are.
        canvas.drawBitmap(maskBitmap, 0, 0, null);
    }

    /** Paints the mask: the image is kept where this paints and cut away elsewhere. */
    protected abstract void drawMask(Canvas canvas, Paint maskPaint, int width, int height);
}
