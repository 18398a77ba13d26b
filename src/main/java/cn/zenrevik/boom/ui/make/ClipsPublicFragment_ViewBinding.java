/*
 * Wires ClipsPublicFragment's views and handlers in the constructor and undoes them in unbind.
 * Each required view is looked up in source, where the lookup's description names the field and
 * method for the error if the view is missing, and is stored on the fragment. A view that gets a
 * listener is also kept in a private field, so unbind can detach the listener after clearing the
 * fragment's fields. Clicks go through DebouncingOnClickListener, and both check boxes share one
 * change listener. unbind may run only once.
 */
package cn.zenrevik.boom.ui.make;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.zenrevik.boom.R;
import cn.zenrevik.boom.ui.widget.SimpleLyricView;

/**
 * Binds the publish page's views, its click handlers and the two check boxes' change handler;
 * unbind() nulls them and detaches the listeners.
 */
public class ClipsPublicFragment_ViewBinding implements Unbinder {
    /**
     * Null after unbind; it is the guard against a second unbind.
     */
    private ClipsPublicFragment target;

    /**
     * Views that carry a listener, kept so unbind can clear them even where the fragment holds no
     * field for the view (image layout, add topic, both authority views, lyric layout).
     */
    private View videoLayoutView;
    private View imageLayoutView;
    private View topicClearView;
    private View addTopicView;
    private View authorityBoxView;
    private View lyricBoxView;
    private View authorityLayoutView;
    private View authorityTextView;
    private View lyricLayoutView;
    private View publicBtnView;

