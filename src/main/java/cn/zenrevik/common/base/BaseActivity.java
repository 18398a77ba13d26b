package cn.zenrevik.common.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import cn.zenrevik.common.event.StartFullFragmentEvent;
import me.yokeyword.fragmentation.ISupportFragment;
import me.yokeyword.fragmentation.SupportActivity;

/**
 * An activity of pages (Fragmentation): pages started from anywhere with a StartFullFragmentEvent
 * (BaseFragment.postStartFullFragment) are started over its current page, or beside it when the
 * event asks not to hide it.
 */
public class BaseActivity extends SupportActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onStartFullFragmentEvent(StartFullFragmentEvent event) {
        ISupportFragment fragment = event.getFragment();
        if (fragment == null || isFinishing()) {
            return;
        }
        if (event.isDontHideSelf()) {
            startDontHideSelf(fragment);
        } else {
            start(fragment);
        }
    }

    /** Starts the page in the activity's container unless it is already added there. */
    public void addFragment(ISupportFragment fragment) {
        if (fragment instanceof Fragment && ((Fragment) fragment).isAdded()) {
            return;
        }
        start(fragment);
    }
}
