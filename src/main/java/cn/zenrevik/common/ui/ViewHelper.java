/*
 * Every call first cancels the view's running property animation, then either switches visibility
 * at once or fades alpha over FADE_DURATION. A fade-out sets GONE only if it ends without being
 * cancelled, so a later show can interrupt it.
 */
package cn.zenrevik.common.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

/**
 * Shows or hides a view (gone = true hides it with View.GONE), at once or with a short fade.
 */
public final class ViewHelper {

    /**
     * Milliseconds, used for fades in both directions.
     */
    private static final long FADE_DURATION = 200;

    private ViewHelper() {
    }

    public static void setViewState(final View view, boolean gone) {
        setViewState(view, gone, false);
    }

    /**
     * @param gone    true hides the view (GONE), false shows it
     * @param animate true fades the view out or in instead of switching at once
     */
    public static void setViewState(final View view, boolean gone, final boolean animate) {
        if (view == null) {
            return;
        }
        // Cancelling first stops a fade still in progress; a fade-out's listener then sees the
        // cancel and leaves the view visible.
        view.animate().cancel();
        if (gone) {
            // A view that is already gone is left alone; an INVISIBLE one still fades out and ends
            // up GONE.
            if (view.getVisibility() == View.GONE) {
                return;
            }
            if (!animate) {
                // Alpha is reset so the view is opaque when it is later shown without a fade.
                view.setAlpha(1f);
                view.setVisibility(View.GONE);
                return;
            }
            view.animate().alpha(0f).setDuration(FADE_DURATION).setListener(new AnimatorListenerAdapter() {
                private boolean cancelled;

                @Override
                public void onAnimationCancel(Animator animation) {
                    cancelled = true;
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Detached because view.animate() returns the same animator each time, so this
                    // listener must not fire for later animations.
                    view.animate().setListener(null);
                    if (!cancelled) {
                        view.setVisibility(View.GONE);
                        view.setAlpha(1f);
                    }
                }
            }).start();
        } else {
            if (!animate) {
                view.setAlpha(1f);
                view.setVisibility(View.VISIBLE);
                return;
            }
            // A view that is already visible, perhaps part-way through a fade-out, fades up from
            // its current alpha instead of jumping to 0.
            if (view.getVisibility() != View.VISIBLE) {
                view.setAlpha(0f);
                view.setVisibility(View.VISIBLE);
            }
            view.animate().alpha(1f).setDuration(FADE_DURATION).setListener(null).start();
        }
    }
}
