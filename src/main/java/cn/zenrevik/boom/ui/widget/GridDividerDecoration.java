/*
 * Spaces the cells of a RecyclerView grid and paints those gaps with one fill colour.
 * getItemOffsets shares the spacing out over the columns so every cell in a row gives up the same
 * width, and leaves out the bottom gap for items judged to sit in the last row. onDraw then paints
 * a bar under and to the right of each attached child, using the same spacing and paint. Span
 * count and last-row checks only recognise GridLayoutManager and StaggeredGridLayoutManager.
 */
package cn.zenrevik.boom.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.annotation.ColorInt;
import android.support.annotation.DimenRes;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;

/**
 * 描述: 网格列表分割线
 */
public class GridDividerDecoration extends RecyclerView.ItemDecoration {

    /**
     * Shared fill paint for both bars. The resource-based constructor makes it transparent, so
     * only the gaps show.
     */
    private Paint dividerPaint;
    /**
     * Gap size in pixels, used both as the item offset and as the thickness of each painted bar.
     */
    private int spacing;

    /**
     * 构造器
     * @param spacing 分割线宽度
     * @param color 分割线颜色
     */
    public GridDividerDecoration(int spacing, @ColorInt int color) {
        this.spacing = spacing;
        dividerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dividerPaint.setColor(color);
        dividerPaint.setStyle(Paint.Style.FILL);
    }

    /**
     * Spacing read from a dimension resource, with transparent lines (gaps only).
     */
    public GridDividerDecoration(Context context, @DimenRes int spacingRes) {
        this(context.getResources().getDimensionPixelSize(spacingRes), Color.TRANSPARENT);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        int itemPosition = ((RecyclerView.LayoutParams) view.getLayoutParams())
                .getViewLayoutPosition();
        int spanCount = getSpanCount2(parent);
        // Uses the adapter's full item count, not the attached children, so the last row is found
        // across the whole list.
        int childCount = parent.getAdapter().getItemCount();
        // 如果是最后一行，则不绘制底部
        boolean isLastRow = isInLastRow(parent, itemPosition, spanCount, childCount);

        // Column comes straight from the adapter position, which matches the grid while each item
        // takes one span. With spacing 30 and 3 spans, totalItem is 20 and dividerW is 10, giving
        // (left, right) of (0, 20), (10, 10) and (20, 0). Each cell gives up 20 px, and each pair
        // of neighbouring right and left offsets adds up to 30.
        int column = itemPosition % spanCount;
        int totalItem = (spanCount - 1) * spacing / spanCount;
        int dividerW = spacing - totalItem;
        int left = column * dividerW;
        int right = totalItem - left;
        int bottom = isLastRow ? 0 : spacing;
        outRect.set(left, 0, right, bottom);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);
        // 分割线绘制
        drawDividers(c, parent);
    }

    /**
     * 画分割线
     */
    private void drawDividers(Canvas canvas, RecyclerView parent) {
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // 画底部线
            int left = child.getLeft();
            int right = child.getRight();
            // Bottom bar spans the child's width and starts below its bottom margin.
            int top = child.getBottom() + params.bottomMargin;
            int bottom = top + spacing;
            if (dividerPaint != null) {
                canvas.drawRect(left, top, right, bottom, dividerPaint);
            }
            // 画最右线
            int top2 = child.getTop();
            // Right bar reaches spacing past the child's bottom so it also covers the corner where
            // the two bars meet.
            int bottom2 = child.getBottom() + spacing;
            int left2 = child.getRight() + params.rightMargin;
            int right2 = left2 + spacing;
            if (dividerPaint != null) {
                canvas.drawRect(left2, top2, right2, bottom2, dividerPaint);
            }
        }
    }

    /**
     * 决定最后一行不绘制分割线
     */
    private boolean isInLastRow(RecyclerView parent, int itemPosition, int spanCount, int childCount) {
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            // Row count rounds up: 7 items in 3 spans give 3 rows, and position 6 lands in row
            // 6/3+1 = 3, the last.
            int rowCount = childCount % spanCount == 0 ? childCount / spanCount : childCount / spanCount + 1;
            //如果是最后一行，则不需要绘制底部
            return rowCount == itemPosition / spanCount + 1;
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            int orientation = ((StaggeredGridLayoutManager) layoutManager).getOrientation();
            if (orientation == StaggeredGridLayoutManager.VERTICAL) {
                // Vertical staggered grids round the count down to whole rows. With 7 items and 3
                // spans this gives 6, so only position 6 counts as last; with exactly 6 items no
                // position does.
                childCount = childCount - childCount % spanCount;
                // 如果是最后一行，则不需要绘制底部
                if (itemPosition >= childCount) {
                    return true;
                }
            } else {
                // 如果是最后一行，则不需要绘制右边
                if ((itemPosition + 1) % spanCount == 0) {
                    return true;
                }
            }
        }
        return false;
    }


    // 获取列数
    private int getSpanCount2(RecyclerView parent) {
        // 列数
        int spanCount = -1;
        // Stays -1 for any other layout manager.
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            spanCount = ((GridLayoutManager) layoutManager).getSpanCount();
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            spanCount = ((StaggeredGridLayoutManager) layoutManager)
                    .getSpanCount();
        }
        return spanCount;
    }
}
