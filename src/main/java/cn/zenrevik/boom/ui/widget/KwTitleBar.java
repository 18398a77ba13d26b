/*
 * Builds a reusable title bar by inflating the kw_titlebar layout into this RelativeLayout and
 * caching its child views in fields. The show* methods make a panel visible, then set and show one
 * control inside it, and return this so calls can be chained. The two-argument constructor reads
 * styled attributes and feeds most of them through those same show* methods, so XML and code
 * follow the same visibility rules. In the right panel, showCheckAllMode and showRightText each
 * hide the other right-side controls before showing their own. Getters hand out the inner views so
 * callers can attach listeners or restyle them.
 */
package cn.zenrevik.boom.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.zenrevik.boom.R;

/**
 * 通用titlebar 控件
 */
public class KwTitleBar extends RelativeLayout {

    /**
     * Returns the main title TextView typed as View; it is null if initViews never ran.
     */
    public View getMainTitleTextView() {
        return mainTitleView;
    }

    /**
     * Container views; a control inside one shows only if its container is visible too, so each
     * show* method makes the container visible first.
     */
    private View backPanel;
    private View extendPanel;
    private View rightPanel;

    private TextView cancelButton;
    private ImageView backButton;
    private ImageView extendButton;

    private LinearLayout titlePanel;
    private TextView mainTitleView;
    private TextView subTitleView;
    private RelativeLayout settingsPanel;
    private CheckBox checkAllBox;
    private TextView completeButton;
    private ImageView settingsButton;

    /**
     * Used for inflation in initViews; only the one- and two-argument constructors set it.
     */
    private Context context;
    private View rootView;
    private FrameLayout rightContainer;
    private View settingsTipsView;
    private View extendTipsView;

    /**
     * Only the one- and two-argument constructors inflate the layout; with this one every view
     * field stays null and every show* or getter call that touches a view throws.
     */
    public KwTitleBar(Context context, AttributeSet attrs, int defStyleAttr) {

        super(context, attrs, defStyleAttr);
    }

    public KwTitleBar(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    public KwTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();

        // Each attribute is read by its position in the generated R.styleable.KwTitleBar array, so
        // each index must match the position of the intended attribute there. -1 is the default
        // returned when an attribute is absent, and marks it as unset below.
        TypedArray ta = this.context.obtainStyledAttributes(attrs, R.styleable.KwTitleBar);
        int bg = ta.getResourceId(0, -1);
        int mainTitleRes = ta.getResourceId(5, -1);
        int textRightRes = ta.getResourceId(4, -1);
        int rightIconRes = ta.getResourceId(7, -1);
        int extendIcoRes = ta.getResourceId(2, -1);
        int icoBackRes = ta.getResourceId(3, -1);
        int subTitleRes = ta.getResourceId(6, -1);
        int checkBg = ta.getResourceId(1, -1);
        boolean showCheckAllMode = ta.getBoolean(8, false);
        ta.recycle();

        if(bg != -1) {
            this.rootView.setBackgroundResource(bg);
        }
        if(mainTitleRes != -1) {
            this.showMainTitle(mainTitleRes);
        }
        if(extendIcoRes != -1) {
            this.showExtendButton(extendIcoRes);
        }
        if(subTitleRes != -1) {
            setSubTitleRes(subTitleRes);
        }
        if(icoBackRes != -1) {
            this.showBackIcon(icoBackRes);
        }
        // This attribute puts text in the left back panel: the back icon is hidden and
        // cancelButton shows the text instead. Because this runs after showBackIcon, it wins when
        // both attributes are set.
        if(textRightRes != -1) {
            this.backPanel.setVisibility(VISIBLE);
            this.backButton.setVisibility(GONE);
            this.cancelButton.setText(textRightRes);
            this.cancelButton.setVisibility(VISIBLE);

        }

        // The icon attribute is shown as a drawable on settingsButton in the right panel.
        if(rightIconRes != -1) {
            this.rightPanel.setVisibility(VISIBLE);
            this.settingsButton.setBackgroundResource(rightIconRes);
            this.settingsButton.setVisibility(VISIBLE);
        }

        // checkBg is applied only in check-all mode; set on its own, it has no effect.
        if(showCheckAllMode) {
            this.showCheckAllMode();

            if(checkBg != -1) {
                this.checkAllBox.setBackgroundResource(checkBg);
            }
        }
    }

