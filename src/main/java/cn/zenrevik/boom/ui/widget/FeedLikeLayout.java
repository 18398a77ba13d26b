/*
 * Overlay that sorts taps into single clicks and rapid multi-taps, and floats a sticker image for
 * each repeat tap. The click counters live in static fields, so every instance shares them. A lone
 * tap is reported only after a 200 ms wait. The second and later quick taps call onMultipleClick
 * and showLikeAnimation at once. Each sticker pops in with a short scale, flies up a random curve
 * while fading, and is then removed; the digit row in countContainer is cleared when the last
 * sticker is gone.
 */
package cn.zenrevik.boom.ui.widget;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.drawable.Drawable;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.zenrevik.boom.R;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;

public class FeedLikeLayout extends FrameLayout {
    /**
     * Static, so every instance reads and writes the same down point, and ACTION_UP compares
     * against the latest down on any of them.
     */
    private static float downX;
    private static float downY;
    private Drawable[] likeDrawables;
    private int[] zanIcons = {
            R.drawable.icon_zan01,
            R.drawable.icon_zan02,
            R.drawable.icon_zan03,
            R.drawable.icon_zan04,
            R.drawable.icon_zan05,
            R.drawable.icon_zan06,
            R.drawable.icon_zan07,
            R.drawable.icon_zan08};

    private Drawable[] numberDrawables;
    private Drawable[] goodDrawables;
    private int[] numberIcons = {
            R.drawable.icon_audiostream_number0,
            R.drawable.icon_audiostream_number01,
            R.drawable.icon_audiostream_number02,
            R.drawable.icon_audiostream_number03,
            R.drawable.icon_audiostream_number04,
            R.drawable.icon_audiostream_number05,
            R.drawable.icon_audiostream_number06,
            R.drawable.icon_audiostream_number07,
            R.drawable.icon_audiostream_number08,
            R.drawable.icon_audiostream_number09};

    private int[] goodIcons = {
            R.drawable.icon_audiostream_good01,
            R.drawable.icon_audiostream_good02,
            R.drawable.icon_audiostream_good03,
            R.drawable.icon_audiostream_good04};
    /**
     * Drawables not yet shown in the current random cycle. pickDrawable removes each one it
     * returns, and refillPool restores all eight once the pool is empty.
     */
    private List<Drawable> drawablePool = new ArrayList<>();
    private Context context;
    /**
     * Taps in the current burst, shared across instances. It resets to 0 when more than 200 ms
     * pass after a multi-tap, or after a single tap is delivered.
     */
    private static int clickCount;
    private static boolean waitingSingleTap;
    private static long lastClickTime;

    public FeedLikeLayout(@NonNull Context context) {
        super(context);
        initDrawables(context);
    }

