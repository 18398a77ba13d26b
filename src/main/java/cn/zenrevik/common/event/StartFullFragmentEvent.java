package cn.zenrevik.common.event;

import me.yokeyword.fragmentation.d;

public class StartFullFragmentEvent {

    private d mFragment = null;
    private boolean mDontHideSelf = false;

    public StartFullFragmentEvent(d fragment) {
        mFragment = fragment;
        mDontHideSelf = false;
    }

    public StartFullFragmentEvent(d fragment, boolean dontHideSelf) {
        mFragment = fragment;
        mDontHideSelf = dontHideSelf;
    }

    public boolean isDontHideSelf() {
        return mDontHideSelf;
    }

    public d getFragment() {
        return mFragment;
    }

    public void setFragment(d fragment) {
        mFragment = fragment;
    }
}
