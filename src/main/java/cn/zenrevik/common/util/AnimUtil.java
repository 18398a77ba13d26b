/*
 * Hides or shows a view with a short alpha fade lasting the platform's short animation time. The
 * hide path applies its final visibility when the fade ends, and the show path makes the view
 * visible when the fade starts, so the view is drawn throughout either fade. Both change
 * visibility at once when immediate is set.
 */
package cn.zenrevik.common.util;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

public class AnimUtil {
    public static void animateHide(final View view, final boolean gone,
                                   boolean immediate) {
        // A view that is already INVISIBLE or GONE is switched directly, for example from
        // INVISIBLE to GONE when gone is true.
        if (view.getVisibility() != View.VISIBLE || immediate) {
            view.setVisibility(gone ? View.GONE : View.INVISIBLE);
        } else {
            Animation fadeOutAnim = new AlphaAnimation(1, 0);
            fadeOutAnim.setDuration(view.getContext()
                    .getResources()
                    .getInteger(android.R.integer.config_shortAnimTime));
            fadeOutAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {

                    view.setVisibility(gone ? View.GONE : View.INVISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            view.startAnimation(fadeOutAnim);
        }

    }

    public static void animateShow(final View view, boolean immediate) {
        // A view still fading out is VISIBLE, so this returns without cancelling that fade and the
        // view is hidden when it ends.
        if (view.getVisibility() == View.VISIBLE)
            return;

        if (immediate) {
            view.setVisibility(View.VISIBLE);
        } else {
            Animation fadeInAnimation = new AlphaAnimation(0, 1);
            fadeInAnimation.setDuration(view.getContext().getResources().getInteger(android.R.integer.config_shortAnimTime));
            fadeInAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                    view.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            view.startAnimation(fadeInAnimation);
        }
    }

}
