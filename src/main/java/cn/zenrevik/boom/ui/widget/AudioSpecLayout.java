/*
 * A FrameLayout that scrolls its content sideways as the user drags, keeping the scroll offset
 * between minScroll (−startOffset) and maxScroll. During each move and on release it converts the
 * offset to a time and reports it to a ScrollListener. setTotalWidth sets the right-hand limit
 * from the content width, and moveToPosition scrolls in code. Each drag is measured from the point
 * where the finger went down and applied to the scroll offset saved at that moment, so moves do
 * not add up step by step.
 */
package cn.zenrevik.boom.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.blankj.utilcode.util.ScreenUtils;

public class AudioSpecLayout extends FrameLayout {
    private float lastTouchX = 0;
    private int touchDownX = 0;
    private ScrollListener listener;
    private Paint highlightPaint;
    private Paint linePaint;
    private int lastScrollX = 0;
    /**
     * The negative lower limit lets the content start startOffset pixels in from the left edge;
     * pixelsToTime treats that offset as time zero.
     */
    private int minScroll = -TimelineDimens.startOffset;
    private int maxScroll;


    public AudioSpecLayout(Context context) {
        super(context);
        initPaints();
    }

    public AudioSpecLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public AudioSpecLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    public void initPaints() {
        highlightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        highlightPaint.setColor(Color.YELLOW);
        highlightPaint.setStyle(Paint.Style.STROKE);
        highlightPaint.setStrokeWidth(3);

        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setColor(Color.WHITE);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(3);
    }

    public void setTotalWidth(float totalWidth) {
        //设置最大的右边移动的距离maxright
        this.maxScroll = (int) (totalWidth - (ScreenUtils.getScreenWidth() - TimelineDimens.startOffset - TimelineDimens.rightPadding));
        this.minScroll = -TimelineDimens.startOffset;
        Log.v("hehehe", "mMaxRight: " + maxScroll);
        invalidate();
    }

    public void setListener(ScrollListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        lastTouchX = event.getX();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:{
                touchDownX = (int) event.getX();
                // Saving the scroll offset at touch-down gives the base that each move adds its
                // delta to.
                lastScrollX = getScrollX();
            }
                break;
            case MotionEvent.ACTION_MOVE: {
                // The delta is positive when the finger moves left; for example, down at 500 and
                // now at 420 gives 80, so the content scrolls 80 pixels further right.
                int delta = (int) (touchDownX - lastTouchX);
                scrollWithBounds(delta, lastScrollX);
               int scrollX = getScrollX();

                int time = pixelsToTime(scrollX);
                if(listener != null) {
                    listener.onScrolling(time);
                }
                Log.v("spectrum_log","正在移动的时间: "+time + "   "+"移动的像素: "+ scrollX);
            }
                break;
            case MotionEvent.ACTION_UP: {
                if(listener != null) {
                    int scrollX = getScrollX();
                    int time = pixelsToTime(scrollX);
                    Log.v("spectrum_log","移动到的时间: "+time + "   "+"移动的像素: "+ scrollX);
                    listener.onScrollStopped(time);
                }
            }
                break;

        }
        // Returning true for every event keeps this view receiving the moves and the release after
        // ACTION_DOWN.
        return true;
    }

    private int pixelsToTime(int pixels) {
        // Time is the distance from minScroll times msPerPixel, truncated; at minScroll it is 0,
        // and at scrollX 0 with startOffset 100 it is 100 × msPerPixel.
        return (int) (((pixels - minScroll)) * TimelineDimens.msPerPixel);
    }

    /**
     * Caps the target at maxScroll, scrolls there, and resets lastScrollX so a later drag starts
     * from the new offset.
     */
    public void moveToPosition(int moveTo){
        if(moveTo > maxScroll){
            moveTo = maxScroll;
        }
        scrollTo(moveTo,0);
        lastScrollX = getScrollX();
        Log.v("hehehe", "moveTo: " + moveTo + "  lastMoveX: " + lastScrollX);
    }

    /**
     * The branch depends on the region the current offset is in (from minScroll to 0, or above 0)
     * and on the drag direction; most branches scroll to base + delta.
     */
    private void scrollWithBounds(int delta, int base) {
        int currentX = getScrollX();

        // Bounds are checked against the current position before scrolling, so a single large move
        // can overshoot minScroll or maxScroll; the result is clamped back after scrolling.
        if ((currentX <= 0 && currentX> minScroll) && delta < 0) {
            scrollTo(base + delta, 0);
        } else if ((currentX <= 0 && currentX >= minScroll) && delta > 0) {
            // When the content fits the track (maxScroll ≤ 0), a rightward drag stops at
            // maxScroll.
            if(maxScroll <= 0) {
                if (base + delta >= maxScroll) {
                    scrollTo(maxScroll, 0);
                } else {
                    scrollTo(base + delta, 0);
                }
            }else {
                scrollTo(base + delta, 0);
            }

        } else if (currentX < minScroll) {//越界了
            scrollTo(minScroll, 0);
        } else if ((currentX > 0 && currentX< maxScroll) && delta > 0) {
            scrollTo(base + delta, 0);
        } else if ((currentX > 0 && currentX<= maxScroll) && delta < 0) {
            scrollTo(base + delta, 0);
        } else if (currentX > maxScroll && delta > 0) {
            scrollTo(maxScroll, 0);

        }

        // The final clamp catches a large single move that jumped past either limit.
        int scrolledX = getScrollX();
        if (scrolledX > maxScroll) {
            scrollTo(maxScroll, 0);
        } else if (scrolledX < minScroll) {
            scrollTo(minScroll, 0);
        }

    }


    /**
     * Both callbacks receive the value produced by pixelsToTime for the current scroll offset.
     */
    public interface ScrollListener {
        void onScrolling(int time);

        void onScrollStopped(int time);
    }
}
