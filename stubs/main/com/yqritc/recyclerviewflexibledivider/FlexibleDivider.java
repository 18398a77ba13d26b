/* Stand-in for recyclerview-flexibledivider (com.yqritc.recyclerviewflexibledivider), not served
 * by any registry: only the members this app calls, written from its callers. */
package com.yqritc.recyclerviewflexibledivider;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * What the horizontal ({@link HorizontalDividerItemDecoration}) and vertical
 * ({@link VerticalDividerItemDecoration}) dividers share: a divider of one colour (or, with no
 * colour given, the theme's android:listDivider drawable) and one thickness after every item but
 * the last.
 */
abstract class FlexibleDivider extends RecyclerView.ItemDecoration {

    private final Paint paint;
    private final Drawable drawable;
    final int size;

    FlexibleDivider(Options options) {
        if (options.hasColor) {
            paint = new Paint();
            paint.setColor(options.color);
            paint.setStyle(Paint.Style.FILL);
            drawable = null;
        } else {
            paint = null;
            TypedArray a = options.context.obtainStyledAttributes(new int[]{android.R.attr.listDivider});
            drawable = a.getDrawable(0);
            a.recycle();
        }
        if (options.size >= 0) {
            size = options.size;
        } else if (drawable != null) {
            size = Math.max(vertical() ? drawable.getIntrinsicWidth() : drawable.getIntrinsicHeight(), 0);
        } else {
            size = 2;
        }
    }

    /** True when the dividers stand between items side by side (a horizontal list). */
    abstract boolean vertical();

    /** The divider's place after this child. */
    abstract void bounds(RecyclerView parent, View child, Rect out);

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (isLast(parent, view)) {
            outRect.set(0, 0, 0, 0);
        } else if (vertical()) {
            outRect.set(0, 0, size, 0);
        } else {
            outRect.set(0, 0, 0, size);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (size <= 0 || (paint != null && paint.getAlpha() == 0) || (paint == null && drawable == null)) {
            return;
        }
        Rect rect = new Rect();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (isLast(parent, child)) {
                continue;
            }
            bounds(parent, child, rect);
            if (paint != null) {
                c.drawRect(rect, paint);
            } else {
                drawable.setBounds(rect);
                drawable.draw(c);
            }
        }
    }

    private static boolean isLast(RecyclerView parent, View view) {
        int position = parent.getChildAdapterPosition(view);
        RecyclerView.Adapter adapter = parent.getAdapter();
        // Only the last adapter item goes without a divider, whatever the layout manager, whereas
        // the library counts the whole last row of a grid as last.
        return position == RecyclerView.NO_POSITION || adapter == null || position >= adapter.getItemCount() - 1;
    }

    /** What a builder collects. */
    static class Options {
        final Context context;
        boolean hasColor;
        int color;
        int size = -1;

        Options(Context context) {
            this.context = context;
        }

        void color(int color) {
            this.hasColor = true;
            this.color = color;
        }

        void colorRes(int colorRes) {
            color(ContextCompat.getColor(context, colorRes));
        }

        void size(int size) {
            this.size = size;
        }

        void sizeRes(int sizeRes) {
            this.size = context.getResources().getDimensionPixelSize(sizeRes);
        }
    }
}
