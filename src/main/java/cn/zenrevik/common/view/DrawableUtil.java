/*
 * Sets a TextView's left compound drawable from a resource id; a null view is ignored.
 */
package cn.zenrevik.common.view;

import android.support.annotation.DrawableRes;
import android.widget.TextView;

public class DrawableUtil {
    /**
     * 设置TextView左侧的drawable
     */
    public static void setLeftDrawable(TextView tv, @DrawableRes int leftId) {
        if (tv == null) {
            return;
        }
        // The zeros clear any top, right and bottom drawables.
        tv.setCompoundDrawablesWithIntrinsicBounds(leftId, 0, 0, 0);
    }
}
