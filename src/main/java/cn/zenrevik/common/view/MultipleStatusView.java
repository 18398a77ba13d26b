/*
 * Each show method records the status in viewStatus, makes this view visible, hides or restores
 * the content children, and shows one status view: either the code-built panel that ensurePanel
 * creates lazily, or the inflated custom empty layout. Content children are told apart from the
 * status views by identity. When a status hides them, their own visibility is saved in
 * hiddenContent, and showContent restores it, so switching between statuses keeps what each child
 * had. One retry listener serves every retryable status and ignores taps while loading or while
 * content is shown.
 */
package cn.zenrevik.common.view;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.DrawableRes;
import android.support.annotation.LayoutRes;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * A FrameLayout that shows either its content (the children given in XML) or one status: loading,
 * empty, error, no network, or a message. The status panel (progress bar, icon, text) is built in
 * code; setEmptyViewResId puts a layout of the caller's in place of the default empty look. Taps on
 * an empty, error, no-network or message panel go to the retry listener. Without content children
 * (the adapters' empty views) the view starts in the empty state, otherwise it shows the content.
 */
public class MultipleStatusView extends FrameLayout {

    /**
     * Values returned by getViewStatus; -1 there means no status has been shown yet.
     */
    public static final int STATUS_CONTENT = 0x00;
    public static final int STATUS_LOADING = 0x01;
    public static final int STATUS_EMPTY = 0x02;
    public static final int STATUS_ERROR = 0x03;
    public static final int STATUS_NO_NETWORK = 0x04;
    public static final int STATUS_MESSAGE = 0x05;

    /**
     * Texts used when a show method gets no text of its own; showEmptyText and showMessage never
     * fall back to them.
     */
    private static final String DEFAULT_LOADING = "加载中...";
    private static final String DEFAULT_EMPTY = "暂无数据";
    private static final String DEFAULT_ERROR = "加载失败，点击重试";
    private static final String DEFAULT_NO_NETWORK = "网络连接不可用，点击重试";

    /**
     * Built once by ensurePanel on the first panel status and null until then, which is why
     * hideStatusViews and showEmpty check for null.
     */
    private LinearLayout statusPanel;
    private ProgressBar progressBar;
    private ImageView iconView;
    private TextView messageView;

    /**
     * Inflated by setEmptyViewResId and kept GONE until an empty status with neither icon nor text
     * shows it.
     */
    private View customEmptyView;
    @LayoutRes
    private int emptyViewResId;

    /** Visibility each content child had before a status hid it, given back by showContent. */
    private final Map<View, Integer> hiddenContent = new WeakHashMap<>();

    /**
     * Selects the gravity statusGravity gives the panel and the custom empty view; set once and
     * never cleared.
     */
    private boolean centerInParent;
    /**
     * Stays -1 until a show method runs; onFinishInflate relies on that to leave an already chosen
     * status alone.
     */
    private int viewStatus = -1;
    private OnClickListener onRetryClickListener;

    public MultipleStatusView(Context context) {
        this(context, null);
    }

    public MultipleStatusView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MultipleStatusView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // A status shown before inflation finished wins over the default choice below.
        if (viewStatus != -1) {
            return;
        }
        // With no children there is nothing to show as content, so the empty status becomes the
        // starting state.
        if (getChildCount() == 0) {
            showEmpty();
        } else {
            showContent();
        }
    }

    public int getViewStatus() {
        return viewStatus;
    }

    public void setOnRetryClickListener(OnClickListener listener) {
        onRetryClickListener = listener;
    }

    /**
     * A layout shown instead of the default empty look; looked up views inside it are reachable
     * through findViewById once it is shown.
     */
    public void setEmptyViewResId(@LayoutRes int layoutResId) {
        // The same layout is already inflated, so there is nothing to redo.
        if (emptyViewResId == layoutResId && customEmptyView != null) {
            return;
        }
        // The old layout is removed first, so at most one custom empty view is ever a child.
        if (customEmptyView != null) {
            removeView(customEmptyView);
            customEmptyView = null;
        }
        emptyViewResId = layoutResId;
        // An id of 0 leaves no custom view, so empty states fall back to the default panel.
        if (layoutResId != 0) {
            // Inflated against this view with attachToRoot false, then added with fresh params so
            // it spans the width and follows the current gravity.
            customEmptyView = LayoutInflater.from(getContext()).inflate(layoutResId, this, false);
            customEmptyView.setVisibility(View.GONE);
            addView(customEmptyView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
                    statusGravity()));
        }
        // Re-shows the empty state so the new layout, or the default panel, replaces what was
        // shown; any text given to an earlier showEmpty is not kept.
        if (viewStatus == STATUS_EMPTY) {
            showEmpty();
        }
    }

    /**
     * Centres the status panel in this view; by default it sits at the top, under the top padding.
     */
    public void setCenterInParent() {
        centerInParent = true;
        // Views not built yet pick up the gravity through statusGravity when they are created.
        applyGravity(statusPanel);
        applyGravity(customEmptyView);
    }

    /**
     * Sets the top padding, in dp when dp is true, else in pixels.
     */
    public void setPaddingTop(int paddingTop, boolean dp) {
        // Example: 10 dp on a screen of density 2 becomes 20 px; the result is rounded to the
        // nearest pixel.
        int px = dp ? Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, paddingTop,
                getResources().getDisplayMetrics())) : paddingTop;
        // Only the top padding changes; because it is this FrameLayout's padding, it shifts the
        // top-aligned status views and the content alike.
        setPadding(getPaddingLeft(), px, getPaddingRight(), getPaddingBottom());
    }

    public void showContent() {
        viewStatus = STATUS_CONTENT;
        // The whole view is made visible too, in case a caller had hidden it.
        setVisibility(View.VISIBLE);
        hideStatusViews();
        setContentVisible(true);
    }

    /**
     * Hides whatever status is shown, leaving the content (if any) visible.
     */
    public void hide() {
        showContent();
    }

    public void showLoading() {
        showPanel(STATUS_LOADING, 0, DEFAULT_LOADING, true, false);
    }

    public void showEmpty() {
        showEmpty(0, null);
    }

    public void showEmpty(CharSequence message) {
        showEmpty(0, message);
    }

    /**
     * With neither icon nor text the layout of setEmptyViewResId is shown if there is one.
     */
    public void showEmpty(@DrawableRes int iconRes, CharSequence message) {
        // Only a call with no icon and no text uses the custom layout; any icon or text goes to
        // the panel, which hides the custom view.
        if (customEmptyView != null && iconRes == 0 && TextUtils.isEmpty(message)) {
            viewStatus = STATUS_EMPTY;
            setVisibility(View.VISIBLE);
            setContentVisible(false);
            // The panel may not exist yet, because the custom view can be shown before any panel
            // status has been.
            if (statusPanel != null) {
                statusPanel.setVisibility(View.GONE);
            }
            customEmptyView.setVisibility(View.VISIBLE);
            // A tap anywhere on the custom layout counts as a retry.
            customEmptyView.setOnClickListener(retryClick);
            return;
        }
        // Example: showEmpty(0, "") shows "暂无数据", while showEmptyText("") shows a blank line.
        showPanel(STATUS_EMPTY, iconRes, TextUtils.isEmpty(message) ? DEFAULT_EMPTY : message, false, true);
    }

    /**
     * Empty state with this text as given (an empty text shows a blank panel) and no icon.
     */
    public void showEmptyText(CharSequence message) {
        showPanel(STATUS_EMPTY, 0, message, false, true);
    }

    public void showError() {
        showError(null);
    }

    public void showError(CharSequence message) {
        showPanel(STATUS_ERROR, 0, TextUtils.isEmpty(message) ? DEFAULT_ERROR : message, false, true);
    }

    public void showErrorMessage(CharSequence message) {
        showError(message);
    }

    public void showNoNetwork() {
        showPanel(STATUS_NO_NETWORK, 0, DEFAULT_NO_NETWORK, false, true);
    }

    public void showMessage(CharSequence message) {
        showMessage(0, message);
    }

    public void showMessage(@DrawableRes int iconRes, CharSequence message) {
        // A null message hides the text view and leaves only the icon, if one is given.
        showPanel(STATUS_MESSAGE, iconRes, message, false, true);
    }

    private final OnClickListener retryClick = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // The status is read at tap time, so a tap that lands after a switch to loading or
            // content is ignored.
            if (onRetryClickListener != null && viewStatus != STATUS_LOADING && viewStatus != STATUS_CONTENT) {
                onRetryClickListener.onClick(v);
            }
        }
    };

    private void showPanel(int status, int iconRes, CharSequence message, boolean loading, boolean retryable) {
        viewStatus = status;
        setVisibility(View.VISIBLE);
        // The content's visibility is saved only on the first status after content, not on a
        // switch between statuses.
        setContentVisible(false);
        if (customEmptyView != null) {
            customEmptyView.setVisibility(View.GONE);
        }
        ensurePanel();
        progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
        if (iconRes != 0) {
            iconView.setImageResource(iconRes);
            iconView.setVisibility(View.VISIBLE);
        } else {
            // The drawable is cleared so an earlier status's icon does not stay attached to the
            // hidden view.
            iconView.setImageDrawable(null);
            iconView.setVisibility(View.GONE);
        }
        messageView.setText(message);
        // A null message hides the text line; an empty text keeps a blank but visible line, which
        // showEmptyText relies on.
        messageView.setVisibility(message == null ? View.GONE : View.VISIBLE);
        // Clickable spans (e.g. "点击重试" links in the hint) need the link movement method; plain
        // text leaves taps to the panel.
        boolean hasLinks = message instanceof Spanned
                && ((Spanned) message).getSpans(0, message.length(), ClickableSpan.class).length > 0;
        messageView.setMovementMethod(hasLinks ? LinkMovementMethod.getInstance() : null);
        // Loading passes retryable as false, so the panel neither reacts to taps nor claims them
        // while loading.
        statusPanel.setOnClickListener(retryable ? retryClick : null);
        // setOnClickListener(null) does not clear clickability, so it is set explicitly to match.
        statusPanel.setClickable(retryable);
        statusPanel.setVisibility(View.VISIBLE);
    }

    private void ensurePanel() {
        // Built once; every panel status reuses these views.
        if (statusPanel != null) {
            return;
        }
        Context context = getContext();
        statusPanel = new LinearLayout(context);
        statusPanel.setOrientation(LinearLayout.VERTICAL);
        statusPanel.setGravity(Gravity.CENTER_HORIZONTAL);
        int pad = dp(16);
        statusPanel.setPadding(pad, pad, pad, pad);

        progressBar = new ProgressBar(context);
        progressBar.setIndeterminate(true);
        LinearLayout.LayoutParams progressParams = new LinearLayout.LayoutParams(dp(32), dp(32));
        progressParams.bottomMargin = dp(10);
        statusPanel.addView(progressBar, progressParams);

        iconView = new ImageView(context);
        iconView.setAdjustViewBounds(true);
        LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        iconParams.bottomMargin = dp(12);
        statusPanel.addView(iconView, iconParams);

        messageView = new TextView(context);
        messageView.setGravity(Gravity.CENTER);
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        messageView.setTextColor(Color.parseColor("#999999"));
        messageView.setLineSpacing(dp(4), 1f);
        // A transparent highlight keeps a tapped link from being tinted.
        messageView.setHighlightColor(Color.TRANSPARENT);
        statusPanel.addView(messageView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        // Added after the content children, so it draws above them; it matches this view's width
        // and uses the current gravity.
        addView(statusPanel, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
                statusGravity()));
    }

    private void hideStatusViews() {
        if (statusPanel != null) {
            statusPanel.setVisibility(View.GONE);
        }
        if (customEmptyView != null) {
            customEmptyView.setVisibility(View.GONE);
        }
    }

    private void setContentVisible(boolean visible) {
        // Status views are skipped by identity, so only content children are saved and restored.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child == statusPanel || child == customEmptyView) {
                continue;
            }
            if (visible) {
                // Restoring removes the saved entry; a child that was never hidden has no entry
                // and keeps its visibility.
                Integer saved = hiddenContent.remove(child);
                if (saved != null) {
                    child.setVisibility(saved);
                }
            } else if (!hiddenContent.containsKey(child)) {
                // A child that is already saved keeps its first value, so going from loading to
                // error does not record GONE. Example: an INVISIBLE child is saved as INVISIBLE by
                // showLoading, skipped by showError, and set back to INVISIBLE by showContent.
                hiddenContent.put(child, child.getVisibility());
                child.setVisibility(View.GONE);
            }
        }
    }

    private int statusGravity() {
        return centerInParent ? Gravity.CENTER : (Gravity.TOP | Gravity.CENTER_HORIZONTAL);
    }

    private void applyGravity(View view) {
        // Only views already added with this FrameLayout's LayoutParams are updated; null is
        // skipped.
        if (view != null && view.getLayoutParams() instanceof LayoutParams) {
            ((LayoutParams) view.getLayoutParams()).gravity = statusGravity();
            view.requestLayout();
        }
    }

    /**
     * Scaled by density and rounded: dp(10) at density 1.5 gives 15.
     */
    private int dp(float value) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics()));
    }
}
