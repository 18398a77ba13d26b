/*
 * Draws a row of vertical white lines, each with a dot at both ends, centred in the bottom
 * cellHeight band of the view. Each line's length comes from one amplitude value. Lines are spaced
 * 2 × gapSmall apart, and one more line, repeating the last amplitude, is placed after them.
 * setData only stores the array, while setCount stores the count and width and requests a redraw,
 * so new data appears once setCount (or another redraw) follows setData.
 */
package cn.zenrevik.boom.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.blankj.utilcode.util.SizeUtils;

/*

绘制音频波形线
 */
public class AudioLineView extends View {

    private int viewHeight;
    private int centerY;
    private int barCount = 0;
    private Paint linePaint;
    private Paint dotPaint;//点
    private int dotRadius;
    private int totalWidth = 0;
    /**
     * drawBars reads indexes 0 to barCount - 1, so the array must hold at least barCount values
     * whenever barCount is positive.
     */
    private double [] amplitudes;
    private int minBarHeight = 0;


    public AudioLineView(Context context) {
        super(context);
        initPaints();
    }

    public AudioLineView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public AudioLineView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    public void initPaints() {
        // This is the half-length used for near-silent samples, so they still show as a short
        // stroke.
        minBarHeight = SizeUtils.dp2px(2);

        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setColor(Color.WHITE);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(TimelineDimens.lineStroke);

        dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dotPaint.setColor(Color.WHITE);
        dotPaint.setStyle(Paint.Style.FILL);//实心
        dotPaint.setStrokeWidth(1);
        // A radius of half the stroke width makes each dot the same width as the line it caps.
        dotRadius = TimelineDimens.lineStroke / 2;
    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewHeight = h;

        // This is the vertical middle of the bottom band; for example, h 200 with cellHeight 80
        // gives 120 + 40 = 160.
        centerY = viewHeight - TimelineDimens.cellHeight + TimelineDimens.cellHeight / 2;
    }




    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawBars(canvas);
    }

    public void setCount(int barCount,int totalWidth) {
        this.barCount = barCount;
        this.totalWidth = totalWidth;
        invalidate();
    }

    public void setData(double [] amplitudes) {
        this.amplitudes = amplitudes;
    }

    public void drawBars(Canvas canvas) {
        if(barCount <= 0) {
            return;
        }
        if(amplitudes != null && amplitudes.length > 0) {
            //绘制中间的线
            for(int i = 0 ;i< barCount;i++) {
                // The half-length is the amplitude times pixelsPerMs, halved and truncated; for
                // example, 40 × 0.5 / 2 = 10 pixels each way from centerY.
                int barHalf = (int)(amplitudes[i] * TimelineDimens.pixelsPerMs / 2);
                if(amplitudes[i] <= 0.05) {
                    barHalf = minBarHeight;
                }
                // With gapSmall 10, the lines fall at x 0, 20, 40 and so on.
                float x =(float) ( (TimelineDimens.gapSmall) * i * 2);
                //画线，然后小点
                canvas.drawLine(x, centerY - barHalf, x, centerY + barHalf, linePaint);
                int xx = TimelineDimens.gapSmall * i * 2;
                drawDot(canvas,xx, centerY - barHalf);
                drawDot(canvas,xx, centerY + barHalf);
            }
            // 最后一根线
            int lastBarHalf = amplitudes[barCount - 1] <= 0.05 ? minBarHeight : (int) (amplitudes[barCount - 1] * TimelineDimens.pixelsPerMs / 2);
            // When totalWidth is below gapSmall, the closing line sits at the next regular slot;
            // otherwise it moves right by totalWidth - gapSmall. For example, gapSmall 10,
            // barCount 3 and totalWidth 25 give 60 + 15 = 75.
            if(totalWidth < TimelineDimens.gapSmall) {
                int xx = TimelineDimens.gapSmall * barCount * 2;
                float x = xx;
                canvas.drawLine(x, centerY - lastBarHalf, x, centerY + lastBarHalf, linePaint);
                drawDot(canvas,xx, centerY - lastBarHalf);
                drawDot(canvas,xx, centerY + lastBarHalf);
            }else {
                int xx = TimelineDimens.gapSmall * (barCount) * 2 + (totalWidth - TimelineDimens.gapSmall);
                float x = xx;
                canvas.drawLine(x, centerY - lastBarHalf, x, centerY + lastBarHalf, linePaint);
                drawDot(canvas,xx, centerY - lastBarHalf);
                drawDot(canvas,xx, centerY + lastBarHalf);
            }
        }
    }

    private void drawDot(Canvas canvas, int x, int y) {
        canvas.drawCircle(x, y, dotRadius, dotPaint);
    }

}
