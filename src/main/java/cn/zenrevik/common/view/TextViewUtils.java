/*
 * Small TextView helpers.
 */
package cn.zenrevik.common.view;

import android.widget.TextView;

public class TextViewUtils {

    /**
     * 给textview左边添加drawable
     */
    public static void setLeftDrawable(TextView textView, int resId) {
        if (textView == null) {
            return;
        }
        // Zero for the other three slots clears any drawables there.
        textView.setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0);
    }

}
