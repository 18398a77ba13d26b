/*
 * Draws a stroked arc that starts at the top of the view and sweeps clockwise by the current value
 * of an externally supplied ValueAnimator, or draws a full ring when no animator is running.
 * Stroke width, colour and duration come from XML attributes through the setters, which keep the
 * shared Paint in step and redraw. The view implements the animator listener interfaces and
 * forwards start, end and cancel to an optional TickListener. setAnimator only stores the
 * animator, so the caller must also register this view on it for redraws and callbacks to happen.
 */
package cn.zenrevik.widget;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import cn.zenrevik.video.R;

public class TickView extends View implements Animator.AnimatorListener, ValueAnimator.AnimatorUpdateListener {

    private int borderWidth;
    private int borderColor;
    private long duration;
    private Paint paint;
    private RectF arcRect;
    private TickListener tickListener;
    /**
     * Supplies the sweep angle while running; onDraw casts its value to Integer, so the animator
     * must animate int values.
     */
    private ValueAnimator animator;

    public TickView(Context context) {
        this(context, null);
    }

    public TickView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TickView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // The paint is built first with the zero defaults, so the setters that parseAttributes
        // calls can update it.
        initPaint();
        parseAttributes(context, attrs, defStyleAttr, 0);
    }

    private void initPaint() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(borderColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(borderWidth);
        paint.setStrokeCap(Paint.Cap.ROUND);
        arcRect = new RectF();
    }

    private void parseAttributes(Context context, AttributeSet attrs,
                                 int defStyleAttr, int defStyleRes) {
        TypedArray array = context.obtainStyledAttributes(attrs,
                R.styleable.TickView,defStyleAttr, defStyleRes);

        // -1 marks a missing width, since a real dimension is zero or more; only present values
        // reach setBorderWidth.
        int localBorderWidth = array.getDimensionPixelOffset(
                R.styleable.TickView_tick_view_border_width, -1);
        if (localBorderWidth >= 0) {
            setBorderWidth(localBorderWidth);
        }

        // Defaults to the current colour of 0, so a missing attribute makes setBorderColor change
        // nothing.
        int borderColor = array
                .getColor(R.styleable.TickView_borderColor, this.borderColor);
        setBorderColor(borderColor);

        int duration = array
                .getInt(R.styleable.TickView_android_duration, -1);
        if (duration >= 0) {
            setDuration(duration);
        }

        array.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With no running animator the sweep is 360 degrees, for example after the animation has
        // ended.
        int mTickValue = 360;
        if (animator != null && animator.isRunning()) {
           mTickValue = (Integer) animator.getAnimatedValue();
        }

        // The rectangle is inset by half the stroke so the stroke, which is centred on the path,
        // stays inside the padding; width 100 with no padding and border 10 gives left 5 and right
        // 95.
        float left = getPaddingLeft() + borderWidth/2.0F;
        float top = getPaddingTop() + borderWidth/2.0F;
        float right = getWidth() - getPaddingRight() - borderWidth/2.0F;
        float bottom = getHeight() - getPaddingBottom() - borderWidth/2.0F;
        arcRect.left = left;
        arcRect.top = top;
        arcRect.right = right;
        arcRect.bottom = bottom;
        // -90 degrees is the top and positive sweeps go clockwise; useCenter false draws only the
        // outline arc.
        canvas.drawArc(arcRect, -90, mTickValue , false, paint);
    }

    public void setBorderWidth(int borderWidth) {
        if (this.borderWidth != borderWidth) {
            this.borderWidth = borderWidth;
            paint.setStrokeWidth(borderWidth);
            invalidate();
        }

    }

    public int getBorderWidth() {
        return borderWidth;
    }

    public void setBorderColor(int borderColor) {
        if (this.borderColor != borderColor) {
            this.borderColor = borderColor;
            paint.setColor(borderColor);
            invalidate();
        }

    }

    public void setAnimator(ValueAnimator animator) {
        this.animator = animator;
    }

    public int getBorderColor() {
        return borderColor;
    }

    /**
     * The duration is only stored here; changing it cancels a running animator, which reports
     * onAnimationCancel and then onAnimationEnd to its listeners.
     */
    public void setDuration(long duration) {
        this.duration = duration;
        if (animator != null && animator.isRunning()) {
            animator.cancel();
        }
    }

    public void setOnTickListener(TickListener listener) {
        this.tickListener = listener;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // Each animator frame redraws, so onDraw reads the new angle.
        invalidate();
    }

    @Override
    public void onAnimationStart(Animator animation) {
        if (tickListener != null) {
            tickListener.onTickStart(this);
        }
    }

    @Override
    public void onAnimationRepeat(Animator animation) {

    }

    @Override
    public void onAnimationEnd(Animator animation) {
        if (tickListener != null) {
            tickListener.onTickEnd(this);
        }
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        if (tickListener != null) {
            tickListener.onTickCancel(this);
        }
    }

    public interface TickListener {
        void onTickStart(TickView mTickView);

        void onTickEnd(TickView mTickView);

        void onTickCancel(TickView mTickView);
    }
}
