/*
 * Builds a loading indicator by inflating R.layout.common_loading into this RelativeLayout,
 * filling two image views with fixed drawables and, when XML attributes exist, sizing both from
 * one of them. The background image spins while the view is attached and visible. Attaching or
 * turning VISIBLE builds and starts a fresh rotation, and detaching, GONE or INVISIBLE cancel it.
 * rotateAnimation is the state shared by the start and stop paths, and setTextMessage can only
 * reveal the message label, never hide it.
 */
package cn.zenrevik.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.zenrevik.video.R;

import com.blankj.utilcode.util.ConvertUtils;

public class CommonLoadingView extends RelativeLayout {
    private ImageView bgView;
    private ImageView centerView;
    private TextView messageView;
    /**
     * Holds the rotation most recently started on bgView; stopRotation sets it back to null once
     * it is cancelled.
     */
    private RotateAnimation rotateAnimation;

    public CommonLoadingView(Context context) {
        super(context);
        initViews(context, null);
    }

    public CommonLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context, attrs);
    }

    public CommonLoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context, attrs);
    }

    private void initViews(Context context, AttributeSet attrs) {
        LayoutInflater.from(context).inflate(R.layout.common_loading, this);
        bgView = findViewById(R.id.iv_bg);
        centerView = findViewById(R.id.iv_center);
        messageView = findViewById(R.id.tv_message);

        bgView.setImageDrawable(context.getResources().getDrawable(R.drawable.common_loading_bg));
        centerView.setImageDrawable(context.getResources().getDrawable(R.drawable.common_loading_center));
        applyAttributes(context, attrs);
    }

    private void applyAttributes(Context context, AttributeSet attrs) {
        // With no attributes, as from the one-argument constructor, the sizes from the layout
        // resource stay as they are and the 45 dp default is not applied.
        if (attrs == null) {
            return;
        }
        TypedArray staleArray = context.obtainStyledAttributes(attrs, R.styleable.LoadingViewStale);
        int size_dp = staleArray.getInt(R.styleable.LoadingViewStale_size_dp, 0);
        staleArray.recycle();
        // A missing or non-positive size_dp falls back to 45 dp, and both images get the same
        // size.
        if (size_dp <= 0) {
            size_dp = 45;
        }

        setViewSizeDp(bgView, size_dp);
        setViewSizeDp(centerView, size_dp);
    }

    private void setViewSizeDp(View view, int size) {
        // Converts dp to pixels using the display density; for example, 45 dp at density 2.0 gives
        // 90 px.
        int sizePx = ConvertUtils.dp2px(size);

        // The cast needs the view's parent to supply RelativeLayout params; any other params type
        // throws ClassCastException.
        RelativeLayout.LayoutParams layoutParams = (LayoutParams) view.getLayoutParams();
        layoutParams.width = sizePx;
        layoutParams.height = sizePx;
        view.setLayoutParams(layoutParams);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopRotation();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        startRotation();
    }

    @Override
    protected void dispatchVisibilityChanged(View changedView, int visibility) {
        super.dispatchVisibilityChanged(changedView, visibility);
        switch (visibility) {
            case View.GONE:
            case View.INVISIBLE:
                stopRotation();
                break;
            case View.VISIBLE:
                startRotation();
                break;
        }
    }

    private void startRotation() {
        // Turns from 0 to 360 degrees around the image's centre, at half its own width and height,
        // so it spins in place.
        rotateAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        configureAnimation(rotateAnimation);
        bgView.setAnimation(rotateAnimation);
        bgView.startAnimation(rotateAnimation);
    }

    private void configureAnimation(Animation animation) {
        // One full turn every 1000 ms at constant speed, repeating until it is cancelled.
        animation.setDuration(1000);
        animation.setInterpolator(new LinearInterpolator());
        animation.setRepeatCount(Animation.INFINITE);
    }

    private void stopRotation() {
        // Only an animation that has started is cancelled and cleared.
        if (rotateAnimation != null && rotateAnimation.hasStarted()) {
            rotateAnimation.cancel();
            rotateAnimation = null;
        }
    }

    public void setTextMessage(String message) {
        if (messageView == null) {
            return;
        }
        // Null or empty text leaves the label unchanged, including its visibility.
        if (!TextUtils.isEmpty(message)) {
            messageView.setVisibility(VISIBLE);
            messageView.setText(message);
        }
    }
}
