/*
 * Constraint layout that sorts each touch sequence into either a horizontal drag or anything else,
 * and reports horizontal drags to a listener; every event still goes through normal dispatch.
 * dispatchTouchEvent resets the state on down and picks a direction once movement along the
 * dominant axis passes the touch slop. After that it reports the offset from the down point on
 * each later move. On up or cancel it lets the parent intercept again and, after a horizontal
 * drag, reports the end and turns the event into a cancel for the children.
 */
package cn.zenrevik.boom.ui.widget;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * 描述: 识别左右滑动手势的布局
 */
public class TouchConstraintLayout extends ConstraintLayout {

    /**
     * 用户手势初始化标志
     */
    private static final int GESTURE_INITIALIZING = 0;
    /**
     * 左右滑动的手势
     */
    private static final int GESTURE_RIGHT_LEFT = 1;
    /**
     * 上下滑动的手势
     */
    private static final int GESTURE_OTHER = 2;


    /**
     * 用户手势标志
     */
    private int gestureState = GESTURE_INITIALIZING;
    /*
     * 手指按下时的横纵坐标
     */
    private float downX;
    private float downY;
    /**
     * 系统认为的最小滑动距离，超过这个值才可能是滑动操作
     */
    private int touchSlop;

    private DragListener listener;

    public TouchConstraintLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public TouchConstraintLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);

    }

    public TouchConstraintLayout(Context context) {
        super(context);
        init(context);
    }


    private void init(Context context) {
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        // Secondary-pointer actions match no case and pass straight through.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                //状态至初始化
                gestureState = GESTURE_INITIALIZING;
                break;
            case MotionEvent.ACTION_MOVE:
                // 左右/上下滑动事件开始
                float x = ev.getX();
                float y = ev.getY();
                if (gestureState == GESTURE_INITIALIZING) {
                    // Distances are measured from the down point, not the previous move, so slow
                    // drift adds up until it passes the slop. A tie goes to the vertical branch.
                    float dX = Math.abs(x - downX);
                    float dY = Math.abs(y - downY);
                    // 如果x轴上的移动距离大于y轴，很可能用户是在进行左右滑动
                    if (dX > dY) {
                        if (dX > touchSlop) {
                            // 禁止父view拦截touch事件
                            getParent().requestDisallowInterceptTouchEvent(true);
                            // 确定了当前为左右滑动事件
                            gestureState = GESTURE_RIGHT_LEFT;
                            // The first report already includes the slop: with slop 24 and a 30 px
                            // move to the right it sends 30, and leftward moves send negatives.
                            setTouchEventMove(x - downX);
                        }
                    } else {
                        // Once the gesture is marked vertical, no more callbacks arrive until the
                        // next down.
                        if (dY > touchSlop) {
                            // 确定了为上下滑动事件
                            gestureState = GESTURE_OTHER;
                        }
                    }
                } else if (gestureState == GESTURE_RIGHT_LEFT) {
                    //左右滑动
                    setTouchEventMove(x - downX);

                }

                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                /*
                 * 放开父view对touch事件的拦截
                 */
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
                //如果上一个手势是左右滑动, 通知滑动结束
                if (gestureState == GESTURE_RIGHT_LEFT) {
                    // The action is rewritten before the super call below, so children get CANCEL
                    // instead of UP.
                    notifyDragEnd();
                    //改为ACTION_CANCEL, 避免滑动后触发子view点击
                    ev.setAction(MotionEvent.ACTION_CANCEL);
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }


    /**
     * 通知监听者左右滑动结束
     */
    private void notifyDragEnd() {
        if (listener != null) {
            listener.onDragEnd();
        }
    }

    /**
     * 用户手势确认为左右滑动后, 通知监听者横向滑动距离
     */
    private void setTouchEventMove(float diffX) {

        if (listener != null) {
            listener.onDragMove(diffX);
        }
    }


    /**
     * Passing null stops the callbacks.
     */
    public void setmExTouchListener(DragListener listener) {
        this.listener = listener;
    }

    /**
     * onDragMove gets the total horizontal offset since the down event, not a per-move delta;
     * onDragEnd comes once per horizontal drag.
     */
    public interface DragListener {
        void onDragMove(float diffX);

        void onDragEnd();
    }
}
