/*
 * Skips setText when the new text equals the current one, so repeated identical updates cause no
 * relayout or redraw; otherwise it behaves like AppCompatTextView.
 */
package cn.zenrevik.boom.ui.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 1. 解决文本刷新时重复刷新问题
 */
public class ReTextView extends AppCompatTextView {
    public ReTextView(Context context) {
        this(context, null);
    }

    public ReTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ReTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setText(CharSequence text, TextView.BufferType type) {
        // The check ignores the buffer type, so equal text passed with a different BufferType is
        // not applied again.
        if (getText() != null && getText().equals(text)) {
            return;
        }
        super.setText(text, type);
    }
}
