/*
 * Bar with two drawing modes chosen by progressStyle. In mode 0, setProgress moves the right edge
 * progressX: small forward steps animate over timeInterval and anything else jumps. onDraw then
 * fills from the left edge up to progressX. In mode 1, an endlessly repeating animator widens a
 * gradient band out from the centre and fades it, rewriting the shared paint's shader and alpha
 * each frame. Detaching resets to mode 0 at zero progress.
 */
package cn.zenrevik.boom.ui.widget;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.support.annotation.ColorInt;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import cn.zenrevik.boom.R;

public class HorizontalProgressBar extends View {
    private Paint paint;
    private float barPadding;
    private int progressStyle;
    private int halfWidth;
    /**
     * Pixel span and start of the current animated step, read by progressAnimator's listener.
     */
    private float progressDelta = 0;
    private float progressOffset = 0;
    private long lastProgress = 0;
    private float maxProgress = 100;
    private int[] progressColors = { 0xFFFFFFFF, 0x00000000 };
    private float[] progressPositions = { 0.0f, 1.0f };
    private int[] indeterminateColors = { 0x00000000, 0xFFFF4D6A, 0x00000000 };
    private float[] indeterminatePositions = { 0.0f, 0.5f, 1.0f };

    private int indeterminateDuration = 600;
    private ValueAnimator indeterminateAnimator;
    private ValueAnimator progressAnimator;
    private float gradientLeft = 0;
    private float progressX = 0;
    private int timeInterval = 500;

    private int progressColor = 0xFFFFFFFF;
    private int backgroundColor = 0x00000000;

    public HorizontalProgressBar(Context context) {
        this(context, null);
    }

