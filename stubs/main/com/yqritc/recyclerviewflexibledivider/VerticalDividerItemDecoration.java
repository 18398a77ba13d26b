/* Stand-in for recyclerview-flexibledivider (com.yqritc.recyclerviewflexibledivider), not served
 * by any registry: only the members this app calls, written from its callers. */
package com.yqritc.recyclerviewflexibledivider;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * The vertical divider: a line down the list after every item but the last, for horizontal lists.
 * Built by {@link Builder}.
 */
public class VerticalDividerItemDecoration extends FlexibleDivider {

    VerticalDividerItemDecoration(Options options) {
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

    /** The builder: a(colour), VerticalDividerItemDecoration(colour resource), c(size in px), d(dimension resource), VerticalDividerItemDecoration() builds. */
    public static class Builder {

        private final Options options;

        public Builder(Context context) {
            options = new Options(context);
        }

        /** The divider's colour (ARGB). */
        public Builder color(int color) {
            options.color(color);
            return this;
        }

        /** The divider's colour, from a colour resource. */
        public Builder colorResId(int colorResId) {
            options.colorRes(colorResId);
            return this;
        }

        /** The divider's width in pixels. */
        public Builder size(int size) {
            options.size(size);
            return this;
        }

        /** The divider's width, from a dimension resource. */
        public Builder sizeResId(int sizeResId) {
            options.sizeRes(sizeResId);
            return this;
        }

        public VerticalDividerItemDecoration build() {
            return new VerticalDividerItemDecoration(options);
        }
    }
}
