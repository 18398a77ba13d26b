/*
 * Static pass-through to ViewHelper.setViewState; both overloads forward their arguments
 * unchanged.
 */
package cn.zenrevik.common.ui;

import android.view.View;

public class ViewStateUtils {
    public static void setViewState(final View view, boolean isVisible, final boolean IsEffective) {
        ViewHelper.setViewState(view, isVisible, IsEffective);
    }

    public static void setViewState(final View view, boolean isVisible) {
        ViewHelper.setViewState(view, isVisible);
    }
}
