/*
 * Single-line TextView that keeps scrolling long text as a marquee without real focus. It claims
 * focus at all times and ignores focus loss. startMarquee and stopMarquee switch between scrolling
 * and an end ellipsis, sharing one pending runnable.
 */
package cn.zenrevik.common.view;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.util.AttributeSet;

/**
 * Marquee text view
 */
public class MarqueeTextView extends AppCompatTextView {

    private Runnable restoreRunnable;

    public MarqueeTextView(Context context) {
        super(context);
        init();
    }

    public MarqueeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MarqueeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setEllipsize(TextUtils.TruncateAt.MARQUEE);
        // -1 repeats the marquee without limit.
        setMarqueeRepeatLimit(-1);
        setSingleLine();
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        // Focus loss is not passed on, so losing focus does not stop the scrolling.
        if (focused) {
            super.onFocusChanged(focused, direction, previouslyFocusedRect);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        if (hasWindowFocus) {
            super.onWindowFocusChanged(hasWindowFocus);
        }
    }

    @Override
    public boolean isFocused() {
        // TextView scrolls a marquee only while focused or selected, so reporting true keeps it
        // running.
        return true;
    }

    /**
     * 调用此方法关掉跑马灯
     */
    public void stopMarquee() {
        removeCallbacks(restoreRunnable);
        // The pending restart is cancelled first, or a delayed start could turn scrolling back on
        // after this call.
        setEllipsize(TextUtils.TruncateAt.END);
    }

    /**
     * 调用此方法启动跑马灯，可附带传递延迟时间参数
     *
     * @param millis 时间参数，<=0表示直接启动跑马灯，>0则在指定时间后启动跑马灯
     */
    public void startMarquee(int millis) {
        // A restart still pending is cancelled first. For example, startMarquee(500) then
        // startMarquee(0) scrolls at once, and the old 500 ms post does not fire later.
        removeCallbacks(restoreRunnable);
        if (millis <= 0) {
            setEllipsize(TextUtils.TruncateAt.MARQUEE);
        } else {
            restoreRunnable = () -> setEllipsize(TextUtils.TruncateAt.MARQUEE);
            postDelayed(restoreRunnable, millis);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeCallbacks(restoreRunnable);
    }

}
