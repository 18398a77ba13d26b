/*
 * A popup drawer for the listen-music guide. It sizes itself to its content, slides in from the
 * right and closes when touched outside. The whole setup runs once, at construction, against the
 * application context.
 */
package cn.zenrevik.boom.ui.musicclips.guide

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.WindowManager
import android.widget.PopupWindow
import cn.zenrevik.boom.R

class ListenMusicDrawer @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : PopupWindow(context, attrs, defStyleAttr) {

    init {
        context.applicationContext.configure()
    }

    /**
     * Written as an extension on Context so LayoutInflater.from(this) uses the application context
     * passed in from init.
     */
    private fun Context.configure() {
        height = WindowManager.LayoutParams.WRAP_CONTENT
        width = WindowManager.LayoutParams.WRAP_CONTENT
        isOutsideTouchable = true
        isFocusable = true
        // A background drawable is set here; transparent, so only the inflated layout is visible.
        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        setAnimationStyle(R.style.AnimRightInAndOut)
        contentView = LayoutInflater.from(this).inflate(R.layout.popup_listen_music_drawer, null, false)
    }
}
