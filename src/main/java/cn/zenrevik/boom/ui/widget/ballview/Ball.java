/*
 * One bouncing circle with a text label, holding its own position, velocity, radius and click
 * pulse. The owning view calls move, bounceOffBounds and updateRadius once per frame, nudges the
 * velocity through applyImpulse when balls overlap, and then calls draw. containsPoint serves hit
 * testing. The radius is recomputed from the horizontal position on every update, so a ball grows
 * toward the middle of its parent and shrinks near the sides.
 */
package cn.zenrevik.boom.ui.widget.ballview;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;

import com.blankj.utilcode.util.SizeUtils;

public class Ball {
    public float centerX, centerY;
    public float vx = 1, vy = 1;
    public float radius = MAX_RADIUS;
    /**
     * Read by the view's collision step as the fraction of an overlap that is turned into impulse.
     */
    public float elasticity = 0.5f;
    /**
     * Multiplies the velocity component that hits an edge, reversing it and keeping 90% of its
     * speed.
     */
    public float bounceFactor = -0.9f;
    public float gravity = 0f;
    public Paint fillPaint;
    public Paint borderPaint;
    public Paint textPaint;
    public Paint glowPaint;
    /**
     * Subtracted from the drawn radius during the click animation; it stays 0 while clicked is
     * false.
     */
    public float pulse = 0;//脉冲
    public boolean expanding = true;//是否在pulse增长的模式
    public boolean clicked = false;
    public static final float MAX_RADIUS = SizeUtils.dp2px(44);
    public static final int MIN_RADIUS = SizeUtils.dp2px(17);
    private final BallInfo ballInfo;
    private float textBaseline;
    private Matrix scaleMatrix;
    private int strokePadding = SizeUtils.dp2px(5);

    public Ball(BallInfo ballInfo, float radius, float centerX, float centerY, Paint ballPaint) {
        this.ballInfo = ballInfo;
        this.radius = radius;
        this.centerX = centerX;
        this.centerY = centerY;
        this.fillPaint = ballPaint;

        glowPaint = new Paint();
        glowPaint.setColor(Color.parseColor("#20FF4D6A"));

        borderPaint = new Paint();
        borderPaint.setColor(Color.parseColor("#3F888888"));

        textPaint = new Paint();
        textPaint.setTextSize(SizeUtils.sp2px(18));

        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // Offset from the vertical center to the baseline, so text drawn at centerY + textBaseline
        // sits vertically centered on the ball.
        textBaseline = (fm.bottom - fm.top) / 2 - fm.bottom;
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(Color.WHITE);

        scaleMatrix = new Matrix();
    }

    public void draw(Canvas canvas) {
        // The label shrinks with the ball: scale is 1 at MAX_RADIUS and falls in proportion below
        // it.
        float scale = radius / MAX_RADIUS;

        // fillPaint can be shared with other balls, so its alpha is set before each circle and
        // left at 255 afterwards. The faint circle is strokePadding wider than the solid one,
        // which forms a halo.
        fillPaint.setAlpha(40);
        canvas.drawCircle(centerX, centerY, radius - pulse + strokePadding, fillPaint);

        fillPaint.setAlpha(255);
        canvas.drawCircle(centerX, centerY, radius - pulse, fillPaint);

        canvas.save();
        scaleMatrix.setScale(scale, scale, centerX, centerY);
        textPaint.setAlpha((int) (50 + 205 * scale));//透明度50~255
        // setMatrix replaces the canvas transform, so save and restore are needed to bring back
        // the previous one for whatever is drawn next.
        canvas.setMatrix(scaleMatrix);
        canvas.drawText(ballInfo == null ? "" : ballInfo.getBallName(), centerX, centerY + textBaseline, textPaint);
        canvas.restore();
    }

    public void move() {
        vy += gravity;
        centerX += vx;
        centerY += vy;
    }

    public void bounceOffBounds(float width, float height) {
        // The ball may overlap an edge by a third of its radius before it rebounds. For example,
        // with radius 30 the offset is 10; at width 1000 and centerX 985, 985 + 30 - 1000 = 15 >
        // 10, so centerX becomes 980 and vx becomes vx * -0.9.
        int radiusOffset = (int) (radius / 3.0F);
        //  0  ----> 0~1/3范围碰撞计算角度，留出特效空间
        if (centerX + radius - width > radiusOffset) {// 1/3处
            centerX = width - radius + radiusOffset;
            vx *= bounceFactor;
        }
        if (centerX - radius < -radiusOffset) {//负下标的左边留给特效，使球在屏幕边缘挤压有活泼的感觉
            centerX = radius - radiusOffset;
            vx *= bounceFactor;
        }
        if (centerY + radius - height > radiusOffset) {
            centerY = height - radius + radiusOffset;
            vy *= bounceFactor;
        }
        if (centerY - radius < -radiusOffset) {
            centerY = radius - radiusOffset;
            vy *= bounceFactor;
        }
    }

    public void updateRadius(int parentWidth) {
        int radius1 = 0;
        if (centerX < parentWidth / 2) {//0~宽度一半，半径小到大
            // This is a linear ramp from 0 at the left edge to MAX_RADIUS at the middle, and back
            // to 0 at the right. For parentWidth 1000 and centerX 250, 250 % 500 / 500 = 0.5, so
            // radius1 is half of MAX_RADIUS. Note that parentWidth / 2 is integer division.
            radius1 = (int) (MAX_RADIUS * ((centerX % (parentWidth / 2.0F)) / (parentWidth / 2)));
        } else if (centerX == parentWidth / 2) {
            radius1 = (int) MAX_RADIUS;
        } else {//宽度一半～宽度，半径大到小
            radius1 = (int) (MAX_RADIUS * (((parentWidth - centerX) % (parentWidth / 2.0F)) / (parentWidth / 2)));
        }
        // Near the edges the ramp goes toward 0, so MIN_RADIUS sets the floor.
        radius = Math.max(radius1, MIN_RADIUS);
        //脉冲
        if (clicked) {
            // The pulse rises by 5 per update up to a third of the radius, then falls back by 5 to
            // 0, which ends the click. With radius 60 the steps are 5, 10, 15, 20, then 15, 10, 5,
            // 0.
            if (expanding && pulse < radius / 3) {//球20像素最大脉冲是7，小球半径小脉冲就小，大球更大
                pulse += 5;
                if (pulse >= radius / 3) {
                    expanding = false;
                }
            } else {
                pulse -= 5;
                if (pulse <= 0) {
                    pulse = 0;
                    expanding = true;
                    clicked = false;
                }
            }
        }
    }

    public void applyImpulse(double impulseX, double impulseY) {
        vx += impulseX;
        vy += impulseY;
        // Each component is clamped to [-2, 2]. For example, vx 1.5 plus an impulse of 1.0 gives
        // 2.5, which becomes 2.
        if (vx < -2) {//产生碰撞冲量的速度上限
            vx = (float) -2.0;
        } else if (vx > 2) {
            vx = (float) 2.0;
        }
        if (vy < -2) {
            vy = (float) -2.0;
        } else if (vy > 2) {
            vy = (float) 2.0;
        }

    }

    public boolean containsPoint(float ptx, float pty) {
        // The test uses the full radius and ignores the pulse.
        return Math.hypot(ptx - centerX, pty - centerY) <= radius;
    }

    public BallInfo getInfo() {
        return ballInfo;
    }
}
