/* Stand-in for ImmersionBar 2.x (com.gyf.barlibrary), not served by any registry: only the
 * members this app calls, written from its callers. */
package com.gyf.barlibrary;

import android.app.Activity;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Status bar helpers for a layout drawn under the status bar: getStatusBarHeight(activity) is the
 * status bar's height, setTitleBar(activity, view) makes room for the status bar at the top of a
 * title view.
 */
public class ImmersionBar {

    /** Views already given room for the status bar, so a second call does not add it twice. */
    private static final Map<View, Boolean> PADDED = new WeakHashMap<>();

    private ImmersionBar() {
    }

    /** The height of the status bar in pixels. */
    public static int getStatusBarHeight(Activity activity) {
        Resources res = activity.getResources();
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        if (id != 0) {
            return res.getDimensionPixelSize(id);
        }
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, res.getDisplayMetrics());
    }

    /**
     * Moves the view's content down by the status bar's height (its top padding), and makes a
     * view of fixed height that much taller, so a title bar sits below the status bar.
     */
    public static void setTitleBar(Activity activity, View view) {
        // Applied on every API level; the library adds this room only on KitKat and above, where
        // the status bar can be made see-through.
        if (activity == null || view == null || PADDED.containsKey(view)) {
            return;
        }
        PADDED.put(view, Boolean.TRUE);
        int statusBarHeight = getStatusBarHeight(activity);
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp != null && lp.height > 0) {
            lp.height += statusBarHeight;
            view.setLayoutParams(lp);
        }
        view.setPadding(view.getPaddingLeft(), view.getPaddingTop() + statusBarHeight,
                view.getPaddingRight(), view.getPaddingBottom());
    }
}
