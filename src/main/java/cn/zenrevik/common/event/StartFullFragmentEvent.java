/*
 * Event carrying a fragment to start and a flag telling the receiver not to hide the current view.
 */
package cn.zenrevik.common.event;

import me.yokeyword.fragmentation.ISupportFragment;

public class StartFullFragmentEvent {

    private ISupportFragment mFragment = null;
    private boolean mDontHideSelf = false;

    /**
     * dontHideSelf stays false, the same as passing false to the two-argument constructor.
     */
    public StartFullFragmentEvent(ISupportFragment fragment) {
        mFragment = fragment;
        mDontHideSelf = false;
    }

    public StartFullFragmentEvent(ISupportFragment fragment, boolean dontHideSelf) {
        mFragment = fragment;
        mDontHideSelf = dontHideSelf;
    }

    public boolean isDontHideSelf() {
        return mDontHideSelf;
    }

    public ISupportFragment getFragment() {
        return mFragment;
    }

    public void setFragment(ISupportFragment fragment) {
        mFragment = fragment;
    }
}
