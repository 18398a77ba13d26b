/* Stand-in for recyclerview-flexibledivider (com.yqritc.recyclerviewflexibledivider), not served
 * by any registry: only the members this app calls, written from its callers. */
package com.yqritc.recyclerviewflexibledivider;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * The horizontal divider (HorizontalDividerItemDecoration, under the name the app's code uses): a
 * line across the list below every item but the last, for vertical lists. Built by {@link a_3}.
 */
public class a_2 extends FlexibleDivider {

    a_2(Options options) {
        super(options);
    }

    @Override
    boolean vertical() {
        return false;
    }

    @Override
    void bounds(RecyclerView parent, View child, Rect out) {
        RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
        int top = child.getBottom() + lp.bottomMargin + Math.round(child.getTranslationY());
        out.set(parent.getPaddingLeft(), top, parent.getWidth() - parent.getPaddingRight(), top + size);
    }

    /** The builder: a(colour), b(colour resource), c(size in px), d(dimension resource), b() builds. */
    public static class a_3 {

        private final Options options;

        public a_3(Context context) {
            options = new Options(context);
        }

        /** The divider's colour (ARGB). */
        public a_3 a(int color) {
            options.color(color);
            return this;
        }

        /** The divider's colour, from a colour resource. */
        public a_3 b(int colorResId) {
            options.colorRes(colorResId);
            return this;
        }

        /** The divider's height in pixels. */
        public a_3 c(int size) {
            options.size(size);
            return this;
        }

        /** The divider's height, from a dimension resource. */
        public a_3 d(int sizeResId) {
            options.sizeRes(sizeResId);
            return this;
        }

        public a_2 b() {
            return new a_2(options);
        }
    }
}
