/*
 * Base dialog fragment that gives every subclass the shared BaseDialog style, releases a
 * subclass's ButterKnife binding when the view is torn down, and offers a show call that does
 * nothing once the fragment manager has saved its state.
 */
package cn.zenrevik.common.dialog;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;

import butterknife.Unbinder;

import cn.zenrevik.common.R;

public abstract class BaseDialogFragment extends DialogFragment {

    /**
     * Subclasses assign this when they bind views. It may stay null, so onDestroyView checks it
     * before unbinding.
     */
    protected Unbinder unbinder;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(0, R.style.BaseDialog);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (unbinder != null) {
            unbinder.unbind();
        }
    }

    public void showSafely(FragmentManager fm) {
        try {
            // Showing after the manager's state is saved would raise an exception, so the dialog
            // is skipped instead. The class name is used as the tag, and any exception thrown
            // while showing is caught and dropped.
            if (!fm.isStateSaved()) {
                this.show(fm, this.getClass().getName());
            }
        } catch (Exception e) {
        }
    }

}
