/*
 * Lets an AppBarLayout skip its base stop-of-scroll handling while a nested fling is under way.
 * onNestedFling raises the flinging flag, onStopNestedScroll checks it, and the next non-touch
 * pre-scroll clears it.
 */
package cn.zenrevik.boom.util

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.support.design.widget.CoordinatorLayout
import android.support.v4.view.ViewCompat
import android.support.design.widget.AppBarLayout

/**
 * fling 过程中跳过 onStopNestedScroll，非触摸滚动时重置标记
 */
class FlingAppBarBehavior: AppBarLayout.Behavior {

    constructor()

    /**
     * This is the constructor used when the behavior is set through XML layout attributes.
     */
    constructor(context: Context, attrs: AttributeSet): super(context, attrs)

    private var flinging = false

    /**
     * A stop that arrives after a fling starts but before any non-touch pre-scroll is dropped;
     * later stops run normally.
     */
    override fun onStopNestedScroll(coordinatorLayout: CoordinatorLayout, abl: AppBarLayout, target: View, type: Int) {
        if (!flinging) {
            super.onStopNestedScroll(coordinatorLayout, abl, target, type)
        }
    }

    override fun onNestedPreScroll(coordinatorLayout: CoordinatorLayout, child: AppBarLayout, target: View, dx: Int, dy: Int, consumed: IntArray, type: Int) {
        super.onNestedPreScroll(coordinatorLayout, child, target, dx, dy, consumed, type)
        if (type == ViewCompat.TYPE_NON_TOUCH) {
            flinging = false
        }
    }

    override fun onNestedFling(coordinatorLayout: CoordinatorLayout, child: AppBarLayout, target: View, velocityX: Float, velocityY: Float, consumed: Boolean): Boolean {
        flinging = true
        return super.onNestedFling(coordinatorLayout, child, target, velocityX, velocityY, consumed)
    }

}