    private void initViews() {
        // attachToRoot is true, so the layout becomes a child of this bar and the findViewById
        // calls below search it.
        LayoutInflater.from(this.context).inflate(R.layout.kw_titlebar, this, true);
        // During construction the bar has no parent yet, so getRootView returns the bar itself and
        // the bg attribute paints the bar.
        rootView = getRootView();

        // A clickable view consumes touches, so taps on empty parts of the bar do not reach views
        // underneath it.
        this.setClickable(true);
        this.backPanel = findViewById(R.id.back_panel);
        this.backButton = ((ImageView) findViewById(R.id.btn_back));
        // This id comes from cn.zenrevik.video.R rather than this module's R, so the kw_titlebar
        // layout must use that same id.
        this.cancelButton = ((TextView) findViewById(cn.zenrevik.video.R.id.btn_cancel));
        this.titlePanel = ((LinearLayout) findViewById(R.id.title_panel));
        this.mainTitleView =  ((TextView) findViewById(R.id.main_title));
        this.subTitleView = ((TextView) findViewById(R.id.sub_title));
        this.rightPanel = findViewById(R.id.right_panel);
        this.settingsButton = ((ImageView) findViewById(R.id.btn_settings));
        settingsPanel = ((RelativeLayout) findViewById(R.id.settings_panel));
        settingsTipsView = findViewById(R.id.btn_settings_tips);
        this.completeButton = ((TextView) findViewById(R.id.btn_complete));
        this.checkAllBox = ((CheckBox) findViewById(R.id.check_all));
        this.extendPanel = findViewById(R.id.extend_panel);
        this.extendButton = ((ImageView) findViewById(R.id.btn_extend));
        this.extendTipsView = findViewById(R.id.btn_extend_tips);
        rightContainer = (FrameLayout) findViewById(R.id.title_right_container);

        setGravity(Gravity.CENTER_VERTICAL);
    }

    /**
     * Returns the current text as a String; it is an empty string if no title was ever set.
     */
    public String getMainTitle() {
        return mainTitleView.getText().toString();
    }

    /**
     * Fake bold is drawn by the paint, so it works with any typeface. The null check covers the
     * constructor that skips initViews.
     */
    public void setMainTitleBold() {
        if (mainTitleView != null) {
            mainTitleView.getPaint().setFakeBoldText(true);
        }
    }


    public KwTitleBar showMainTitle(int titleRes) {
        this.mainTitleView.setText(titleRes);
        this.mainTitleView.setVisibility(VISIBLE);
        return this;
    }

    public KwTitleBar showExtendButton(int icoRes) {
        this.extendPanel.setVisibility(VISIBLE);
        this.extendButton.setBackgroundResource(icoRes);
        this.extendButton.setVisibility(VISIBLE);
        return this;
    }

    public KwTitleBar setSubTitleRes(int subTitleRes) {
        this.subTitleView.setText(subTitleRes);
        this.subTitleView.setVisibility(VISIBLE);
        return this;
    }

    /**
     * Only settingsButton is toggled, not rightPanel, so passing true shows nothing unless the
     * right panel is already visible.
     */
    public void setRightIconVisible(boolean visible) {
        if (visible) {
            settingsButton.setVisibility(VISIBLE);
        } else {
            settingsButton.setVisibility(GONE);
        }
    }

    /**
     * Switches the right panel to the check-all box by hiding the settings icon and the text
     * button.
     */
    public KwTitleBar showCheckAllMode() {
        this.rightPanel.setVisibility(VISIBLE);
        this.checkAllBox.setVisibility(VISIBLE);
        this.settingsButton.setVisibility(GONE);
        this.completeButton.setVisibility(GONE);
        return this;
    }

    public ImageView getRightIcoBtn() {
        return settingsButton;
    }

    public ImageView getLeftIcoBtn() {
        return this.backButton;
    }

    /**
     * Switches the right panel to a text button by hiding the settings icon and the check-all box.
     */
    public KwTitleBar showRightText(int rightButtonRes) {
        this.rightPanel.setVisibility(VISIBLE);
        this.settingsButton.setVisibility(GONE);
        this.checkAllBox.setVisibility(GONE);
        this.completeButton.setText(rightButtonRes);
        this.completeButton.setVisibility(VISIBLE);
        return this;
    }

    public View getRightTextBtn() {
        return completeButton;
    }

    /**
     * The icon is set as the button's background, not its image, so it stretches to the button's
     * bounds.
     */
    public KwTitleBar showBackIcon(int icoRes) {
        this.backPanel.setVisibility(VISIBLE);
        this.backButton.setBackgroundResource(icoRes);
        this.backButton.setVisibility(VISIBLE);
        return this;
    }

    public FrameLayout getRightContainer() {
        return rightContainer;
    }

    public View getTitleView() {
        return titlePanel;
    }

    public View getRightPanel() {
        return rightPanel;
    }

    public void setMainTitleColor(int color) {
        if (mainTitleView != null) {
            mainTitleView.setTextColor(color);
        }
    }

    public void setSubTitleColor(int color) {
        if (subTitleView != null) {
            subTitleView.setTextColor(color);
        }
    }

    /**
     * A marquee scrolls only while its TextView has focus, which is why the view is made focusable
     * and requests focus here. A repeat limit of -1 makes it scroll forever.
     */
    public void setTitleEllipsize() {
        if (mainTitleView != null) {
            mainTitleView.setFocusable(true);
            mainTitleView.setFocusableInTouchMode(true);
            mainTitleView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            mainTitleView.setMarqueeRepeatLimit(-1);
            mainTitleView.requestFocus();
        }
    }
}
