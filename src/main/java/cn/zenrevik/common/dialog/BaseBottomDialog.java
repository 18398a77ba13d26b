/*
 * The sheet is styled in onStart, when the dialog and its bottom-sheet view exist, and the
 * ButterKnife binding is released after the view is destroyed. show checks the FragmentManager
 * first, so a late or repeated call does nothing.
 */
package cn.zenrevik.common.dialog;

import android.app.Dialog;
import android.graphics.Color;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.View;

import butterknife.Unbinder;

/**
 * A dialog that slides up from the bottom of the screen (a support bottom sheet), shown fully
 * expanded over a transparent sheet so the subclass's layout draws its own background. The
 * subclass inflates its layout in onCreateView and binds it in onActivityCreated (keeping the
 * binding in {@link #unbinder}, released in onDestroyView).
 */
public class BaseBottomDialog extends BottomSheetDialogFragment {

    protected Unbinder unbinder;

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog == null) {
            return;
        }
        // This is the support library's own sheet container. Its background is cleared so the
        // layout's background shows, and skipping the collapsed state makes a drag down close the
        // dialog rather than stop at the peek height.
        View sheet = dialog.findViewById(android.support.design.R.id.design_bottom_sheet);
        if (sheet != null) {
            sheet.setBackgroundColor(Color.TRANSPARENT);
            BottomSheetBehavior<View> behavior = BottomSheetBehavior.from(sheet);
            behavior.setSkipCollapsed(true);
            behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (unbinder != null) {
            unbinder.unbind();
            // The binding is nulled so a second onDestroyView does not unbind twice.
            unbinder = null;
        }
    }

    /** Shows the dialog, tagged with its class name; nothing happens once the state is saved. */
    public void show(FragmentManager fm) {
        // Committing after the state is saved would throw, and isAdded stops the same instance
        // from being shown twice.
        if (fm == null || fm.isStateSaved() || isAdded()) {
            return;
        }
        show(fm, getClass().getName());
    }

    public void showDialog(FragmentManager fm) {
        show(fm);
    }
}
