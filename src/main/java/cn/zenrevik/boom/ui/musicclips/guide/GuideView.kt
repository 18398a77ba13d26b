/*
 * A full-screen overlay that draws the coach marks for the music clips screen on top of whichever
 * parent it is given. Each show call first moves the view into that parent, then replaces its
 * children with a fresh layout and starts an endless up-and-down bounce on the arrow image. A tap
 * on the overlay, or on the recommend bubble's background, hides it through dismiss, which also
 * stops the bounce.
 */
package cn.zenrevik.boom.ui.musicclips.guide

import android.animation.ObjectAnimator
import android.content.Context
import android.support.constraint.ConstraintLayout
import android.text.Html
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.TextView
import cn.zenrevik.boom.R
import cn.zenrevik.common.ui.ViewStateUtils
import io.reactivex.disposables.Disposable

class GuideView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : ConstraintLayout(context, attrs, defStyleAttr) {

    init {
        setupClickListener()
    }

    /**
     * The one bounce animation that is running; kept so dismiss can cancel it.
     */
    private var slideAnimator: ObjectAnimator? = null
    private var clickDisposable: Disposable? = null
    var dismissCallback: (() -> Unit)? = null

    private fun setupClickListener() {
        // Any pending clickDisposable work is disposed before hiding, so it cannot act on a hidden
        // overlay.
        setOnClickListener {
            if (clickDisposable != null && !clickDisposable!!.isDisposed) {
                clickDisposable!!.dispose()
            }

            dismiss()
        }
    }

    private fun dismiss() {
        // Runs before the callback, and is told whether a dismiss callback is set.
        ViewStateUtils.setViewState(this, true, dismissCallback != null)

        dismissCallback?.invoke()

        slideAnimator?.cancel()
        slideAnimator = null
    }

    fun showSlideGuide(parent: ViewGroup) {
        attachToParent(parent)

        // Required because the same view is reused for each guide, so the old layout must go
        // before the new one is inflated into it.
        removeAllViews()

        LayoutInflater.from(context).inflate(R.layout.guide_video_play_slide, this)

        val ivAnim: View = findViewById(R.id.iv_anim)!!

        // Moves the arrow up 20 dp and back over one second and repeats until dismiss cancels it.
        slideAnimator = ObjectAnimator.ofFloat(ivAnim, "translationY", 0f, dpToPx(-20f), 0f).apply {
            duration = 1000L
            interpolator = LinearInterpolator()
            repeatCount = ObjectAnimator.INFINITE
            start()
        }
    }

    fun showRecommendGuide(parent: ViewGroup, clickListener: (() -> Unit)?) {
        attachToParent(parent)

        removeAllViews()

        LayoutInflater.from(context).inflate(R.layout.guide_recommend, this)

        val htmlText = resources.getString(R.string.guide_recommend_tip)
        findViewById<TextView>(R.id.tv_recommend_tip)!!.apply {
            text = Html.fromHtml(htmlText)
        }

        val ivAnim: View = findViewById<View>(R.id.iv_anim)!!

        // The caller's listener runs first, then the overlay hides.
        findViewById<ImageView>(R.id.iv_bg)!!.setOnClickListener {
            clickListener?.invoke()
            dismiss()
        }

        slideAnimator = ObjectAnimator.ofFloat(ivAnim, "translationY", 0f, dpToPx(-15f), 0f).apply {
            duration = 1000L
            interpolator = LinearInterpolator()
            repeatCount = ObjectAnimator.INFINITE
            start()
        }
    }

    private fun attachToParent(parent: ViewGroup) {
        // Moves itself into the given parent when it is not already there; otherwise it just
        // becomes visible again.
        if (this.parent !== parent) {
            (this.parent as? ViewGroup)?.removeView(this)
            // Set before addView so the overlay fills the new parent.
            layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT)
            parent.addView(this)
        }

        visibility = View.VISIBLE
    }

    fun dpToPx(dp: Float): Float {
        // Adds 0.5 to the scaled value; at density 3, -20 dp gives -60 + 0.5 = -59.5 px.
        return resources.displayMetrics.density * dp + 0.5f
    }
}