    public HorizontalProgressBar(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HorizontalProgressBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

    /**
     * Mode 0 drops the gradient shader and restores full opacity, because the indeterminate loop
     * leaves both set on the shared paint.
     */
    public void setProgressStyle(int progressStyle) {
        this.progressStyle = progressStyle;
        if (progressStyle == 0){
            paint.setShader(null);
            paint.setAlpha(255);
        }
    }

    public void setTimeInterval(int timeInterval) {
        this.timeInterval = timeInterval;
    }

    public int getProgressColor() {
        return progressColor;
    }

    public void setProgressColor(@ColorInt int progressColor) {
        this.progressColor = progressColor;
        paint.setColor(progressColor);
        invalidate();
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        barPadding = HorizontalProgressBar.dpToPx(context, 6);
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.HorizontalProgressBar);
            progressColor = a.getColor(4, 0xFFFFFFFF);
            lastProgress = a.getInt(3, 0);
            progressStyle = a.getInt(5, 0);
            maxProgress  = a.getColor(2, 100);
            backgroundColor = a.getColor(0, 0x00000000);
            indeterminateDuration = a.getInt(1, 600);
            a.recycle();
        }
        paint.setColor(progressColor);
    }

    /**
     * Rounds to the nearest pixel: 6 dp at density 2.75 is 16.5 + 0.5, which gives 17 px.
     */
    public static int dpToPx(Context context, float dp) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int)(dp * scale + 0.5f);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        paint.setStrokeWidth(height);
        halfWidth = width / 2;
    }

    /**
     * Starts a new loop only when none is running, so repeated calls do not stack animators.
     */
    public void startIndeterminate() {
        setProgressStyle(1);
        if (indeterminateAnimator == null || !indeterminateAnimator.isRunning()) {
            indeterminateAnimator = ObjectAnimator.ofFloat(0.0f, 1.0f);
            indeterminateAnimator.setRepeatCount(ValueAnimator.INFINITE);
            indeterminateAnimator.removeAllUpdateListeners();
            indeterminateAnimator.setDuration(indeterminateDuration);
            indeterminateAnimator.setInterpolator(new DecelerateInterpolator());
            indeterminateAnimator.addUpdateListener(animation -> {
                if (progressStyle == 1) {
                    // x = (1 - v) * halfWidth moves from the centre to 0, and the band spans x -
                    // padding to its mirror image. Alpha is min(x, halfWidth - x + padding, 255).
                    // Example with width 1000 and padding 16: v = 0 gives a 32 px band at alpha
                    // 16, v = 0.5 gives alpha 250, and v = 1 gives a full-width band at alpha 0.
                    float x = (1 - (Float) animation.getAnimatedValue()) * halfWidth;
                    gradientLeft = x - barPadding;
                    progressX = halfWidth + (halfWidth - gradientLeft);
                    LinearGradient backGradient = new LinearGradient(gradientLeft, 0.0f, progressX,
                            getHeight(), indeterminateColors, indeterminatePositions,
                            Shader.TileMode.CLAMP);
                    paint.setShader(backGradient);
                    int distance = (int) Math.min(gradientLeft + barPadding,
                            getMeasuredWidth() / 2 - gradientLeft);
                    int alpha = Math.min(255, distance);
                    paint.setAlpha(alpha);
                }
                invalidate();
            });
            indeterminateAnimator.start();
        }
    }

    /**
     * In mode 1, cancels the loop and switches to mode 0 first, because setProgress ignores other
     * modes. setProgress(0) then takes the jump branch whenever lastProgress is 0 or more, setting
     * progressX to 0.
     */
    public void resetProgress() {
        if (progressStyle != 1) {
            setProgress(0);
            return;
        }
        if (indeterminateAnimator != null) {
            indeterminateAnimator.cancel();
        }
        setProgressStyle(0);
        setProgress(0);
    }

    public void stopIndeterminate() {
        if (progressStyle != 1) return;
        if (indeterminateAnimator != null) {
            indeterminateAnimator.cancel();
        }
        setProgressStyle(0);
    }

    /**
     * A forward step of at most 1000 units is animated. Example: width 600, max 100, going from 20
     * to 30 gives offset 120 and delta 60, so progressX runs from 120 to 180. Backward moves, no
     * change and larger jumps set progressX directly.
     */
    public void setProgress(final long progress) {
        Log.d("HorizontalProgressBar", "call setProgress:" + progress);
        if (progressStyle != 0)
            return;
        if (progress > lastProgress && (progress - lastProgress) <= 1000) {
            float width = getMeasuredWidth();
            progressDelta = width / maxProgress * (progress - lastProgress);
            progressOffset = width / maxProgress * lastProgress;
            lastProgress = progress;
            // Created once and reused. Its duration is the timeInterval at creation, so later
            // setTimeInterval calls do not change it.
            if (progressAnimator == null) {
                progressAnimator = ObjectAnimator.ofFloat(0.0f, 1.0f);
                progressAnimator.setInterpolator(new LinearInterpolator());
                progressAnimator.setDuration(timeInterval);
                progressAnimator.addUpdateListener(animation -> {
                    progressX = progressOffset + progressDelta * (Float) animation.getAnimatedValue();
                    invalidate();
                });
            } else {
                progressAnimator.cancel();
            }
            progressAnimator.start();
        } else {
            float width = getMeasuredWidth();
            progressX = width / maxProgress * progress;
            lastProgress = progress;
            if (progressAnimator != null) {
                progressAnimator.cancel();
            }
            postInvalidate();
        }
    }

    public void setMaxProgress(float maxProgress) {
        this.maxProgress = maxProgress;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Also cancels the infinitely repeating indeterminate animator.
        resetProgress();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // One full-height rectangle follows, starting at gradientLeft in mode 1 and at 0
        // otherwise, and ending at progressX.
        canvas.drawColor(backgroundColor);
        if (progressStyle == 1) {
            canvas.drawRect(gradientLeft, 0, progressX, getHeight(), paint);
        } else {
            canvas.drawRect(0, 0, progressX, getHeight(), paint);
        }
    }
}
