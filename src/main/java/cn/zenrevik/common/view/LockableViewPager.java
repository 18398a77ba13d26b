/*
 * When canScroll is false, both touch hooks return false, so the pager neither takes a drag away
 * from its children nor consumes touches itself; setCurrentItem still works.
 */
package cn.zenrevik.common.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager whose swiping can be turned off (setCanScroll(false)); pages still change from code
 * (setCurrentItem) and from its tabs.
 */
public class LockableViewPager extends ViewPager {

    /**
     * Read on every touch event, so a change takes effect from the next event.
     */
    private boolean canScroll = true;

    public LockableViewPager(Context context) {
        super(context);
    }

    public LockableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCanScroll(boolean canScroll) {
        this.canScroll = canScroll;
    }

    public boolean isCanScroll() {
        return canScroll;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!canScroll) {
            return false;
        }
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException pointerOutOfRange) {
            // ViewPager's known multi-touch index error: the event is left to the children.
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Short-circuits: when the pager is locked, super never sees the event, so no drag state
        // is started.
        return canScroll && super.onTouchEvent(ev);
    }
}
