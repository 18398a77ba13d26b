/*
 * Connects the picker fragment to its layout: each required view is looked up by id, cast and
 * stored in the fragment's fields, and click and item-click listeners are installed that call the
 * fragment's handler methods. The views that carry listeners are also kept here, so unbind can
 * null the fragment fields, detach every listener and drop those references. The constructor runs
 * on the UI thread when the fragment binds in onCreateView, and unbind may run only once.
 */
package cn.zenrevik.boom.ui.make;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.zenrevik.boom.R;
import cn.zenrevik.boom.ui.make.utils.KwPhotoTitleBar;

public class ClipsPicBrowseFragment_ViewBinding implements Unbinder {
    /**
     * Cleared by unbind; a null target marks the bindings as already cleared.
     */
    private ClipsPicBrowseFragment target;

    /**
     * Kept only so unbind can remove the listeners installed on these views.
     */
    private View photoListView;
    private View folderListView;
    private View folderTitleView;
    private View folderArrowView;
    private View continueView;
    private View cancelView;

    @UiThread
    public ClipsPicBrowseFragment_ViewBinding(final ClipsPicBrowseFragment target, View source) {
        this.target = target;

        View view;
        view = Utils.findRequiredView(source, R.id.gv_photo_list, "field 'mPhotoList' and method 'clickPhotoListItem'");
        target.mPhotoList = Utils.castView(view, R.id.gv_photo_list, "field 'mPhotoList'", GridView.class);
        photoListView = view;
        ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                target.clickPhotoListItem(itemView, position);
            }
        });
        target.mPhotoPanel = Utils.findRequiredView(source, R.id.fl_photo_container, "field 'mPhotoPanel'");
        view = Utils.findRequiredView(source, R.id.lv_folder_list, "field 'mFolderList' and method 'clickFolderListItem'");
        target.mFolderList = Utils.castView(view, R.id.lv_folder_list, "field 'mFolderList'", ListView.class);
        folderListView = view;
        ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                target.clickFolderListItem(position);
            }
        });
        target.mFolderPanel = Utils.findRequiredView(source, R.id.ll_folder_panel, "field 'mFolderPanel'");
        target.tvTipView = Utils.findRequiredViewAsType(source, R.id.kw_tip_view, "field 'tvTipView'", TextView.class);
        target.mTitleBar = Utils.findRequiredViewAsType(source, R.id.titlebar, "field 'mTitleBar'", KwPhotoTitleBar.class);
        view = Utils.findRequiredView(source, R.id.tv_folder_title, "field 'mFolderTitle' and method 'clickFolderArrow'");
        target.mFolderTitle = Utils.castView(view, R.id.tv_folder_title, "field 'mFolderTitle'", TextView.class);
        folderTitleView = view;
        // The debouncing listener filters rapid repeated clicks before calling the fragment.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.clickFolderArrow();
            }
        });
        // The arrow calls the same handler as the title, so tapping either one swaps the panels.
        view = Utils.findRequiredView(source, R.id.iv_folder_arrow, "field 'mFolderArrow' and method 'clickFolderArrow'");
        target.mFolderArrow = Utils.castView(view, R.id.iv_folder_arrow, "field 'mFolderArrow'", ImageView.class);
        folderArrowView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.clickFolderArrow();
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_continue, "field 'mContinue' and method 'clickContinue'");
        target.mContinue = Utils.castView(view, R.id.tv_continue, "field 'mContinue'", TextView.class);
        continueView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.clickContinue();
            }
        });
        // The cancel view gets only a listener and is not stored in any fragment field.
        view = Utils.findRequiredView(source, R.id.img_cancel, "method 'onBackBtnClick'");
        cancelView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onBackBtnClick(clicked);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        ClipsPicBrowseFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mPhotoList = null;
        target.mPhotoPanel = null;
        target.mFolderList = null;
        target.mFolderPanel = null;
        target.tvTipView = null;
        target.mTitleBar = null;
        target.mFolderTitle = null;
        target.mFolderArrow = null;
        target.mContinue = null;

        ((AdapterView<?>) photoListView).setOnItemClickListener(null);
        photoListView = null;
        ((AdapterView<?>) folderListView).setOnItemClickListener(null);
        folderListView = null;
        folderTitleView.setOnClickListener(null);
        folderTitleView = null;
        folderArrowView.setOnClickListener(null);
        folderArrowView = null;
        continueView.setOnClickListener(null);
        continueView = null;
        cancelView.setOnClickListener(null);
        cancelView = null;
    }
}
