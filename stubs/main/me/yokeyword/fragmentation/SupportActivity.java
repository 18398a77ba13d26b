/* Stand-in for Fragmentation (me.yokeyword.fragmentation), not served by any registry: only the
 * members this app calls, written from its callers. */
package me.yokeyword.fragmentation;

import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;

import me.yokeyword.fragmentation.anim.FragmentAnimator;

/**
 * An activity whose pages are {@link SupportFragment}s in one container of its support
 * FragmentManager: loadRootFragment puts the first page there, start adds a page over the current
 * one (hidden, on the back stack), pop goes back. Back presses go to the shown page first.
 */
public class SupportActivity extends AppCompatActivity {

    private static final String KEY_CONTAINER_ID = "fragmentation_container_id";

    private int mContainerId;
    private FragmentAnimator mFragmentAnimator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            mContainerId = savedInstanceState.getInt(KEY_CONTAINER_ID, 0);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(KEY_CONTAINER_ID, mContainerId);
    }

    /** Puts the first page into the container; later pages started anywhere go there too. */
    public void loadRootFragment(int containerId, ISupportFragment toFragment) {
        mContainerId = containerId;
        FragmentStack.loadRoot(getSupportFragmentManager(), containerId, (Fragment) toFragment);
    }

    public void start(ISupportFragment toFragment) {
        start(toFragment, ISupportFragment.STANDARD);
    }

    /** launchMode: ISupportFragment.STANDARD, SINGLETOP or SINGLETASK. */
    public void start(ISupportFragment toFragment, int launchMode) {
        FragmentStack.start(getSupportFragmentManager(), containerId(), (Fragment) toFragment, launchMode, true);
    }

    /** Adds the page over the current one and leaves the current one shown beneath it. */
    public void startDontHideSelf(ISupportFragment toFragment) {
        FragmentStack.start(getSupportFragmentManager(), containerId(), (Fragment) toFragment,
                ISupportFragment.STANDARD, false);
    }

    /** Goes back one page; at the first page, the activity finishes. */
    public void pop() {
        FragmentManager fm = getSupportFragmentManager();
        if (fm.getBackStackEntryCount() > 0 && FragmentStack.count(fm, containerId()) > 1) {
            FragmentStack.pop(fm);
        } else {
            ActivityCompat.finishAfterTransition(this);
        }
    }

    /** Pops every page above the newest page of that class, and that page too if asked. */
    public void popTo(Class<?> targetFragmentClass, boolean includeTargetFragment) {
        FragmentStack.popTo(getSupportFragmentManager(), containerId(), targetFragmentClass, includeTargetFragment);
    }

    /** The current page of the container, or null. */
    public ISupportFragment getTopFragment() {
        return (ISupportFragment) FragmentStack.top(getSupportFragmentManager(), containerId());
    }

    /** The newest page of exactly this class, or null. */
    @SuppressWarnings("unchecked")
    public <T extends ISupportFragment> T findFragment(Class<T> fragmentClass) {
        return (T) FragmentStack.find(getSupportFragmentManager(), containerId(), fragmentClass);
    }

    /** The shown page (and its shown child pages) get the back press first. */
    @Override
    public void onBackPressed() {
        Fragment top = FragmentStack.top(getSupportFragmentManager(), containerId());
        if (top != null && FragmentStack.dispatchBackPressed(top)) {
            return;
        }
        onBackPressedSupport();
    }

    /** Called when no page took the back press: pops, or finishes at the first page. */
    public void onBackPressedSupport() {
        pop();
    }

    /** The default animator of the pages; none unless a subclass gives one. */
    public FragmentAnimator onCreateFragmentAnimator() {
        // Gives an animator with all four ids at 0, so pages change without animation, unlike
        // Fragmentation, whose default animator slides pages vertically.
        return new FragmentAnimator();
    }

    public FragmentAnimator getFragmentAnimator() {
        if (mFragmentAnimator == null) {
            mFragmentAnimator = onCreateFragmentAnimator();
            if (mFragmentAnimator == null) {
                mFragmentAnimator = new FragmentAnimator();
            }
        }
        return mFragmentAnimator;
    }

    /** Sets the default animator of pages that have not made their own yet. */
    public void setFragmentAnimator(FragmentAnimator fragmentAnimator) {
        mFragmentAnimator = fragmentAnimator;
    }

    /** Runs the action on the main thread after the work queued so far (transactions included). */
    public void post(Runnable runnable) {
        FragmentStack.MAIN.post(runnable);
    }

    /** The pages' container: the one given to loadRootFragment, else the first page's. */
    int containerId() {
        if (mContainerId != 0) {
            return mContainerId;
        }
        Fragment page = FragmentStack.top(getSupportFragmentManager(), 0);
        return page != null ? page.getId() : android.R.id.content;
    }
}
