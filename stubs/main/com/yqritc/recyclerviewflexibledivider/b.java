/* Stand-in for recyclerview-flexibledivider (com.yqritc.recyclerviewflexibledivider), not served
 * by any registry: only the members this app calls, written from its callers. */
package com.yqritc.recyclerviewflexibledivider;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * The vertical divider (VerticalDividerItemDecoration, under the name the app's code uses): a
 * line down the list after every item but the last, for horizontal lists. Built by {@link a_2}.
 */
public class b extends FlexibleDivider {

    b(Options options) {
        super(options);
    }

    @Override
    boolean vertical() {
        return true;
    }

    @Override
    void bounds(RecyclerView parent, View child, Rect out) {
        RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
        int left = child.getRight() + lp.rightMargin + Math.round(child.getTranslationX());
        out.set(left, parent.getPaddingTop(), left + size, parent.getHeight() - parent.getPaddingBottom());
    }

    /** The builder: a(colour), b(colour resource), c(size in px), d(dimension resource), b() builds. */
    public static class a_2 {

        private final Options options;

        public a_2(Context context) {
            options = new Options(context);
        }

        /** The divider's colour (ARGB). */
        public a_2 a(int color) {
            options.color(color);
            return this;
        }

        /** The divider's colour, from a colour resource. */
        public a_2 b(int colorResId) {
            options.colorRes(colorResId);
            return this;
        }

        /** The divider's width in pixels. */
        public a_2 c(int size) {
            options.size(size);
            return this;
        }

        /** The divider's width, from a dimension resource. */
        public a_2 d(int sizeResId) {
            options.sizeRes(sizeResId);
            return this;
        }

        public b b() {
            return new b(options);
        }
    }
}
