/*
 * A text view that paints its own rounded progress bar under its text. First it draws a full-width
 * bar in the colour from reachBarColorId. On top of that it draws a bar filled from the left to
 * progress times width with a fixed two-colour horizontal gradient, then the text. setProgress
 * stores the value and posts a redraw, and onDraw rebuilds both rectangles on each pass from the
 * size saved in onSizeChanged.
 */
package cn.zenrevik.boom.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.util.AttributeSet;

import cn.zenrevik.boom.R;

import com.blankj.utilcode.util.SizeUtils;

public class ProgressTextView extends AppCompatTextView {

    private RectF backgroundRect = new RectF(0, 0, 0, 0);
    private RectF progressRect = new RectF(0, 0, 0, 0);
    private float viewHeight;
    private float viewWidth;


    private Paint progressPaint;
    private Paint backgroundPaint;
    private LinearGradient gradient;
    private Context context;


    /**
     * Both bars use a 5dp corner radius; radiusY also sets how far a very short progress bar is
     * inset vertically.
     */
    private float radiusX, radiusY;

    /**
     * current progress, can be from 0f to 1f
     */
    private float progress;
    /**
     * the color resource of the background bar
     */
    private int reachBarColorId;


    public ProgressTextView(Context context) {
        this(context, null);
    }

    public ProgressTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProgressTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        this.radiusX = SizeUtils.dp2px(5);
        this.radiusY = SizeUtils.dp2px(5);

        final int[] attrArray = new int[]{
                android.R.attr.id, android.R.attr.background, android.R.attr.layout_width, android.R.attr.layout_height
        };
        // Values are read by position in R.styleable.ProgressTextView: index 0 is the bar colour
        // resource, with R.color.default_btn_bg as the default, and index 2 is the starting
        // progress, which defaults to 0.
        final TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ProgressTextView);
        reachBarColorId = ta.getResourceId(0, R.color.default_btn_bg);
        progress = ta.getFloat(2, 0f);
        ta.recycle();
        initPaints();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // updateRects sizes both bars from these values.
        this.viewWidth = w;
        this.viewHeight = h;

        // Clears any background from XML on each size change, so only the painted bars show behind
        // the text.
        this.setBackground(null);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // 一层一层的绘制下去
        if (this.getVisibility() != VISIBLE) {
            return;
        }

        updateRects();
        try {
            canvas.drawRoundRect(backgroundRect, radiusX, radiusY, backgroundPaint);
            canvas.drawRoundRect(progressRect, radiusX, radiusY, progressPaint);
        } catch (Exception e) {
            return;
        }
        if (TextUtils.isEmpty(getText())) {
            return;
        }
        super.onDraw(canvas);
    }

    private void initPaints() {
        // background bar paint
        backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        // The colour is resolved from the resource once, here, when the paint is created.
        backgroundPaint.setColor(context.getResources().getColor(this.reachBarColorId));

        // progress bar paint
        progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    /**
     * Example: with width 200, radius 15px and progress 0.3, progressRight is 60 and offset is 0,
     * so the bar spans the full height. With progress 0.05, progressRight is 10 and offset is 5,
     * so the bar's top moves down 5 and its bottom up 5, which makes a very short bar thinner.
     */
    private void updateRects() {

        float progressRight = progress * viewWidth;
        float offset = (radiusY - progressRight) > 0 ? (radiusY - progressRight) : 0;

        progressRect.left = 0;
        progressRect.top = offset;
        progressRect.right = progressRight;
        progressRect.bottom = viewHeight + getPaddingTop() - offset;

        // The gradient is built only once, the first time the bar has a non-zero width, and it
        // spans the width at that moment. Later size changes keep this first gradient.
        if (progressRect.right > 0.001f && gradient == null) {
            gradient = new LinearGradient(0, 0, getWidth(), 0, new int[]{Color.parseColor("#FF4D6A"), Color.parseColor("#9B81F3")},
                    null, Shader.TileMode.CLAMP);
            progressPaint.setShader(gradient);
        }

        backgroundRect.left = 0;
        backgroundRect.right = viewWidth;
        backgroundRect.top = 0;
        backgroundRect.bottom = viewHeight + getPaddingTop();
    }

    public float getProgress() {
        return progress;
    }

    /**
     * postInvalidate lets this be called from any thread. The value is not clamped, so a progress
     * above 1 gives a bar wider than the view.
     */
    public void setProgress(float progress) {
        this.progress = progress;
        postInvalidate();
    }

    public int getReachBarColorId() {
        return reachBarColorId;
    }

    public void setReachBarColorId(int reachBarColorId) {
        this.reachBarColorId = reachBarColorId;
    }
}
