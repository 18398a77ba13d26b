/*
 * Extends TransformImageView with a centred crop frame. updateCropRect sizes the frame from the
 * view size and the target ratio, and onImageLaidOut fits a new picture to it. Touch gestures then
 * change the shared currentImageMatrix, and getCroppedBitmap replays that matrix onto an offscreen
 * bitmap. A size change recomputes the frame and refits the picture, which resets the user's pan
 * and zoom.
 */
package cn.zenrevik.boom.ui.widget.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * The picture under a crop frame of the target aspect ratio, centred in the view: the user drags
 * and (when allowed) pinches or double-taps to scale; getCroppedBitmap renders what the frame
 * shows, at most maxResultImageSizeX x maxResultImageSizeY.
 */
public class CropImageView extends TransformImageView {

    /**
     * The target ratio is width divided by height. For example, 1 gives a square frame and 0.5 a
     * frame twice as tall as it is wide.
     */
    private float targetAspectRatio = 1f;
    private boolean initScaleFill = true;
    private boolean scaleEnabled = true;
    private boolean doubleTapScaleEnabled = true;
    private boolean touchLocked;
    private final RectF cropRect = new RectF();
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                postScale(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Scroll distances are the old position minus the new one, so they are negated to
                // make the picture follow the finger.
                postTranslate(-distanceX, -distanceY);
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (doubleTapScaleEnabled) {
                    // Each double tap zooms by a further 1.5 times around the tapped point.
                    postScale(1.5f, e.getX(), e.getY());
                }
                return true;
            }
        });
    }

    public void setTargetAspectRatio(float ratio) {
        // A zero or negative ratio falls back to a square. Only the frame is recomputed here, and
        // the picture keeps its matrix until the next resize or load.
        this.targetAspectRatio = ratio > 0 ? ratio : 1f;
        updateCropRect();
    }

    public void setInitScaleFill(boolean fill) {
        this.initScaleFill = fill;
    }

    public void setScaleEnabled(boolean enabled) {
        this.scaleEnabled = enabled;
    }

    public void setDoubleTapScaleEanbled(boolean enabled) {
        this.doubleTapScaleEnabled = enabled;
    }

    public void setTouchLocked(boolean locked) {
        this.touchLocked = locked;
    }

    public RectF getCropRect() {
        return cropRect;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateCropRect();
        // The frame must be recomputed before the picture is fitted, because onImageLaidOut sizes
        // the picture from cropRect.
        onImageLaidOut();
    }

    private void updateCropRect() {
        int w = getWidth(), h = getHeight();
        if (w <= 0 || h <= 0) {
            // Before layout the frame is empty or covers the view, so onImageLaidOut skips fitting
            // until a real size arrives.
            cropRect.set(0, 0, Math.max(w, 0), Math.max(h, 0));
            return;
        }
        // The frame starts at full width and shrinks to full height when too tall. For example, in
        // a 1080×1920 view a ratio of 1 gives (0,420,1080,1500), while a ratio of 0.5 needs a
        // height of 2160 > 1920 and so becomes 960×1920 at (60,0,1020,1920).
        float frameW = w, frameH = w / targetAspectRatio;
        if (frameH > h) {
            frameH = h;
            frameW = h * targetAspectRatio;
        }
        cropRect.set((w - frameW) / 2, (h - frameH) / 2, (w + frameW) / 2, (h + frameH) / 2);
    }

    /** Fits the picture to the frame: covering it (fill) or inside it. */
    @Override
    protected void onImageLaidOut() {
        currentImageMatrix.reset();
        if (bitmap != null && cropRect.width() > 0 && cropRect.height() > 0) {
            float sx = cropRect.width() / bitmap.getWidth(), sy = cropRect.height() / bitmap.getHeight();
            // For example, a 2000×1000 picture in a 1080×1080 frame gives sx 0.54 and sy 1.08.
            // Fill uses 1.08 (2160×1080, cut at the sides), while inside uses 0.54 (1080×540, with
            // bands above and below).
            float scale = initScaleFill ? Math.max(sx, sy) : Math.min(sx, sy);
            currentImageMatrix.postScale(scale, scale);
            currentImageMatrix.postTranslate(cropRect.centerX() - bitmap.getWidth() * scale / 2,
                    cropRect.centerY() - bitmap.getHeight() * scale / 2);
        }
        setImageMatrix(currentImageMatrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false lets the touch go to the parent when the picture is locked or not loaded
        // yet.
        if (touchLocked || bitmap == null) {
            return false;
        }
        if (scaleEnabled) {
            // Pinch is fed first and is skipped when scaling is off. Double-tap zoom depends only
            // on its own flag.
            scaleDetector.onTouchEvent(event);
        }
        gestureDetector.onTouchEvent(event);
        return true;
    }

    /** What the frame shows now, or null when no picture is loaded. */
    public Bitmap getCroppedBitmap() {
        if (bitmap == null || bitmap.isRecycled()) {
            return null;
        }
        // Without a laid-out frame, the bitmap's own bounds are used as the output area.
        RectF frame = cropRect.width() > 0 ? cropRect : new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        float outScale = 1f;
        if (maxResultImageSizeX > 0 && frame.width() > maxResultImageSizeX) {
            outScale = maxResultImageSizeX / frame.width();
        }
        // The height check uses the scale already lowered for width. For example, a 1080×1080
        // frame with limits of 500 and 400 first gets 500/1080, which still gives a height of 500,
        // so the scale becomes 400/1080 and the result is 400×400.
        if (maxResultImageSizeY > 0 && frame.height() * outScale > maxResultImageSizeY) {
            outScale = maxResultImageSizeY / frame.height();
        }
        int outW = Math.max(1, Math.round(frame.width() * outScale));
        int outH = Math.max(1, Math.round(frame.height() * outScale));
        Bitmap out = Bitmap.createBitmap(outW, outH, Bitmap.Config.ARGB_8888);
        // The picture's on-screen matrix is shifted so the frame's corner is the origin, then
        // scaled to the output size, so the result matches what the frame shows.
        Matrix m = new Matrix(currentImageMatrix);
        m.postTranslate(-frame.left, -frame.top);
        m.postScale(outScale, outScale);
        new Canvas(out).drawBitmap(bitmap, m, null);
        return out;
    }
}
