/*
 * Layout-based toolbar that inflates custom_toolbar into itself. It exposes a centered title text
 * view and the inner Toolbar. Every constructor inflates the same layout, so the title and toolbar
 * fields are set by the time construction ends.
 */
package cn.zenrevik.common.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.zenrevik.common.R;

/**
 * toolbar
 */

public class CustomToolbar extends RelativeLayout {

    private TextView titleView;
    private Toolbar toolbar;


    public CustomToolbar(Context context) {
        super(context);
        initView(context);
    }

    public CustomToolbar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public CustomToolbar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        // The layout must contain tv_title and inner_toolbar, or the fields stay null and setTitle
        // throws.
        LayoutInflater.from(context).inflate(R.layout.custom_toolbar, this);
        titleView = findViewById(R.id.tv_title);
        toolbar = findViewById(R.id.inner_toolbar);
    }

    public void setTitle(CharSequence title) {
        titleView.setText(title);
        // An empty or null title hides the view, for example setTitle("") gives GONE, so no blank
        // area is left.
        titleView.setVisibility(TextUtils.isEmpty(title) ? GONE : VISIBLE);
    }

    /**
     * Visibility is not touched here, so a title hidden by an earlier empty string stays hidden.
     */
    public void setTitle(int title) {
        titleView.setText(title);
    }

    public CharSequence getTitle() {
        return titleView.getText();
    }

    public Toolbar getToolbar() {
        return toolbar;
    }
}
