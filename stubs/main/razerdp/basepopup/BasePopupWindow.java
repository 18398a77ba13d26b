/* Stand-in for BasePopup (razerdp.basepopup), not served by any registry: only the members this
 * app calls, written from its callers. */
package razerdp.basepopup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

/**
 * A popup over android.widget.PopupWindow whose content view the subclass gives in
 * onCreateContentView (which runs in this constructor, so the subclass can look up its views
 * with findViewById right after). Touching outside dismisses it.
 */
public abstract class BasePopupWindow {

    private final Context mContext;
    private final View mContentView;
    private final PopupWindow mPopupWindow;

    public BasePopupWindow(Context context) {
        mContext = context;
        mContentView = onCreateContentView();
        mPopupWindow = new PopupWindow(mContentView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // The popup's own background is transparent and nothing dims the screen behind it;
        // BasePopup by default lays a translucent dark background over the rest of the screen
        // while the popup shows.
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mPopupWindow.setOutsideTouchable(true);
    }

    /** The popup's content. */
    public abstract View onCreateContentView();

    /** Inflates a layout as the content view. */
    public View createPopupById(int layoutId) {
        return LayoutInflater.from(mContext).inflate(layoutId, new FrameLayout(mContext), false);
    }

    public View findViewById(int id) {
        return mContentView != null ? mContentView.findViewById(id) : null;
    }

    /** Shows the popup below the anchor view. */
    public void showPopupWindow(View anchorView) {
        mPopupWindow.showAsDropDown(anchorView);
    }

    /** Shows the popup in the middle of the screen of the context's window. */
    public void showPopupWindow() {
        View root = mContentView.getRootView();
        if (mContext instanceof android.app.Activity) {
            root = ((android.app.Activity) mContext).getWindow().getDecorView();
        }
        mPopupWindow.showAtLocation(root, Gravity.CENTER, 0, 0);
    }

    public void dismiss() {
        if (mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }
    }
}
