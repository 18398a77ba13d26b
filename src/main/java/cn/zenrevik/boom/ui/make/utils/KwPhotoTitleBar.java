/*
 * A picker title bar that inflates its child views into itself, exposes them through getters so
 * callers attach listeners and text, and tracks the folder arrow's state. The constructor runs
 * initViews right after inflation, which disables the continue button and sets the text to opaque
 * white before any caller touches the views.
 */
package cn.zenrevik.boom.ui.make.utils;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.zenrevik.boom.R;

public class KwPhotoTitleBar extends RelativeLayout {
    private TextView cancelView;
    private TextView titleView;
    private ImageView titleArrow;
    private TextView countView;
    private TextView continueView;
    private View countBackground;
    /**
     * Tracks which drawable toggleTitleArrow last chose; starts false to match the drawable set in
     * initViews.
     */
    private boolean arrowUp = false;
    private boolean pendingFlag = false;

    public KwPhotoTitleBar(Context context) {
        this(context, null);
    }

    public KwPhotoTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // attachToRoot true places the layout's views directly under this RelativeLayout, which
        // the findViewById calls in initViews rely on.
        LayoutInflater.from(context).inflate(R.layout.photo_titlebar, this , true);
        initViews();
    }

    private void initViews() {
        countBackground = findViewById(R.id.v_count_bg);
        cancelView = (TextView) findViewById(R.id.tv_cancel);
        titleView = (TextView) findViewById(R.id.tv_folder_title);
        titleArrow =  (ImageView) findViewById(R.id.iv_folder_arrow);
        countView = (TextView) findViewById(R.id.tv_choose_count);
        continueView = (TextView) findViewById(R.id.tv_continue);
        continueView.setEnabled(false);

        Color.parseColor("#999999");
        // Opaque white is applied to cancel, title and continue text; setTitleTextColor can
        // replace it later.
        int disabledColor = 0xFFFFFFFF;
        cancelView.setTextColor(disabledColor);
        titleView.setTextColor(disabledColor);
        continueView.setTextColor(disabledColor);

        // This initial drawable is the same one setTitleArrowDown sets, consistent with arrowUp
        // starting false.
        titleArrow.setBackgroundDrawable(getResources().getDrawable(R.drawable.download_up_2x));
    }

    public void hideCountBackground(){
        countBackground.setVisibility(View.GONE);
    }

    public TextView getCancelView() {
        return cancelView;
    }

    public TextView getTitleView() {
        return titleView;
    }

    public ImageView getTitleArrowView() {
        return titleArrow;
    }

    public TextView getCountView() {
        return countView;
    }

    public TextView getContinueView() {
        return continueView;
    }

    public void setTitleArrowUp() {
        titleArrow.setBackgroundDrawable(getResources().getDrawable(R.drawable.download_down_2x));
    }

    public void setTitleArrowDown() {
        titleArrow.setBackgroundDrawable(getResources().getDrawable(R.drawable.download_up_2x));
    }

    /**
     * 切换标题箭头状态
     */
    public void toggleTitleArrow() {
        // Picks the drawable from the old flag, then flips it. setTitleArrowUp and
        // setTitleArrowDown do not touch arrowUp, so after calling them directly this toggle still
        // works from its own last state.
        if (arrowUp) {
            setTitleArrowDown();
        } else {
            setTitleArrowUp();
        }
        arrowUp = !arrowUp;
    }

    public void setTitleTextColor(int color) {
        cancelView.setTextColor(color);
        titleView.setTextColor(color);
        continueView.setTextColor(color);
    }

}
