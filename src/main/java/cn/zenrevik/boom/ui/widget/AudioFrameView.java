/*
 * Draws a rounded-corner frame across the bottom band of the view, with a faint translucent fill,
 * an accent-coloured outline and a thin accent bar just outside each side. onSizeChanged stores
 * the new size and calls updateFrame, which rebuilds the frame rectangle, outline path and side
 * bars, reusing the objects it made before. onDraw then paints the clipped fill, the outline and
 * the bars in that order. All insets and the band height come from TimelineDimens. The geometry
 * fields stay null until the first size change has run updateFrame.
 */
package cn.zenrevik.boom.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import cn.zenrevik.boom.R;

import com.blankj.utilcode.util.SizeUtils;

/**
 * 绘制音频展示对应的View
 */
public class AudioFrameView extends View {
    private int viewWidth;
    private int viewHeight;
    private RectF frameRect;
    private Paint fillPaint;//画笔
    private Paint backgroundPaint;
    private Paint strokePaint;
    private Path framePath;
    private  RectF leftBar;
    private  RectF rightBar;
    /**
     * Field initialisers run after the super constructor returns and before initPaints, so the
     * accent colour is already set when the paints are built.
     */
    private int accentColor =  getResources().getColor(R.color.colorAccent);

    public AudioFrameView(Context context) {
        super(context);
        initPaints();
    }

    public AudioFrameView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public AudioFrameView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    public void initPaints() {
        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);//防锯齿
        fillPaint.setColor(accentColor);
        fillPaint.setStyle(Paint.Style.FILL);//实心

        backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        backgroundPaint.setColor(Color.parseColor("#1affffff"));
        backgroundPaint.setStyle(Paint.Style.FILL);

        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setColor(accentColor);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(TimelineDimens.lineStroke);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;
        updateFrame();
    }

    public void updateFrame() {
        int left = TimelineDimens.startOffset;
        // The frame occupies the bottom cellHeight pixels, ends 1dp above the bottom edge, and is
        // inset by startOffset on both sides; for example, a width of 1080 with startOffset 100
        // gives a frame from x 100 to x 980.
        int top = viewHeight-TimelineDimens.cellHeight;
        int bottom = viewHeight - SizeUtils.dp2px(1);

        if(frameRect == null){
            frameRect = new RectF(left,top,viewWidth - TimelineDimens.startOffset , bottom);
        }else {
            frameRect.set(left,top,viewWidth - TimelineDimens.startOffset , bottom);
        }

        if(framePath == null) {
            framePath = new Path();
        }

        // Clearing the path stops each size change from adding a second outline on top of the old
        // one.
        framePath.rewind();

        // This is the corner radius; the four arcs fit cleanly only when the frame is at least 2r
        // wide and 2r tall.
        int r = SizeUtils.dp2px(20);

        // 开始左边中部
        framePath.moveTo(frameRect.left, frameRect.top + frameRect.height() / 2.0f);
        // 向上到左上角偏r
        framePath.lineTo(frameRect.left, frameRect.top + r);
        // 画左上角弧线
        framePath.arcTo(
                new RectF(frameRect.left, frameRect.top, frameRect.left + 2 * r, frameRect.top + 2 * r),
                180, 90);
        // 横线到右上角偏r
        framePath.lineTo(frameRect.right - r, frameRect.top);
        // 画右上角弧线
        framePath.arcTo(
                new RectF(frameRect.right - 2 * r, frameRect.top, frameRect.right, frameRect.top + 2 * r),
                270, 90);
        // 竖线到右下角偏r
        framePath.lineTo(frameRect.right, frameRect.bottom - r);
        // 画右下角弧线
        framePath.arcTo(
                new RectF(frameRect.right - 2 * r, frameRect.bottom - 2 * r, frameRect.right, frameRect.bottom),
                0, 90);
        // 横线到左下角偏r
        framePath.lineTo(frameRect.left + r, frameRect.bottom);
        // 画左下角弧线
        framePath.arcTo(
                new RectF(frameRect.left, frameRect.bottom - 2 * r, frameRect.left + 2 * r, frameRect.bottom),
                90, 90);
        // 闭合路径
        framePath.close();

        // ===== 更新左右指示条位置 =====
        int barWidth = SizeUtils.dp2px(3);
        // With a zero margin, each bar covers exactly the straight part of its side, from top + r
        // to bottom - r, between the corner arcs.
        int barVerticalMargin = SizeUtils.dp2px(0);

        // The left bar sits just outside the frame, spanning frameRect.left - 3dp to
        // frameRect.left; the right bar mirrors it past frameRect.right.
        if (leftBar == null) {
            leftBar = new RectF(
                    frameRect.left - barWidth,
                    frameRect.top + r + barVerticalMargin,
                    frameRect.left,
                    frameRect.bottom - r - barVerticalMargin
            );
        } else {
            leftBar.set(
                    frameRect.left - barWidth,
                    frameRect.top + r + barVerticalMargin,
                    frameRect.left,
                    frameRect.bottom - r - barVerticalMargin
            );
        }

        if (rightBar == null) {
            rightBar = new RectF(
                    frameRect.right,
                    frameRect.top + r + barVerticalMargin,
                    frameRect.right + barWidth,
                    frameRect.bottom - r - barVerticalMargin
            );
        } else {
            rightBar.set(
                    frameRect.right,
                    frameRect.top + r + barVerticalMargin,
                    frameRect.right + barWidth,
                    frameRect.bottom - r - barVerticalMargin
            );
        }

    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // 先绘制底色填充（需用 clipPath 裁剪形状）
        canvas.save();
        // Clipping to the rounded path keeps the rectangular fill from showing past the curved
        // corners.
        canvas.clipPath(framePath);
        canvas.drawRect(frameRect, backgroundPaint);
        canvas.restore();

        // 再绘制边框路径（圆角 + 形状）
        canvas.drawPath(framePath, strokePaint);

        // The bars are drawn last, so they lie on top of the outline where the two meet.
        drawBars(canvas);

    }

    private void drawBars(Canvas canvas) {
        canvas.drawRect(leftBar, fillPaint);
        canvas.drawRect(rightBar, fillPaint);
    }

}
