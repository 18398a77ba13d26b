/*
 * A single-line text view whose marquee keeps scrolling without end, because it always reports
 * itself as focused and passes only focus gains to the superclass. stopMarquee ends the scroll by
 * switching to a trailing ellipsis.
 */
package cn.zenrevik.common.view;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;

import android.support.v7.widget.AppCompatTextView;

/**
 * 主要是用来显示自滚动的Textview
 */
public class DelayMarqueeTextView extends AppCompatTextView {
    private Runnable delayRunnable;

    public DelayMarqueeTextView(Context context) {
        super(context);
        initView();
    }

    public DelayMarqueeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public DelayMarqueeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        setEllipsize(TextUtils.TruncateAt.MARQUEE);
        // A repeat limit of -1 makes the marquee loop forever rather than stopping after a set
        // number of passes.
        setMarqueeRepeatLimit(-1);
        setSingleLine();
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    @Override
    public boolean isFocused() {
        // TextView only runs a marquee while the view reports focus, so returning true lets it
        // scroll without real input focus.
        return true; //控制为true
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        // A focus loss is not passed to super, so losing focus never halts the marquee.
        if (focused) {
            super.onFocusChanged(focused, direction, previouslyFocusedRect);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean focused) {
        if (focused) {
            super.onWindowFocusChanged(focused);
        }
    }

    public void stopMarquee() {
        // Switching the ellipsize mode away from MARQUEE is what actually stops the scrolling.
        removeCallbacks(delayRunnable);
        setEllipsize(TextUtils.TruncateAt.END);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeCallbacks(delayRunnable);
    }




}
