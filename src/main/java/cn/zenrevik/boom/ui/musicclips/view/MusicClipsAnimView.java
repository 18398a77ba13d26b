/*
 * Runs three effects on one view: an endless spin of an image, an optional notes animation, and a
 * hint panel that slides in and out. beginAnimation starts the spin, starts the notes when
 * enabled, and shows the hint when GuideManager asks for the listen guide. stopAnimation pauses
 * the spin at its current angle, while resetAnimation also returns the view to its hidden resting
 * state and is run on detach. showTransition queues hideTransition through hideRunnable, which
 * resetAnimation cancels.
 */
package cn.zenrevik.boom.ui.musicclips.view;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;

import cn.zenrevik.boom.R;
import cn.zenrevik.boom.ui.musicclips.NotesAnimView;
import cn.zenrevik.boom.ui.musicclips.guide.GuideManager;

import com.blankj.utilcode.util.SizeUtils;

/**
 * 旋转动画、音符动画、提示滑入滑出
 */

public class MusicClipsAnimView extends ConstraintLayout {

    private View imgAnimView;
    private NotesAnimView notesAnimView;
    private View transView;

    private boolean notesAnimEnabled;
    private ObjectAnimator rotateAnimator;

    private Runnable hideRunnable;
    /**
     * The hidden position in pixels (32 dp): while hidden the whole view sits this far to the
     * right of its layout position, and it is fully shown at translationX 0.
     */
    private int slideOffset;

    public MusicClipsAnimView(Context context) {
        super(context);
        initView(context);
    }

    public MusicClipsAnimView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public MusicClipsAnimView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.music_clips_anim_layout, this);

        imgAnimView = findViewById(R.id.iv_anim_view);
        notesAnimView = findViewById(R.id.notes_anim_view);
        transView = findViewById(R.id.tv_trans_anim_view);

        // Starts hidden, with the hint transparent and the view shifted right, which is the same
        // state resetAnimation restores.
        transView.setAlpha(0);
        slideOffset = SizeUtils.dp2px(32);
        setTranslationX(slideOffset);

        if (imgAnimView != null) {
            imgAnimView.setRotation(0);
        }
        rotateAnimator = null;

    }

    /**
     * stopAnimation and resetAnimation read this flag when they run, so set it before
     * beginAnimation and keep it unchanged while the notes play.
     */
    public void setNotesAnimEnable(boolean notesAnimEnabled) {
        this.notesAnimEnabled = notesAnimEnabled;
    }

    public void beginAnimation() {
        // A new animator is built only when none exists or the last one was cancelled, so repeated
        // calls do not restart a spin that is already running.
        if (rotateAnimator == null || !rotateAnimator.isRunning()) {
            // Spins from one full turn back to the current angle so the spin resumes where
            // stopAnimation left it. For example, a rotation of 90 animates from -270 to 90, which
            // is clockwise.
            rotateAnimator = ObjectAnimator.ofFloat(imgAnimView, "rotation", imgAnimView.getRotation() - 360, imgAnimView.getRotation());
            // 10000 ms per full turn, and a repeat count of -1 (ValueAnimator.INFINITE) makes it
            // spin until cancelled.
            rotateAnimator.setDuration(10000L).setRepeatCount(-1);
            // A linear rate keeps each turn at constant speed, so the repeats join without easing
            // pauses.
            rotateAnimator.setInterpolator(new LinearInterpolator());
            rotateAnimator.start();
        }
        if (notesAnimEnabled) {
            notesAnimView.start();
        }
        if (GuideManager.INSTANCE.shouldShowListenGuide()) {
            showTransition();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancels the infinite spin and any pending hide once the view leaves the window.
        resetAnimation();
    }

    public void resetAnimation() {
        if (rotateAnimator != null) {
            rotateAnimator.cancel();
        }
        imgAnimView.setRotation(0);
        transView.setAlpha(0);
        setTranslationX(slideOffset);
        if (notesAnimEnabled) {
            notesAnimView.stop();
        }
        if (hideRunnable != null) {
            removeCallbacks(hideRunnable);
        }
    }

    /**
     * Unlike resetAnimation, this keeps the current rotation and hint state, so the next
     * beginAnimation continues from the same angle.
     */
    public void stopAnimation() {
        if (rotateAnimator != null) {
            rotateAnimator.cancel();
        }
        if (notesAnimEnabled) {
            notesAnimView.stop();
        }
    }

    /**
     * First slides the whole view in for 300 ms. Then, over 300 ms together, it fades the hint in
     * and moves its left edge from its right edge to 0, so the hint widens from nothing.
     * hideTransition is scheduled 4000 ms after this call starts.
     */
    public void showTransition() {
        ObjectAnimator translationAnim = ObjectAnimator.ofFloat(this, "translationX", slideOffset, 0);
        translationAnim.setDuration(300);
        ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(transView, "alpha", 0, 1);
        alphaAnim.setDuration(300);
        ObjectAnimator leftAnim = ObjectAnimator.ofInt(transView, "left", transView.getRight(), 0);
        leftAnim.setDuration(300);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(alphaAnim).with(leftAnim).after(translationAnim);
        animatorSet.start();
        // Kept in a field so resetAnimation can remove it before it fires.
        hideRunnable = () -> hideTransition();
        postDelayed(hideRunnable, 4 * 1000);
    }

    /**
     * Cleared first because the callback is running now and no longer needs removing. The steps
     * run in reverse of showTransition: the hint fades and narrows, then the view slides back out
     * by slideOffset.
     */
    public void hideTransition() {
        hideRunnable = null;
        ObjectAnimator translationAnim = ObjectAnimator.ofFloat(this, "translationX", 0, slideOffset);
        translationAnim.setDuration(300);
        ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(transView, "alpha", 1, 0);
        alphaAnim.setDuration(300);
        ObjectAnimator leftAnim = ObjectAnimator.ofInt(transView, "left", 0, transView.getRight());
        leftAnim.setDuration(300);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(alphaAnim).with(leftAnim).before(translationAnim);
        animatorSet.start();
    }
}
