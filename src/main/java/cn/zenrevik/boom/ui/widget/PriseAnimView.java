/*
 * A RelativeLayout that turns touches into taps. Every touch event goes to a GestureDetector,
 * which reports confirmed single taps and double taps to the registered PraiseClickListener. On a
 * double tap the view also adds a 300x300 praise icon at the tap point and plays a combined scale,
 * rotate, fade and rise animation on it. When that animation ends, the icon is removed again. The
 * static factory methods build the individual ObjectAnimators with linear timing.
 */
package cn.zenrevik.boom.ui.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.content.Context;
import android.graphics.Canvas;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.zenrevik.boom.R;

import java.util.Random;

public class PriseAnimView extends RelativeLayout {
    /**
     * Every constructor creates this through initGesture, so onTouchEvent can use it without a
     * null check.
     */
    private GestureDetector gestureDetector;
    private PraiseClickListener listener;
    private Context context;

    /**
     * One of these angles is picked at random on each double tap to tilt the icon.
     */
    float[] rotationAngles = {-30.f, -20.f, 0.f, 20.f, 30.f};

    public PriseAnimView(Context context) {
        super(context);
        initGesture(context);
    }

    public PriseAnimView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initGesture(context);
    }

    public PriseAnimView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initGesture(context);
    }

    /**
     * This overload takes a PraiseClickListener, not a View.OnClickListener. onTouchEvent never
     * calls super, so taps reach callers only through this listener.
     */
    public void setOnClickListener(PraiseClickListener listener) {
        this.listener = listener;
    }

    private void initGesture(Context context) {
        this.context = context;
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (listener != null) {
                    listener.onSingleTap();
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(final MotionEvent e) {
                if (listener != null) {
                    listener.onDoubleTap2();
                }
                final ImageView imageView = new ImageView(PriseAnimView.this.context);
                // Example: a tap at (400, 700) gives margins 250 and 400. The 300px square then
                // spans x 250 to 550, centred on the tap, and y 400 to 700, with its bottom edge
                // at the tap.
                RelativeLayout.LayoutParams layoutParams = new LayoutParams(300, 300);
                layoutParams.leftMargin = (int) e.getX() - 150;
                layoutParams.topMargin = (int) e.getY() - 300;
                imageView.setImageDrawable(getResources().getDrawable(R.drawable.message_praise_icon));
                imageView.setLayoutParams(layoutParams);
                PriseAnimView.this.addView(imageView);
                // Every animator runs alongside the others through with(), so their start delays
                // form the timeline. From 0 to 100 ms the icon shrinks from 2x to 0.9x and fades
                // in, and from 150 to 200 ms it grows back to 1x. From 400 ms it rises 600px over
                // 800 ms, fades out over 300 ms and grows to 3x over 700 ms, so it ends at 1200
                // ms. The rotation has zero duration and one value, so it snaps to the chosen
                // angle at once.
                AnimatorSet animatorSet = new AnimatorSet();
                animatorSet.play(PriseAnimView.createScaleAnimator(imageView, "scaleX", 2.f, .9f, 100, 0))
                        .with(PriseAnimView.createScaleAnimator(imageView, "scaleY", 2.f, .9f, 100, 0))
                        .with(PriseAnimView.createRotationAnimator(imageView, 0, 0, rotationAngles[new Random().nextInt(4)]))
                        .with(PriseAnimView.createAlphaAnimator(imageView, 0, 1.f, 100, 0))
                        .with(PriseAnimView.createScaleAnimator(imageView, "scaleX", .9f, 1.f, 50, 150))
                        .with(PriseAnimView.createScaleAnimator(imageView, "scaleY", .9f, 1.f, 50, 150))
                        .with(PriseAnimView.createTranslationAnimator(imageView, 0f, -600.f, 800, 400))
                        .with(PriseAnimView.createAlphaAnimator(imageView, 1.f, 0, 300, 400))
                        .with(PriseAnimView.createScaleAnimator(imageView, "scaleX", 1.f, 3.f, 700, 400))
                        .with(PriseAnimView.createScaleAnimator(imageView, "scaleY", 1.f, 3.f, 700, 400));
                animatorSet.start();

                // The listener is added after start(), but the end callback comes later, so it
                // still fires. removeViewInLayout removes the icon without requesting a new layout
                // pass.
                animatorSet.addListener(new AnimatorListenerAdapter() {

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        PriseAnimView.this.removeViewInLayout(imageView);

                    }
                });
                return true;
            }

            @Override
            public boolean onDoubleTapEvent(MotionEvent e) {
                // Returning false leaves the events inside the second tap unhandled; only
                // onDoubleTap reacts.
                return false;
            }
        });

    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
    }

    /**
     * Returning true for every event keeps the whole gesture, from down to up, coming to this
     * view, which the detector needs in order to recognise taps.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        gestureDetector.onTouchEvent(event);
        return true;
    }

    /**
     * declare is the property to animate, such as "scaleX" or "scaleY". Values change linearly
     * from from to to over duration ms, after startDelay ms.
     */
    public static ObjectAnimator createScaleAnimator(View target, String declare, float from, float to, long duration, long startDelay) {
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(target, declare, from, to);
        objectAnimator.setInterpolator(new LinearInterpolator());
        objectAnimator.setStartDelay(startDelay);
        objectAnimator.setDuration(duration);
        return objectAnimator;
    }

    public static ObjectAnimator createTranslationAnimator(View target, float from, float to, long duration, long startDelay) {
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(target, "translationY", from, to);
        objectAnimator.setInterpolator(new LinearInterpolator());
        objectAnimator.setStartDelay(startDelay);
        objectAnimator.setDuration(duration);
        return objectAnimator;
    }

    public static ObjectAnimator createAlphaAnimator(View target, float from, float to, long duration, long startDelay) {
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(target, "alpha", from, to);
        objectAnimator.setInterpolator(new LinearInterpolator());
        objectAnimator.setStartDelay(startDelay);
        objectAnimator.setDuration(duration);
        return objectAnimator;
    }

    /**
     * With a single value, the animator starts from the property's current value. The anonymous
     * interpolator returns its input, which is linear timing.
     */
    public static ObjectAnimator createRotationAnimator(View target, long duration, long startDelay, float... values) {
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(target, "rotation", values);
        objectAnimator.setDuration(duration);
        objectAnimator.setStartDelay(startDelay);
        objectAnimator.setInterpolator(new TimeInterpolator() {
            @Override
            public float getInterpolation(float input) {
                return input;
            }
        });
        return objectAnimator;
    }

    /**
     * onSingleTap fires on a confirmed single tap. onDoubleTap2 fires on a double tap, before the
     * icon animation starts.
     */
    public interface PraiseClickListener {
        void onSingleTap();

        void onDoubleTap2();
    }
}