    @UiThread
    public ClipsPublicFragment_ViewBinding(final ClipsPublicFragment target, View source) {
        this.target = target;

        // Reused for every lookup that needs a listener, so each found view is copied into its own
        // field before the next reassignment.
        View view;
        // findRequiredViewAsType throws if the id is missing or the view has another type, so a
        // layout mismatch shows up at bind time rather than later as a null.
        target.imgVideoBg = Utils.findRequiredViewAsType(source, R.id.as_preview_video_bg, "field 'imgVideoBg'", ImageView.class);
        target.mPreviewBg = Utils.findRequiredViewAsType(source, R.id.as_preview_bg, "field 'mPreviewBg'", ImageView.class);
        target.searchTopicBtn = Utils.findRequiredViewAsType(source, R.id.as_preview_topictext, "field 'searchTopicBtn'", TextView.class);
        view = Utils.findRequiredView(source, R.id.as_preview_topicclearbtn, "field 'mTopicClearBtn' and method 'onTopicClearBtnClick'");
        target.mTopicClearBtn = view;
        topicClearView = view;
        // The debouncing listener ignores rapid repeat clicks, so a double tap does not run the
        // handler twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onTopicClearBtnClick(v);
            }
        });
        // One listener serves both boxes; onCheckBoxChanged gets neither the button nor the new
        // state, so it has to read the boxes itself.
        CompoundButton.OnCheckedChangeListener checkedListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                target.onCheckBoxChanged();
            }
        };
        view = Utils.findRequiredView(source, R.id.cb_authority_status, "field 'mCbAuthorityBox' and method 'onCheckBoxChanged'");
        // castView checks that the view is a CheckBox, which also makes the CompoundButton cast on
        // the next line hold.
        target.mCbAuthorityBox = Utils.castView(view, R.id.cb_authority_status, "field 'mCbAuthorityBox'", CheckBox.class);
        authorityBoxView = view;
        ((CompoundButton) view).setOnCheckedChangeListener(checkedListener);
        view = Utils.findRequiredView(source, R.id.cb_lyric_status, "field 'mCbLyricBox' and method 'onCheckBoxChanged'");
        target.mCbLyricBox = Utils.castView(view, R.id.cb_lyric_status, "field 'mCbLyricBox'", CheckBox.class);
        lyricBoxView = view;
        ((CompoundButton) view).setOnCheckedChangeListener(checkedListener);
        target.lyricView = Utils.findRequiredViewAsType(source, R.id.as_preview_lyric, "field 'lyricView'", SimpleLyricView.class);
        // The publish button is stored on the fragment and also kept in publicBtnView for unbind.
        view = Utils.findRequiredView(source, R.id.as_preview_publicbtn, "field 'mPublicBtn' and method 'onPublicBtnClick'");
        target.mPublicBtn = view;
        publicBtnView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onPublicBtnClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.as_preview_video_layout, "field 'mVideoLayout' and method 'onVideoLayoutClick'");
        target.mVideoLayout = view;
        videoLayoutView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onVideoLayoutClick(v);
            }
        });
        target.mVideoView = Utils.findRequiredViewAsType(source, R.id.as_preview_videoview, "field 'mVideoView'", VideoView.class);
        target.wordRecyclerView = Utils.findRequiredViewAsType(source, R.id.search_main_hotword_list, "field 'wordRecyclerView'", RecyclerView.class);
        target.mDescEdit = Utils.findRequiredViewAsType(source, R.id.as_preview_descedit, "field 'mDescEdit'", EditText.class);
        // The fragment has no field for this view; only its click handler is bound, so
        // imageLayoutView is the sole reference kept.
        view = Utils.findRequiredView(source, R.id.as_preview_image_layout, "method 'onPreviewImageClick'");
        imageLayoutView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onPreviewImageClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.as_preview_addtopic, "method 'onSearchTopicBtnClick'");
        addTopicView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onSearchTopicBtnClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.status_authority_layout, "method 'onAuthorityLayoutClick'");
        authorityLayoutView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onAuthorityLayoutClick(v);
            }
        });
        // Both the authority row and its text call onAuthorityLayoutClick, so a tap on either has
        // the same effect.
        view = Utils.findRequiredView(source, R.id.tv_status_authority, "method 'onAuthorityLayoutClick'");
        authorityTextView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onAuthorityLayoutClick(v);
            }
        });
        // The lyric row's click goes to onLyricLayoutClick; the lyric check box's change goes
        // through the shared checked listener instead.
        view = Utils.findRequiredView(source, R.id.status_lyric_layout, "method 'onLyricLayoutClick'");
        lyricLayoutView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onLyricLayoutClick(v);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        ClipsPublicFragment target = this.target;
        // A second call throws here instead of failing on the already-nulled view fields below.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Cleared before the other steps, so the guard holds even if a later step throws.
        this.target = null;

        // Dropping the fragment's references lets the destroyed views be collected while the
        // fragment object lives on.
        target.imgVideoBg = null;
        target.mPreviewBg = null;
        target.searchTopicBtn = null;
        target.mTopicClearBtn = null;
        target.mCbAuthorityBox = null;
        target.mCbLyricBox = null;
        target.lyricView = null;
        target.mPublicBtn = null;
        target.mVideoLayout = null;
        target.mVideoView = null;
        target.wordRecyclerView = null;
        target.mDescEdit = null;

        // Each listener holds the fragment, and detaching it stops clicks after unbind from
        // reaching the fragment.
        topicClearView.setOnClickListener(null);
        topicClearView = null;
        ((CompoundButton) authorityBoxView).setOnCheckedChangeListener(null);
        authorityBoxView = null;
        ((CompoundButton) lyricBoxView).setOnCheckedChangeListener(null);
        lyricBoxView = null;
        publicBtnView.setOnClickListener(null);
        publicBtnView = null;
        videoLayoutView.setOnClickListener(null);
        videoLayoutView = null;
        imageLayoutView.setOnClickListener(null);
        imageLayoutView = null;
        addTopicView.setOnClickListener(null);
        addTopicView = null;
        authorityLayoutView.setOnClickListener(null);
        authorityLayoutView = null;
        authorityTextView.setOnClickListener(null);
        authorityTextView = null;
        lyricLayoutView.setOnClickListener(null);
        lyricLayoutView = null;
    }
}