    public FeedLikeLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initDrawables(context);
    }

    public FeedLikeLayout(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initDrawables(context);
    }

    /**
     * onSingleClick fires after a lone tap's 200 ms window; onMultipleClick fires for the second
     * and each later tap of a burst, with the release point and the running count.
     */
    public interface OnMultipleClickListener {
        void onSingleClick();
        void onMultipleClick(float x, float y, int clickCount);
    }

    private OnMultipleClickListener listener;
    public void setOnMultipleClickListener(OnMultipleClickListener listener) {
        this.listener = listener;
    }

    /**
     * Loads every sticker, digit and badge drawable once and fills the pool. It then adds the
     * digit row before any sticker view, so onAnimationEnd treats a child count of 1 as the row
     * alone.
     */
    private void initDrawables(Context context) {
        this.context = context;
        likeDrawables = new Drawable[zanIcons.length];
        for (int i = 0; i < zanIcons.length; i++) {
            likeDrawables[i] = getResources().getDrawable(zanIcons[i]);
        }
        numberDrawables = new Drawable[numberIcons.length];
        for (int i = 0; i < numberIcons.length; i++) {
            numberDrawables[i] = getResources().getDrawable(numberIcons[i]);
        }
        goodDrawables = new Drawable[goodIcons.length];
        for (int i = 0; i < goodIcons.length; i++) {
            goodDrawables[i] = getResources().getDrawable(goodIcons[i]);
        }
        refillPool();
        countContainer = new LinearLayout(context);
        countContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(countContainer, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * Only ACTION_UP is classified. A release within 32 px of the down point on both axes counts
     * as a tap. Returning true for every event keeps the rest of the gesture coming to this view.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                waitingSingleTap = false;
                downX = event.getX();
                downY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                float upX = event.getX();
                float upY = event.getY();
                if (Math.abs(upX - downX) < 32 && Math.abs(upY - downY) < 32) {
                    // A gap of more than 200 ms since the last multi-tap starts a new burst.
                    // Example: taps 150 ms and then 180 ms apart give counts 2 and 3; a tap 300 ms
                    // later resets the count and counts as 1.
                    if (lastClickTime > 0) {
                        long now = System.currentTimeMillis();
                        long interval = now - lastClickTime;
                        if (interval > 200) {
                            clickCount = 0;
                            lastClickTime = 0;
                        }
                    }
                    clickCount++;
                    // From the second tap on, each tap fires at once and restarts the 200 ms
                    // window by stamping lastClickTime.
                    if (clickCount >= 2) {	// 多次点击
                        lastClickTime = System.currentTimeMillis();
                        if (listener != null) {
                            listener.onMultipleClick(upX, upY, clickCount);
                        }
                        showLikeAnimation(upX, upY, clickCount, true);
                    } else if (clickCount == 1) {	// 单击
                        // A first tap that comes under 200 ms after a multi-tap is swallowed and
                        // resets the burst instead of becoming a single click.
                        if (lastClickTime > 0) {
                            long now = System.currentTimeMillis();
                            long interval = now - lastClickTime;
                            if (interval < 200) {
                                clickCount = 0;
                                lastClickTime = 0;
                                return true;
                            }
                            lastClickTime = 0;
                        }
                        waitingSingleTap = true;
                        // Defers the single click by 200 ms on the main thread. A second tap
                        // raises clickCount to 2, and any new ACTION_DOWN clears waitingSingleTap;
                        // either one makes this callback do nothing.
                        Observable.just(0)
                                .delay(200, TimeUnit.MILLISECONDS)
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(integer -> {
                                    if (waitingSingleTap && clickCount == 1) {
                                        if (listener != null) {
                                            listener.onSingleClick();
                                        }
                                        clickCount = 0;
                                        waitingSingleTap = false;
                                    }
                                });
                    }
                    return true;
                }
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Restores all eight stickers in likeDrawables order, so a fresh pool starts with
     * likeDrawables[0].
     */
    private void refillPool() {
        drawablePool.clear();
        for (int i = 0; i < zanIcons.length; i++) {
            drawablePool.add(likeDrawables[i]);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    private LinearLayout countContainer;

    /**
     * Draws the count as one image per decimal digit followed by a rating badge, then positions
     * the row above the tap point.
     */
    public void showCount(float x, float y, int count) {
        if (countContainer == null)
            return;
        countContainer.removeAllViews();
        String str = Integer.toString(count);
        for (int i = 0; i < str.length(); i++) {
            String s = str.substring(i, i + 1);
            int num = Integer.parseInt(s);
            ImageView imageView = createDigitView(numberDrawables[num]);
            countContainer.addView(imageView);
        }

        Drawable drawable = null;
        // Badge tier: 0–9 uses goodDrawables[0], 10–19 uses [1], 20–998 uses [2], and anything
        // else, including 999 and up, uses [3].
        if (count >= 0 && count < 10) {
            drawable = goodDrawables[0];
        } else if (count >= 10 && count < 20) {
            drawable = goodDrawables[1];
        } else if (count >= 20 && count < 999) {
            drawable = goodDrawables[2];
        } else {
            drawable = goodDrawables[3];
        }

        ImageView imageView = createDigitView(drawable);
        countContainer.addView(imageView);

        FrameLayout.LayoutParams ql = (LayoutParams) countContainer.getLayoutParams();
        // Centres the row on x and lifts it two row-heights above y. The measured size comes from
        // the last layout pass, before the views just added are measured. When it is still 0, the
        // width of one digit plus one badge, and the last badge's height, are used instead.
        if (countContainer.getMeasuredWidth() == 0) {
            // 这里直接居中显示
            ql.leftMargin = (int)(x - (+ goodDrawables[0].getIntrinsicWidth() +
                    numberDrawables[0].getIntrinsicWidth()) / 2);
            ql.topMargin = (int) (y - goodDrawables[3].getIntrinsicHeight() * 2);
        } else {
            ql.leftMargin = (int) (x - countContainer.getMeasuredWidth() / 2);
            ql.topMargin = (int) (y - countContainer.getMeasuredHeight() * 2);
        }
        countContainer.setLayoutParams(ql);
    }

    private ImageView createDigitView(Drawable drawable) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setImageDrawable(drawable);
        return imageView;
    }

    /**
     * Adds one sticker above the tap point and, when stat is true, refreshes the digit row. It
     * then chains a 100 ms pop (scale 1.2 to 1) into a 1000 ms flight. A null from pickDrawable
     * ends the call before anything is added.
     */
    public void showLikeAnimation(float x, float y, int count, boolean stat) {
        Drawable drawable = pickDrawable(count);
        if (drawable == null) {
            return;
        }
        final ImageView view = createLikeView(drawable, x, y);
        addView(view);

        if (stat) {
            // 显示数字点赞
            showCount(x, y, count);
        }

        final AnimatorSet scale = scaleAnimator(view);
        final AnimatorSet fly = flyAnimator(view);

        scale.start();
        scale.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }
            @Override
            public void onAnimationRepeat(Animator animation) {

            }
            @Override
            public void onAnimationEnd(Animator animation) {
                fly.start();
            }
            @Override
            public void onAnimationCancel(Animator animation) {
            }
        });

        fly.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }
            @Override
            public void onAnimationRepeat(Animator animation) {
            }
            @Override
            public void onAnimationEnd(Animator animation) {
                // Once the count row is the only child left, its digits are cleared, so the number
                // disappears with the last sticker of the burst.
                removeView(view);
                int viewCount = getChildCount();
                Log.v("FeedLikeLayout", "多少个子view: " + viewCount);
                if (countContainer == null)
                    return;
                if (viewCount == 1) {
                    countContainer.removeAllViews();
                }
            }
            @Override
            public void onAnimationCancel(Animator animation) {
            }
        });
    }

    /**
     * count -1 always gets likeDrawables[0]. With eight icons, counts 2, 10, 18 and so on refill
     * the pool and take its first entry. Any other count removes a random entry, so picks do not
     * repeat until the emptied pool is refilled.
     */
    private Drawable pickDrawable(int count) {
        if (count == -1) {
            return likeDrawables[0];
        }
        if (drawablePool.size() <= 0 || count % zanIcons.length == 2) {
            refillPool();
        }
        Drawable drawable = null;
        if (count % zanIcons.length == 2) {
            drawable = drawablePool.get(0);
            drawablePool.remove(0);
        } else {
            int size = drawablePool.size();
            int i = random.nextInt(size);
            drawable = drawablePool.get(i);
            drawablePool.remove(i);
        }
        return drawable;
    }

    /**
     * Square view sized to the drawable's intrinsic width and centred on x. Its bottom edge sits
     * one badge-height above y, and it gets a random tilt of -10 to 9 degrees.
     */
    private ImageView createLikeView(Drawable drawable, float x, float y) {
        Drawable startDrawable = drawable;
        int width = startDrawable.getIntrinsicWidth();
        FrameLayout.LayoutParams fl = new LayoutParams(width, width);
        fl.leftMargin = (int)(x - width / 2);
        fl.topMargin = (int)(y - width - goodDrawables[0].getIntrinsicHeight() * 1);
        ImageView view = new ImageView(context);
        view.setScaleType(ImageView.ScaleType.CENTER_CROP);
        view.setPivotX(view.getWidth() / 2);
        view.setPivotY(view.getHeight() / 2);
        view.setRotation(getRandomRotate());
        view.setImageDrawable(startDrawable);
        view.setLayoutParams(fl);
        return view;
    }

    private AnimatorSet scaleAnimator(ImageView view) {
        ObjectAnimator oa1 = ObjectAnimator.ofFloat(view, "scaleX", 1.2f, 1f);
        ObjectAnimator oa2 = ObjectAnimator.ofFloat(view, "scaleY", 1.2f, 1f);
        AnimatorSet as = new AnimatorSet();
        as.playTogether(oa1, oa2);
        as.setDuration(100);
        return as;
    }

    /**
     * Starts from the view's current margins. Over 1000 ms the view fades from alpha 1 to 0.1 and
     * grows to 1.5 times its size.
     */
    private AnimatorSet flyAnimator(ImageView target) {
        FrameLayout.LayoutParams ql = (LayoutParams) target.getLayoutParams();
        float originX = ql.leftMargin;
        float originY = ql.topMargin;
        ObjectAnimator oa1 = ObjectAnimator.ofFloat(target, "alpha", 1f, 0.1f);
        ObjectAnimator oa2 = ObjectAnimator.ofFloat(target, "scaleX", 1f, 1.5f);
        ObjectAnimator oa3 = ObjectAnimator.ofFloat(target, "scaleY", 1f, 1.5f);
        int pathWidth = 800;
        int pathHeight = 400;
        int pathLength = 740;
        int x = randomInt(-pathWidth / 2, pathWidth / 2);
        int y = randomInt(-pathHeight / 2, pathHeight / 2);
        Path path = new Path();
        path.moveTo(originX, originY);
        // Quadratic curve rising 740 px. The control point shifts sideways by -x and the end point
        // by y. Example: x = 100 and y = -50 from (300, 900) bend through (200, 530) and end at
        // (250, 160).
        path.quadTo(originX - x, originY - pathLength / 2, originX + y, originY - pathLength);
        final PathMeasure pathMeasure = new PathMeasure(path, false);
        // Animates distance along the curve, and the linear interpolator keeps the speed constant.
        // Each frame looks up the point at that distance and writes it into the margins, which
        // lays the view out again.
        ValueAnimator animator = ValueAnimator.ofFloat(0f, pathMeasure.getLength());
        long duration = 1000;
        animator.setDuration(duration);
        final float[] currentPosition = new float[2];
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (Float) animation.getAnimatedValue();
                pathMeasure.getPosTan(value, currentPosition, null);
                FrameLayout.LayoutParams params = (LayoutParams) target.getLayoutParams();
                params.leftMargin = (int) currentPosition[0];
                params.topMargin = (int) currentPosition[1];
                target.setLayoutParams(params);
            }
        });
        AnimatorSet as = new AnimatorSet();
        as.playTogether(oa1, oa2, oa3, animator);
        as.setDuration(duration);
        return as;
    }

    private float getRandomRotate() {
        return new Random().nextInt(20) - 10;
    }

    private Random random = new Random();
    /**
     * Inclusive at both ends, with max - min + 1 possible values: randomInt(-400, 400) returns one
     * of 801 integers.
     */
    private int randomInt(int min, int max) {
        return min + (int) (Math.random() * ((max - min) + 1));
    }
}
