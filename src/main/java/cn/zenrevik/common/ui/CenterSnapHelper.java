/*
 * Snaps a RecyclerView so that a chosen item's leading edge lines up with the list's start
 * padding, not its centre as LinearSnapHelper would. findSnapView picks the target only for a
 * LinearLayoutManager: the first visible item while at least half of it still shows, else the item
 * after it, and no target once the last item is fully visible. calculateDistanceToFinalSnap then
 * returns how far to scroll to bring that target's start to the padding. Orientation helpers are
 * made lazily and kept in fields for reuse.
 */
package cn.zenrevik.common.ui;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSnapHelper;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class CenterSnapHelper extends LinearSnapHelper {

    private OrientationHelper verticalHelper;
    private OrientationHelper horizontalHelper;

    @Override
    public void attachToRecyclerView(@Nullable RecyclerView recyclerView) {
        super.attachToRecyclerView(recyclerView);
    }

    /**
     * Returns {dx, dy}; each axis gets the target's offset from the start padding only if the
     * layout manager scrolls that way, else 0.
     */
    @Override
    public int[] calculateDistanceToFinalSnap(
            @NonNull RecyclerView.LayoutManager layoutManager,
            @NonNull View targetView) {
        int[] out = new int[2];
        if (layoutManager.canScrollHorizontally()) {
            out[0] = distanceToStart(targetView, getHorizontalHelper(layoutManager));
        }else{
            out[0] = 0;
        }

        if (layoutManager.canScrollVertically()) {
            out[1] = distanceToStart(targetView, getVerticalHelper(layoutManager));
        }else{
            out[1] = 0;
        }
        return out;
    }

    @Override
    public View findSnapView(RecyclerView.LayoutManager layoutManager) {
        // Only LinearLayoutManager gets the start-aligned choice; other layout managers use
        // LinearSnapHelper's centre snapping.
        if (layoutManager instanceof LinearLayoutManager) {
            if (layoutManager.canScrollHorizontally()) {
                return findCenteredView(layoutManager,
                        getHorizontalHelper(layoutManager));
            } else {
                return findCenteredView(layoutManager,
                        getVerticalHelper(layoutManager));
            }
        }

       return super.findSnapView(layoutManager);
    }


    //获取view起始位置相对于起始内边距的偏移量
    private int distanceToStart(View targetView, OrientationHelper oh) {
        // A positive result means the view starts after the padding, so scrolling that far forward
        // aligns it; negative means it sticks out before it.
        return oh.getDecoratedStart(targetView) - oh.getStartAfterPadding();
    }


    // 寻找可以吸附的View
    private View findCenteredView(RecyclerView.LayoutManager layoutManager,
                                  OrientationHelper helper) {
        if (layoutManager instanceof LinearLayoutManager) {
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;

            int firstChild = linearLayoutManager.findFirstVisibleItemPosition();

            // Once the last item is fully visible there is no snap target, so the end of the list
            // can rest without being pulled back.
            boolean isLastItem = linearLayoutManager
                    .findLastCompletelyVisibleItemPosition()
                    == layoutManager.getItemCount() - 1;
            if (firstChild == RecyclerView.NO_POSITION || isLastItem) {
                return null;
            }

            View child = layoutManager.findViewByPosition(firstChild);

            // Example: a 200 px item whose end sits at 120 px gives 120 >= 100, so it snaps back
            // to this item; with its end at 80 px the next item is chosen instead.
            if (helper.getDecoratedEnd(child) >= helper.getDecoratedMeasurement(child) / 2
                    && helper.getDecoratedEnd(child) > 0) {
                return child;
            } else {

                if (linearLayoutManager
                        .findLastCompletelyVisibleItemPosition()
                        == layoutManager.getItemCount() - 1) {
                    return null;
                } else {
                    return layoutManager.findViewByPosition(firstChild + 1);
                }
            }
        }

        // Only reached for a layout manager that is not a LinearLayoutManager.
        return super.findSnapView(layoutManager);
    }

    /**
     * Built from the first layout manager passed in and reused on later calls.
     */
    private OrientationHelper getVerticalHelper(RecyclerView.LayoutManager layoutManager) {
        if (verticalHelper == null) {
            verticalHelper = OrientationHelper.createVerticalHelper(layoutManager);
        }
        return verticalHelper;
    }


    private OrientationHelper getHorizontalHelper(RecyclerView.LayoutManager layoutManager) {
        if (horizontalHelper == null) {
            horizontalHelper = OrientationHelper.createHorizontalHelper(layoutManager);
        }
        return horizontalHelper;
    }

}
