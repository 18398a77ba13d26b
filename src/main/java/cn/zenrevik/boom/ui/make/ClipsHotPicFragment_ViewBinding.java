/*
 * Binds ClipsHotPicFragment's view fields and its two button handlers to the inflated layout, and
 * undoes this on unbind. The constructor looks up each required view by id and assigns it to the
 * fragment's field. The OK and change buttons get debouncing click listeners that forward to
 * onOkBtnClick and onChangeBtnClick. unbind then nulls those fields and removes the listeners.
 */
package cn.zenrevik.boom.ui.make;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.zenrevik.boom.R;
import cn.zenrevik.boom.ui.widget.SimpleLyricView;

public class ClipsHotPicFragment_ViewBinding implements Unbinder {
    private ClipsHotPicFragment target;

    /**
     * The button views are kept here so that unbind can remove their listeners after the
     * fragment's own fields are nulled.
     */
    private View okBtnView;
    private View changeBtnView;

    @UiThread
    public ClipsHotPicFragment_ViewBinding(final ClipsHotPicFragment target, View source) {
        this.target = target;

        View view;
        // A view that is missing or of the wrong type fails here, with the quoted field name in
        // the error.
        target.imgPreviewBg = Utils.findRequiredViewAsType(source, R.id.hotpic_preview_bg, "field 'imgPreviewBg'", ImageView.class);
        target.imgPreview = Utils.findRequiredViewAsType(source, R.id.hotpic_preview, "field 'imgPreview'", ImageView.class);
        view = Utils.findRequiredView(source, R.id.hotpic_okbtn, "field 'btnOk' and method 'onOkBtnClick'");
        target.btnOk = view;
        okBtnView = view;
        // The debouncing listener forwards the click to the fragment's handler.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onOkBtnClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.hotpic_change, "field 'btnChange' and method 'onChangeBtnClick'");
        target.btnChange = view;
        changeBtnView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onChangeBtnClick(v);
            }
        });
        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.hotpic_list, "field 'recyclerView'", RecyclerView.class);
        target.lyricView = Utils.findRequiredViewAsType(source, R.id.hotpic_lyric, "field 'lyricView'", SimpleLyricView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        ClipsHotPicFragment target = this.target;
        // A second unbind is an error, because target is cleared on the first call.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.imgPreviewBg = null;
        target.imgPreview = null;
        target.btnOk = null;
        target.btnChange = null;
        target.recyclerView = null;
        target.lyricView = null;

        // Removing the listeners stops the views from still holding callbacks into the fragment.
        okBtnView.setOnClickListener(null);
        okBtnView = null;
        changeBtnView.setOnClickListener(null);
        changeBtnView = null;

    }
}
