/*
 * A Kotlin object whose @JvmStatic helper Java calls as a plain static method.
 */
package cn.zenrevik.boom.ext

import android.widget.TextView

/**
 * Compound drawables of text views, set from a drawable resource (0 clears that side).
 */
object DrawableUtils {

    /** Puts the drawable after the text, clearing the other sides. */
    @JvmStatic
    fun setDrawableEnd(textView: TextView, resId: Int) {
        // Relative sides follow layout direction, so end is the left side in right-to-left
        // layouts.
        textView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, resId, 0)
    }
}
