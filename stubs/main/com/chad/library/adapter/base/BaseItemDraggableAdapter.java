/* Stand-in for BaseRecyclerViewAdapterHelper 2.x (com.chad.library), not served by any registry: only
 * the members this app calls, written from its callers. */
package com.chad.library.adapter.base;

import android.support.annotation.LayoutRes;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

import java.util.Collections;
import java.util.List;

/**
 * An adapter whose item rows can be dragged to a new place (with an
 * {@link com.chad.library.adapter.base.callback.ItemDragAndSwipeCallback} on an ItemTouchHelper):
 * after {@link #enableDragItem} a long press on a row starts the drag, and each step of the drag
 * moves the item in the data.
 */
public abstract class BaseItemDraggableAdapter<T, K extends BaseViewHolder> extends BaseQuickAdapter<T, K> {

    protected ItemTouchHelper mItemTouchHelper;
    protected boolean itemDragEnabled = false;

    public BaseItemDraggableAdapter(List<T> data) {
        super(data);
    }

    public BaseItemDraggableAdapter(@LayoutRes int layoutResId, List<T> data) {
        super(layoutResId, data);
    }

    /** Lets a long press on a row start dragging it through {@code itemTouchHelper}. */
    public void enableDragItem(ItemTouchHelper itemTouchHelper) {
        // This only records the helper and sets the flag, and nothing here attaches a long-press
        // listener. In BaseRecyclerViewAdapterHelper, the adapter's onBindViewHolder gives each
        // row a long-press listener that calls startDrag on this helper.
        itemDragEnabled = true;
        mItemTouchHelper = itemTouchHelper;
    }

    public boolean isItemDraggable() {
        return itemDragEnabled;
    }

    /** The data position of a holder's row. */
    public int getViewHolderPosition(RecyclerView.ViewHolder viewHolder) {
        return viewHolder.getAdapterPosition() - getHeaderLayoutCount();
    }

    /** Moves the dragged item from the source row to the target row, in the data and on screen. */
    public void onItemDragMoving(RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        int from = getViewHolderPosition(source);
        int to = getViewHolderPosition(target);
        if (!inRange(from) || !inRange(to)) {
            return;
        }
        if (from < to) {
            for (int i = from; i < to; i++) {
                Collections.swap(mData, i, i + 1);
            }
        } else {
            for (int i = from; i > to; i--) {
                Collections.swap(mData, i, i - 1);
            }
        }
        notifyItemMoved(source.getAdapterPosition(), target.getAdapterPosition());
    }

    private boolean inRange(int position) {
        return position >= 0 && position < mData.size();
    }
}
