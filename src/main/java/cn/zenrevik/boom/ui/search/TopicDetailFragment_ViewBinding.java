/*
 * Connects TopicDetailFragment to its inflated layout. The constructor looks up each view by id,
 * assigns it to the matching fragment field with a type check, and gives the header icon and the
 * layout toggle debounced click listeners that call onHeaderIconClick and onChangeListState.
 * unbind undoes this once by clearing the fragment's view fields and both listeners.
 */
package cn.zenrevik.boom.ui.search;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.zenrevik.boom.R;

public class TopicDetailFragment_ViewBinding implements Unbinder {
    private TopicDetailFragment target;

    /**
     * Kept only so that unbind can detach the click listeners.
     */
    private View headerIconView;
    private View changeListStateView;

    @UiThread
    public TopicDetailFragment_ViewBinding(final TopicDetailFragment target, View source) {
        this.target = target;

        View view;
        // A required lookup throws an error that names the field when the id is absent or the view
        // has the wrong type, instead of leaving the field null.
        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.find_detail_list, "field 'mRecyclerView'", RecyclerView.class);
        view = Utils.findRequiredView(source, R.id.find_detail_icon, "field 'imgTopicIcon' and method 'onHeaderIconClick'");
        target.imgTopicIcon = Utils.castView(view, R.id.find_detail_icon, "field 'imgTopicIcon'", ImageView.class);
        headerIconView = view;
        // DebouncingOnClickListener drops a click that follows another one too quickly.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onHeaderIconClick(v);
            }
        });
        target.tvTopicUserName = Utils.findRequiredViewAsType(source, R.id.find_detail_authorinfo, "field 'tvTopicUserName'", TextView.class);
        target.tvTopicDesc = Utils.findRequiredViewAsType(source, R.id.find_detail_desc, "field 'tvTopicDesc'", TextView.class);
        target.tvNumInfo = Utils.findRequiredViewAsType(source, R.id.find_detail_num, "field 'tvNumInfo'", TextView.class);
        target.mTitleLayout = Utils.findRequiredViewAsType(source, R.id.tab_layout, "field 'mTitleLayout'", TabLayout.class);
        view = Utils.findRequiredView(source, R.id.find_detail_list_state_change, "field 'imgChangeList' and method 'onChangeListState'");
        // This field takes the material ImageView type, while imgTopicIcon takes the platform
        // ImageView.
        target.imgChangeList = Utils.castView(view, R.id.find_detail_list_state_change, "field 'imgChangeList'", com.rey.material.widget.ImageView.class);
        changeListStateView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onChangeListState(v);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        TopicDetailFragment target = this.target;
        // Clearing target marks the binding as spent, so a second call throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling the fields stops the fragment from holding views after its view is gone.
        target.mRecyclerView = null;
        target.imgTopicIcon = null;
        target.tvTopicUserName = null;
        target.tvTopicDesc = null;
        target.tvNumInfo = null;
        target.mTitleLayout = null;
        target.imgChangeList = null;

        headerIconView.setOnClickListener(null);
        headerIconView = null;
        changeListStateView.setOnClickListener(null);
        changeListStateView = null;
    }
}
