/* Stand-in for AspectRatioImageView (com.sherlockshi.widget), not served by any registry: only the
 * members this app calls, written from its callers. */
package com.sherlockshi.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView whose height follows its width at a fixed ratio (height = width * ratio; 1, a
 * square, as for the album picture it shows).
 */
public class AspectRatioImageView extends ImageView {

    private static final float RATIO = 1f;

    public AspectRatioImageView(Context context) {
        super(context);
    }

    public AspectRatioImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AspectRatioImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        setMeasuredDimension(width, Math.round(width * RATIO));
    }
}
