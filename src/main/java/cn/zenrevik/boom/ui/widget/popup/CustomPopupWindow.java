package cn.zenrevik.boom.ui.widget.popup;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupWindow;

/**
 * A popup built step by step: content view, focus, outside touch, animation and an optional dark
 * background (the activity window is dimmed while the popup shows and brought back when it is
 * dismissed).
 */
public class CustomPopupWindow extends PopupWindow {

    private final Activity activity;
    private boolean backgroundDark;
    private float bgDarkAlpha = 1f;
    private PopupWindow.OnDismissListener dismissListener;

    private CustomPopupWindow(Context context, View contentView) {
        super(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.activity = context instanceof Activity ? (Activity) context : null;
        // A background drawable is needed for outside touches and back presses to dismiss it.
        setBackgroundDrawable(new ColorDrawable(0));
        super.setOnDismissListener(() -> {
            setWindowAlpha(1f);
            if (dismissListener != null) {
                dismissListener.onDismiss();
            }
        });
    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff) {
        super.showAsDropDown(anchor, xoff, yoff);
        if (backgroundDark) {
            setWindowAlpha(bgDarkAlpha);
        }
    }

    private void setWindowAlpha(float alpha) {
        if (activity == null) {
            return;
        }
        Window window = activity.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.alpha = alpha;
        window.setAttributes(lp);
    }

    public static class Builder {
        private final Context context;
        private View view;
        private boolean focusable;
        private boolean outsideTouchable;
        private int animationStyle = -1;
        private boolean backgroundDark;
        private float bgDarkAlpha = 1f;
        private PopupWindow.OnDismissListener onDismissListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setView(View view) {
            this.view = view;
            return this;
        }

        public Builder setFocusable(boolean focusable) {
            this.focusable = focusable;
            return this;
        }

        public Builder setOutsideTouchable(boolean outsideTouchable) {
            this.outsideTouchable = outsideTouchable;
            return this;
        }

        public Builder setAnimationStyle(int animationStyle) {
            this.animationStyle = animationStyle;
            return this;
        }

        public Builder enableBackgroundDark(boolean dark) {
            this.backgroundDark = dark;
            return this;
        }

        /** The window alpha while the popup shows, 0 (black) to 1 (unchanged). */
        public Builder setBgDarkAlpha(float alpha) {
            this.bgDarkAlpha = alpha;
            return this;
        }

        public Builder setOnDismissListener(PopupWindow.OnDismissListener listener) {
            this.onDismissListener = listener;
            return this;
        }

        public CustomPopupWindow create() {
            CustomPopupWindow popup = new CustomPopupWindow(context, view);
            popup.setFocusable(focusable);
            popup.setOutsideTouchable(outsideTouchable);
            if (animationStyle != -1) {
                popup.setAnimationStyle(animationStyle);
            }
            popup.backgroundDark = backgroundDark;
            popup.bgDarkAlpha = bgDarkAlpha;
            popup.dismissListener = onDismissListener;
            return popup;
        }
    }
}
