package cn.zenrevik.boom.util

import android.graphics.drawable.Drawable
import android.support.v4.graphics.drawable.DrawableCompat

/**
 * Tints a view background with a colour taken from the data (a tag or list colour).
 */
object DrawableTintUtils {

    /**
     * Gives a tinted copy of the drawable; the original, which other views may share, keeps its
     * colour. A null drawable stays null.
     */
    @JvmStatic
    fun tint(drawable: Drawable?, color: Int): Drawable? {
        if (drawable == null) {
            return null
        }
        val wrapped = DrawableCompat.wrap(drawable.mutate())
        DrawableCompat.setTint(wrapped, color)
        return wrapped
    }
}
