/*
 * A custom View that animates labeled balls drifting and pushing each other apart inside its
 * bounds, and reports taps on them. An endlessly repeating ValueAnimator acts as a frame clock. On
 * each tick it resolves overlapping pairs, then moves, bounces and resizes every ball, and posts a
 * redraw that onDraw paints. The running flag, set by visibility changes and by startAnimation and
 * stopAnimation, gates both the tick and the drawing. addBall places balls at random
 * non-overlapping spots, and touch handling turns a short tap on a ball into a click pulse plus a
 * listener call.
 */
package cn.zenrevik.boom.ui.widget.ballview;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.SizeUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class BallsCollisionView extends View {
    public static final float MAX_BALL_RADIUS = SizeUtils.dp2px(40);
    public static final int MIN_BALL_RADIUS = SizeUtils.dp2px(20);
    /**
     * Keeps random centers at least MAX_BALL_RADIUS away from each edge.
     */
    private float margin = MAX_BALL_RADIUS;
    /**
     * Shared by the animator tick, drawing, touch handling and placement; each frame walks it by
     * index.
     */
    List<Ball> balls = new ArrayList<>();
    private float touchDownX, touchDownY;
    private Ball touchedBall = null;
    private Paint paint;
    private boolean running;
    private ValueAnimator animator;
    private OnItemClickListener onItemClickListener;

    public BallsCollisionView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public BallsCollisionView(Context context) {
        this(context, null);
        init();
    }

    public BallsCollisionView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
        init();
    }

    private void init() {
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        // The 0..1 value itself is ignored; the animator only supplies an update callback on each
        // frame.
        animator = ObjectAnimator.ofFloat(0f, 1f);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.addUpdateListener(animation -> {
            if (!running) {//停止后
                return;
            }
            // Overlaps are resolved before moving, so the impulses take effect in this same step.
            resolveCollisions();
            for (int i = 0; i < balls.size(); i++) {
                balls.get(i).move();
                balls.get(i).bounceOffBounds(getWidth(), getHeight());
                balls.get(i).updateRadius(getWidth());
            }
            postInvalidate();
        });
    }

    private Random random = new Random();

    public boolean addBall(BallInfo ballInfo) {
        // Returns false only when placement throws, for example when the width or height leaves no
        // room between the margins and randomInRange rejects the range.
        boolean ret = false;
        try {
            tryAddBall(ballInfo, getWidth(), getHeight());
            ret = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    private void tryAddBall(BallInfo ballInfo, float width, float height) throws Exception {
        // Before layout, getWidth and getHeight report 0, so the area falls back to the screen
        // width and a height of 147dp.
        if (width < 1) {
            width = ScreenUtils.getScreenWidth();
        }
        if (height < 1) {
            height = SizeUtils.dp2px(147);
        }
        float rangeStartX = margin;
        float rangeEndX = width - margin;
        float rangeStartY = margin;
        float rangeEndY = height - margin;
        Paint ballPaint = getGradientPaint();
        float newBallRadius = 0f;

        int newBallCenterX = randomInRange((int) rangeStartX, (int) rangeEndX);
        int newBallCenterY = randomInRange((int) rangeStartY, (int) rangeEndY);
        newBallRadius = radiusAt(width, newBallCenterX);

        // Keeps drawing random spots until one is free, at most 100 times; with no room left the
        // ball is not added.
        int tries = 0;
        while (tries++ < 100 && collidesWithAny(newBallRadius, newBallCenterX, newBallCenterY, balls)) {
            newBallCenterX = randomInRange((int) rangeStartX, (int) rangeEndX);
            newBallCenterY = randomInRange((int) rangeStartY, (int) rangeEndY);
            newBallRadius = radiusAt(width, newBallCenterX);
            if (!collidesWithAny(newBallRadius, newBallCenterX, newBallCenterY, balls)) {
                break;
            }
        }

        if (!collidesWithAny(newBallRadius, newBallCenterX, newBallCenterY, balls)) {
            // The radius from radiusAt is raised to at least MIN_BALL_RADIUS. The first
            // updateRadius call on the next tick recomputes it from Ball's own limits.
            Ball newBall = new Ball(ballInfo, Math.max((int) newBallRadius, MIN_BALL_RADIUS), newBallCenterX, newBallCenterY, ballPaint);
            balls.add(newBall);
        }
    }

    /**
     * A linear ramp: 0 at either edge and MAX_BALL_RADIUS at the middle. For width 1000 and
     * centerX 250, min is 500 and x is 250, so the result is MAX_BALL_RADIUS * 0.5; centerX 750
     * gives the same value by symmetry.
     */
    private int radiusAt(float width, int centerX) {
        float min = width / 2f;
        if (centerX < min) {
            float x = centerX % min;
            return (int) (MAX_BALL_RADIUS * (x / min));
        } else if (centerX == min) {
            return (int) (MAX_BALL_RADIUS);
        } else {
            float x = (width - centerX) % min;
            return (int) (MAX_BALL_RADIUS * (x / min));
        }
    }

    /**
     * The paint is created once and handed to every ball, so all balls share one Paint. Its
     * gradient runs diagonally from the top-right screen corner down to the left edge at 147dp, so
     * a ball's colour depends on where it sits.
     */
    private Paint getGradientPaint() {
        if (paint == null) {
            paint = new Paint();
            int[] mColors = {Color.parseColor("#4DFF8063"), Color.parseColor("#FF4670"), Color.parseColor("#E90DB9"), Color.parseColor("#4D2A1FBD")};
            LinearGradient linearGradient = new LinearGradient(ScreenUtils.getScreenWidth(), 0, 0, SizeUtils.dp2px(147), mColors, null, Shader.TileMode.CLAMP);
            paint.setShader(linearGradient);
        }
        return paint;
    }

    private boolean collidesWithAny(float newBallRadius, int newBallX, int newBallY, List<Ball> balls) {
        if (balls == null || balls.size() <= 0) {
            return false;
        }
        for (int j = 0; j < balls.size(); j++) {
            if (collidesWith(newBallRadius, newBallX, newBallY, balls.get(j))) {
                return true;
            }
        }
        return false;
    }

    private int randomInRange(int rangeStart, int rangeEnd) throws Exception {
        if (rangeStart >= rangeEnd) {
            throw new Exception("rangeStart should less then rangeEnd");
        }

        // nextInt(rangeEnd) lies in [0, rangeEnd-1], and the modulo keeps it in [0,
        // rangeEnd-rangeStart], so the result lies in [rangeStart, rangeEnd]. For example, with
        // range 40..960, nextInt(960) gives 0..959, % 921 gives 0..920, and adding 40 gives
        // 40..960.
        return random.nextInt(rangeEnd) % (rangeEnd - rangeStart + 1) + rangeStart;
    }

    private boolean collidesWith(float newBallRadius, int newBallX, int newBallY, Ball ball) {
        double dx = newBallX - ball.centerX;
        double dy = newBallY - ball.centerY;
        double distance = Math.sqrt(dx * dx + dy * dy);
        // Balls that exactly touch are not counted as colliding.
        return ball.radius + newBallRadius > distance;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!running || balls == null || balls.size() == 0) {
            return;
        }
        for (int i = 0; i < balls.size(); i++) {
            balls.get(i).draw(canvas);
        }
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        boolean lastRunnng = running;
        running = visibility == VISIBLE;
        // The animator starts only on a change into VISIBLE. Becoming hidden just clears running,
        // which makes each tick return early.
        if (running && lastRunnng != running && animator != null) {
            animator.start();
        }
        Log.d("BallView", lastRunnng + "--visible-->" + running);
        super.onWindowVisibilityChanged(visibility);
    }

    public void startAnimation() {
        Log.d("BallView", "--startAnim-->" + running);
        boolean lastRunning = running;
        running = true;
        // The animator starts only if it was not already running, so repeated calls do not restart
        // it.
        if (!lastRunning && animator != null) {
            animator.start();
        }
    }

    public void stopAnimation() {
        Log.d("BallView", "--stopAnim-->" + running);
        // Clearing running makes each tick return early and makes onDraw paint nothing.
        running = false;
        if (animator != null) {
            animator.start();
        }
    }

    public void resolveCollisions() {
        Ball ball1;
        Ball ball2;
        double distance;
        double minDistance;
        double dx;
        double dy;
        double angle;
        double tx;
        double ty;
        double ax;
        double ay;

        // len is read once, so the pair loop covers the balls present when the tick began, and
        // each unordered pair is checked once.
        for (int i = 0, len = balls.size(); i < len; i++) {
            ball1 = balls.get(i);
            for (int j = i + 1; j < len; j++) {
                ball2 = balls.get(j);
                dx = ball2.centerX - ball1.centerX;
                dy = ball2.centerY - ball1.centerY;
                distance = Math.sqrt(dx * dx + dy * dy);
                minDistance = ball1.radius + ball2.radius;

                if (distance < minDistance) {
                    angle = Math.atan2(dy, dx);
                    // (tx, ty) is where ball2's center would sit at exactly minDistance from ball1
                    // along the line between them. For ball1 at (0,0) and ball2 at (40,0), both
                    // radius 30: minDistance is 60, angle is 0 and tx is 60, so with elasticity
                    // 0.5, ax = (60 - 40) * 0.5 = 10.
                    tx = ball1.centerX + Math.cos(angle) * minDistance;
                    ty = ball1.centerY + Math.sin(angle) * minDistance;
                    ax = (tx - ball2.centerX) * ball1.elasticity;
                    ay = (ty - ball2.centerY) * ball1.elasticity;
                    // The impulses are equal and opposite. applyImpulse clamps each component to
                    // ±2, so a large overlap is pushed apart over several frames.
                    ball1.applyImpulse(-ax, -ay);
                    ball2.applyImpulse(ax, ay);
                }
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchDownX = event.getX();
                touchDownY = event.getY();
                // Remembers the first ball under the finger, in list order.
                findTouchedBall(touchDownX, touchDownY);
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                float upX = event.getX();
                float upY = event.getY();
                // A tap counts only if the finger lifts within 16 px of where it went down on each
                // axis; the lift point is not checked against the ball. CANCEL is handled the same
                // as UP.
                if (touchedBall != null && Math.abs(upX - touchDownX) < 16 && Math.abs(upY - touchDownY) < 16) {
                    touchedBall.clicked = true;
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(touchedBall.getInfo());
                    }
                    touchedBall = null;
                }
                break;
            default:
                break;
        }
        // Returning true for every event keeps this view receiving the rest of the gesture.
        return true;
    }

    private void findTouchedBall(float touchDownX, float touchDownY) {
        touchedBall = null;
        for (Ball ball : balls) {
            if (ball.containsPoint(touchDownX, touchDownY)) {
                touchedBall = ball;
                return;
            }
        }
    }

    public OnItemClickListener getOnItemClickListener() {
        return onItemClickListener;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(BallInfo ballInfo);
    }

    public void clearBalls() {
        // stopAnimation clears running, so ticks and drawing stay off until startAnimation or a
        // visibility change turns them back on.
        balls.clear();
        postInvalidate();
        stopAnimation();
    }
}
