/*
 * Uses a Drawable, taken from the siShape attribute or from setShape, as the mask that the
 * PorterImageView superclass draws through drawMask. A BitmapDrawable whose intrinsic size differs
 * from the view is scaled evenly to fit and centred through shapeMatrix. Any other drawable, or a
 * bitmap that already matches the view size, is stretched over the whole view.
 */
package cn.zenrevik.widget.animlikebutton;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import cn.zenrevik.video.R;

public class PorterShapeImageView extends PorterImageView {
    private Matrix shapeMatrix;
    private Drawable shape;
    /**
     * Null when the shape is drawn without a matrix; otherwise it refers to shapeMatrix.
     */
    private Matrix drawMatrix;

    public PorterShapeImageView(Context context) {
        super(context);

        initShape(context, null, 0);
    }

    public PorterShapeImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initShape(context, attrs, 0);
    }

    public PorterShapeImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initShape(context, attrs, defStyleAttr);
    }

    private void initShape(Context context, AttributeSet attrs, int defStyleAttr) {
        if (attrs != null) {
            TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.PorterImageView,
                    defStyleAttr, 0);
            shape = array.getDrawable(R.styleable.PorterImageView_siShape);
            array.recycle();
        }

        shapeMatrix = new Matrix();
    }

    public void setShape(Drawable shape) {
        // A first shape, or the same instance again, is simply stored; replacing one shape with a
        // different one also calls updateSize with the current width and height and two zeros.
        if (this.shape == null || this.shape == shape) {
            this.shape = shape;
        } else {
            this.shape = shape;

            updateSize(getWidth(), getHeight(), 0, 0);
        }

        invalidate();
    }

    @Override
    protected void drawMask(Canvas canvas, Paint porterPaint, int width, int height) {
        // The width and height parameters go unused; sizing comes from getWidth and getHeight.
        if (shape != null) {
            if ((shape instanceof BitmapDrawable)) {
                updateShapeMatrix(getWidth(), getHeight());

                if (drawMatrix != null) {
                    // Restoring to the recorded save count keeps the matrix from affecting later
                    // drawing on this canvas.
                    int saveCount = canvas.getSaveCount();

                    canvas.save();
                    canvas.concat(shapeMatrix);
                    shape.draw(canvas);

                    canvas.restoreToCount(saveCount);

                    return;
                }
            }

            shape.setBounds(0, 0, getWidth(), getHeight());
            shape.draw(canvas);
        }
    }

    private void updateShapeMatrix(int width, int height) {
        // Reset first, so a non-positive intrinsic size or an exact fit sends drawMask down the
        // stretch path.
        drawMatrix = null;

        int drawableWidth = shape.getIntrinsicWidth();
        int drawableHeight = shape.getIntrinsicHeight();

        if ((drawableWidth > 0) && (drawableHeight > 0)) {
            boolean fits = width == drawableWidth && height == drawableHeight;

            if (!fits) {
                shape.setBounds(0, 0, drawableWidth, drawableHeight);

                float scaleX = width / (float) drawableWidth;
                float scaleY = height / (float) drawableHeight;
                // The smaller factor keeps the whole shape visible; a 200x100 view and a 50x50
                // bitmap give scaleX 4, scaleY 2 and scale 2.
                float scale = Math.min(scaleX, scaleY);

                // scale to fit and center within the view
                shapeMatrix.setScale(scale, scale);
                // Adding 0.5 before the int cast rounds the offset; in that example x = (200 -
                // 100) * 0.5 + 0.5 = 50.5, which becomes 50, and y = 0.5, which becomes 0.
                shapeMatrix.postTranslate((int) ((width - drawableWidth * scale) * 0.5F + 0.5F),
                        (int) ((height - drawableHeight * scale) * 0.5F + 0.5F));
                drawMatrix = shapeMatrix;
            }
        }
    }
}
