/* Stand-in for recyclerview-flexibledivider (com.yqritc.recyclerviewflexibledivider), not served
 * by any registry: only the members this app calls, written from its callers. */
package com.yqritc.recyclerviewflexibledivider;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * The horizontal divider: a line across the list below every item but the last, for vertical lists.
 * Built by {@link Builder}.
 */
public class HorizontalDividerItemDecoration extends FlexibleDivider {

    HorizontalDividerItemDecoration(Options options) {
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

    /** The builder: colour, colour resource, size in px, dimension resource; build() builds. */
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

        /** The divider's height in pixels. */
        public Builder size(int size) {
            options.size(size);
            return this;
        }

        /** The divider's height, from a dimension resource. */
        public Builder sizeResId(int sizeResId) {
            options.sizeRes(sizeResId);
            return this;
        }

        public HorizontalDividerItemDecoration build() {
            return new HorizontalDividerItemDecoration(options);
        }
    }
}
