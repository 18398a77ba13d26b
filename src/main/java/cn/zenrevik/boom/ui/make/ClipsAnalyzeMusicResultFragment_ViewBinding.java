/*
 * Connects ClipsAnalyzeMusicResultFragment's bound fields to views from its layout and wires the
 * batch favorite click. The constructor looks up the checkbox, hint and button, failing if any is
 * missing, and routes debounced button clicks to onBatchFavBtnClick. unbind clears those fields
 * and the click listener; it works once, and a second call throws.
 */
package cn.zenrevik.boom.ui.make;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.zenrevik.boom.R;

public class ClipsAnalyzeMusicResultFragment_ViewBinding implements Unbinder {
    private ClipsAnalyzeMusicResultFragment target;
    private View batchFavBtnView;

    @UiThread
    public ClipsAnalyzeMusicResultFragment_ViewBinding(final ClipsAnalyzeMusicResultFragment target, View source) {
        this.target = target;

        target.chkSelAll = Utils.findRequiredViewAsType(source, R.id.chk_sel_all, "field 'chkSelAll'", CheckBox.class);
        target.tvSelHint = Utils.findRequiredViewAsType(source, R.id.sel_all_hint, "field 'tvSelHint'", TextView.class);
        // The same view is stored on the fragment and kept here, so unbind can remove its
        // listener.
        View view = Utils.findRequiredView(source, R.id.batch_fav_btn, "field 'btnCancel' and method 'onBatchFavBtnClick'");
        target.btnCancel = view;
        batchFavBtnView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onBatchFavBtnClick(v);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        ClipsAnalyzeMusicResultFragment target = this.target;
        // target doubles as the bound flag: null means unbind already ran.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            this.target = null;

            target.chkSelAll = null;
            target.tvSelHint = null;
            target.btnCancel = null;

            this.batchFavBtnView.setOnClickListener(null);
            this.batchFavBtnView = null;
        }
    }
}
