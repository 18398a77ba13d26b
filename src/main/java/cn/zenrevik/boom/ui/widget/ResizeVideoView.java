/*
 * A VideoView whose measured size comes only from its layout constraints, not from the video's
 * dimensions, so it fills whatever space its parent offers.
 */
package cn.zenrevik.boom.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

public class ResizeVideoView extends VideoView {
    public ResizeVideoView(Context context) {
        super(context);
    }

    public ResizeVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ResizeVideoView(Context context, AttributeSet attrs,
                           int defaultStyleAttrs) {
        super(context, attrs, defaultStyleAttrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // getDefaultSize returns the spec size for EXACTLY and AT_MOST specs, and 0, the preferred
        // size passed here, for UNSPECIFIED. So wrap_content takes all the space offered.
        int width = getDefaultSize(0, widthMeasureSpec);
        int height = getDefaultSize(0, heightMeasureSpec);
        this.setMeasuredDimension(width, height);
    }
}
