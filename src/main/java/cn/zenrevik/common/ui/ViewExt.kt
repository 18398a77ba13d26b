/*
 * Kotlin shorthands that forward to ViewHelper.setViewState; setGone never animates, and
 * toggleGone lets the caller choose.
 */
package cn.zenrevik.common.ui

import android.view.View

/**
 * gone = true hides the view (View.GONE) at once, false shows it.
 */
fun View.setGone(gone: Boolean) {
    ViewHelper.setViewState(this, gone, false)
}

/**
 * Like setGone, with animate = true fading the view out or in.
 */
fun View.toggleGone(gone: Boolean, animate: Boolean) {
    ViewHelper.setViewState(this, gone, animate)
}
