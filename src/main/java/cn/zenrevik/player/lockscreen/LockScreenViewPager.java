/*
 * Turns the place where the lock screen pager comes to rest into unlock decisions. onPageScrolled
 * records the page index and pixel offset and checks them, and onTouchEvent tracks whether a
 * finger is down and checks again on release; no decision is made while touching. The offset is
 * measured as a fraction of the width inside the padding. A latch makes onLeaveToHome and onUnlock
 * fire at most once, until setUnlockCallback resets it.
 */
package cn.zenrevik.player.lockscreen;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class LockScreenViewPager extends ViewPager {
    private boolean unlockTriggered;
    private UnlockCallback unlockCallback;
    private int scrollOffset; //当前页面滑动距离
    private int currentPosition; //当前页面位置索引
    /**
     * Lower bound for getCurrentAlpha.
     */
    private static float minAlpha = 0.3f;
    private boolean touching = false;
    /*
     * Constructs
     */
    public LockScreenViewPager(Context context) {
        super(context);
        setupPager();
    }

    public LockScreenViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupPager();
    }

    /*
     * Public Methods
     */

    /**
     * Sets the PagerAdapter
     *
     * @param adapter PagerAdapter
     */
    public void setLockScreenViewPagerAdapter(PagerAdapter adapter) {
        setAdapter(adapter);
    }

    public void setUnlockCallback(UnlockCallback unlockCallback) {
        unlockTriggered = false;
        this.unlockCallback = unlockCallback;
    }

    /*
     * Private Methods
     */
    private void setupPager() {
        // Allows getChildStaticTransformation to be consulted for the pages, and turns off
        // overscroll edge effects.
        setStaticTransformationsEnabled(true);
        ViewCompat.setOverScrollMode(this, ViewCompat.OVER_SCROLL_NEVER);
    }

    //监听viewPager当前页的位置和偏移像素数,position:页面位置,positionOffsetPixels:偏移的像素数
    @Override
    protected void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        scrollOffset = positionOffsetPixels;
        currentPosition = position;
        dispatchUnlockState(position);
        super.onPageScrolled(position, positionOffset, positionOffsetPixels);
    }

    private void dispatchUnlockState(int position) {
        //停留在第一个页面
        if (unlockCallback != null && (float) scrollOffset / getClientWidth() <= 0.5 && position == 0 && !touching) {
            if (!unlockTriggered) {
                unlockTriggered = true;
                unlockCallback.onLeaveToHome();
            }
        } else if (unlockCallback != null && (float) scrollOffset / getClientWidth() <= 0.51 && position == 0 && !touching) {
            unlockCallback.onKeepAwake();
        //停留在第二个页面（中间页面）
        } else if (unlockCallback != null && (float) scrollOffset / getClientWidth() >= 0.51 && position == 1 && !touching) {
            unlockCallback.onKeepAwake();
        //停留在第二个页面（中间页面）但此时还没有滑到第三个页面
        } else if (unlockCallback != null && (float) scrollOffset / getClientWidth() >= 0.5 && position == 1 && !touching) {
            if (!unlockTriggered) {
                unlockTriggered = true;
                unlockCallback.onUnlock();
            }
        } else if (unlockCallback != null && (float) scrollOffset / getClientWidth() < 0.1 && position == 2 && !touching && !unlockTriggered) {
            unlockTriggered = true;
            unlockCallback.onUnlock();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                touching = true;
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                touching = false;
                // Checked again with the last scroll values on release, since no further
                // onPageScrolled may follow if the page is already at rest; this runs before super
                // so it sees the offset at release.
                dispatchUnlockState(currentPosition);
                break;
        }
        return super.onTouchEvent(ev);
    }

    public float getCurrentAlpha() {
        // E.g. width 1000: offset 200 gives the 0.3 floor, and offset 600 gives 0.6.
        return Math.max(minAlpha, (float) scrollOffset / getClientWidth());
    }

    private int getClientWidth() {
        // Zero before the pager is measured, in which case the ratios above become NaN or
        // infinite.
        return getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
    }

    public interface UnlockCallback {
        void onUnlock();

        void onKeepAwake();

        void onLeaveToHome();
    }
}
