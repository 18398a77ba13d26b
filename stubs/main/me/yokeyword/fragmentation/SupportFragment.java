/* Stand-in for Fragmentation (me.yokeyword.fragmentation), not served by any registry: only the
 * members this app calls, written from its callers. */
package me.yokeyword.fragmentation;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;

import me.yokeyword.fragmentation.anim.FragmentAnimator;

/**
 * A page of a {@link SupportActivity}. It starts and pops pages of the activity's stack, hands a
 * result back to the page that started it for one, and tells when the user can see it
 * (onSupportVisible / onSupportInvisible, onLazyInitView the first time): it is visible when
 * resumed, not hidden, the current page of its ViewPager, and its parent page is visible.
 */
public class SupportFragment extends Fragment implements ISupportFragment {

    protected FragmentActivity _mActivity;

    private FragmentAnimator mFragmentAnimator;

    private boolean mViewReady;
    private boolean mIsSupportVisible;
    private boolean mIsFirstVisible = true;
    private Bundle mSaveInstanceState;

    // Set on the started page by startForResult.
    private SupportFragment mResultTarget;
    private int mRequestCode;
    private int mResultCode = RESULT_CANCELED;
    private Bundle mResultData;

    private final Runnable mShowCheck = new Runnable() {
        @Override
        public void run() {
            if (isResumed() && !mIsSupportVisible && isShownToUser()) {
                dispatchSupportVisible(true);
            }
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        _mActivity = getActivity();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mViewReady = true;
        mSaveInstanceState = savedInstanceState;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!mIsSupportVisible && isShownToUser()) {
            showNowOrFirstLater();
        }
    }

    /** As the library does, the first show (onLazyInitView) comes one message later, later ones at once. */
    private void showNowOrFirstLater() {
        if (mIsFirstVisible) {
            FragmentStack.MAIN.removeCallbacks(mShowCheck);
            FragmentStack.MAIN.post(mShowCheck);
        } else {
            dispatchSupportVisible(true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mIsSupportVisible) {
            dispatchSupportVisible(false);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            if (mIsSupportVisible) {
                dispatchSupportVisible(false);
            }
        } else {
            // Checked once the current transactions are done: a page shown by a pop and hidden
            // again by the start that follows it (startWithPop, SINGLETASK) never becomes visible.
            FragmentStack.MAIN.removeCallbacks(mShowCheck);
            FragmentStack.MAIN.post(mShowCheck);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (!isResumed()) {
            return;
        }
        if (isVisibleToUser && !mIsSupportVisible && isShownToUser()) {
            showNowOrFirstLater();
        } else if (!isVisibleToUser && mIsSupportVisible) {
            dispatchSupportVisible(false);
        }
    }

    @Override
    public void onDestroyView() {
        mViewReady = false;
        mIsSupportVisible = false;
        mIsFirstVisible = true;
        FragmentStack.MAIN.removeCallbacks(mShowCheck);
        deliverResultIfRemoved();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        deliverResultIfRemoved();
        super.onDestroy();
    }

    private boolean isShownToUser() {
        return mViewReady && !isHidden() && getUserVisibleHint();
    }

    private boolean isParentVisible() {
        Fragment parent = getParentFragment();
        if (parent == null) {
            return true;
        }
        if (parent instanceof SupportFragment) {
            return ((SupportFragment) parent).isSupportVisible();
        }
        return !parent.isHidden() && parent.getUserVisibleHint();
    }

    private void dispatchSupportVisible(boolean visible) {
        if (visible && !isParentVisible()) {
            return;
        }
        if (mIsSupportVisible == visible) {
            return;
        }
        mIsSupportVisible = visible;
        if (visible) {
            if (mIsFirstVisible) {
                mIsFirstVisible = false;
                onLazyInitView(mSaveInstanceState);
            }
            onSupportVisible();
            dispatchChildren(true);
        } else {
            dispatchChildren(false);
            onSupportInvisible();
        }
    }

    private void dispatchChildren(boolean visible) {
        if (!isAdded()) {
            return;
        }
        for (Fragment child : getChildFragmentManager().getFragments()) {
            if (!(child instanceof SupportFragment)) {
                continue;
            }
            SupportFragment page = (SupportFragment) child;
            if (visible ? (!page.isRemoving() && page.isShownToUser()) : page.mIsSupportVisible) {
                page.dispatchSupportVisible(visible);
            }
        }
    }

    /** The page became visible to the user. */
    @Override
    public void onSupportVisible() {
    }

    /** The page stopped being visible to the user. */
    @Override
    public void onSupportInvisible() {
    }

    @Override
    public boolean isSupportVisible() {
        return mIsSupportVisible;
    }

    /** Called the first time the page becomes visible after its view was made (right before onSupportVisible). */
    @Override
    public void onLazyInitView(Bundle savedInstanceState) {
    }

    /** Called on this page when it is started again with SINGLETOP or SINGLETASK: the new page's arguments. */
    @Override
    public void onNewBundle(Bundle args) {
    }

    /** Return false to let the page below (or the activity) handle the back press. */
    @Override
    public boolean onBackPressedSupport() {
        return false;
    }

    // ---- Pages ----

    /** Puts the first page into one of this page's containers (its child FragmentManager). */
    public void loadRootFragment(int containerId, ISupportFragment toFragment) {
        FragmentStack.loadRoot(getChildFragmentManager(), containerId, (Fragment) toFragment);
    }

    /** Starts a page over the activity's current page. */
    public void start(ISupportFragment toFragment) {
        start(toFragment, STANDARD);
    }

    /** launchMode: STANDARD, SINGLETOP or SINGLETASK. */
    public void start(ISupportFragment toFragment, int launchMode) {
        // A child page's start always goes to the activity's stack in this stub; in Fragmentation,
        // start adds the page to the FragmentManager that holds this page, so a child page starts
        // its page inside its parent.
        SupportActivity host = host();
        if (host != null) {
            host.start(toFragment, launchMode);
        } else {
            FragmentStack.start(stackManager(), stackContainer(), (Fragment) toFragment, launchMode, true);
        }
    }

    /**
     * Starts a page whose result (setFragmentResult, else RESULT_CANCELED) comes back to this
     * page's onFragmentResult when it is popped.
     */
    public void startForResult(ISupportFragment toFragment, int requestCode) {
        if (toFragment instanceof SupportFragment) {
            SupportFragment to = (SupportFragment) toFragment;
            to.mResultTarget = this;
            to.mRequestCode = requestCode;
            to.mResultCode = RESULT_CANCELED;
            to.mResultData = null;
        }
        start(toFragment);
    }

    /** Removes this page and starts another in its place. */
    public void startWithPop(ISupportFragment toFragment) {
        FragmentStack.startWithPop(stackManager(), stackContainer(), topLevel(), (Fragment) toFragment);
    }

    /** Pops back to the newest page of the target class (and that page too if asked), then starts. */
    public void startWithPopTo(ISupportFragment toFragment, Class<?> targetFragmentClass, boolean includeTargetFragment) {
        FragmentStack.startWithPopTo(stackManager(), stackContainer(), (Fragment) toFragment,
                targetFragmentClass, includeTargetFragment);
    }

    /** Goes back one page (a child page within its parent when there is one to go back to). */
    public void pop() {
        if (getParentFragment() != null) {
            FragmentManager fm = getFragmentManager();
            if (fm != null && fm.getBackStackEntryCount() > 1) {
                FragmentStack.pop(fm);
                return;
            }
        }
        SupportActivity host = host();
        if (host != null) {
            host.pop();
        } else {
            FragmentStack.pop(stackManager());
        }
    }

    /** Pops every page above the newest page of that class, and that page too if asked. */
    public void popTo(Class<?> targetFragmentClass, boolean includeTargetFragment) {
        FragmentStack.popTo(stackManager(), stackContainer(), targetFragmentClass, includeTargetFragment);
    }

    // ---- Results ----

    /** The result the page that started this one for a result gets when this one is popped. */
    @Override
    public void setFragmentResult(int resultCode, Bundle bundle) {
        mResultCode = resultCode;
        mResultData = bundle;
    }

    /** The result of a page started with startForResult, once it is popped. */
    @Override
    public void onFragmentResult(int requestCode, int resultCode, Bundle data) {
    }

    private void deliverResultIfRemoved() {
        SupportFragment target = mResultTarget;
        if (target == null || !isRemoving()) {
            return;
        }
        mResultTarget = null;
        if (target.isAdded()) {
            target.onFragmentResult(mRequestCode, mResultCode, mResultData);
        }
    }

    // ---- Animations ----

    /** This page's animations; by default the activity's. */
    @Override
    public FragmentAnimator onCreateFragmentAnimator() {
        SupportActivity host = host();
        return host != null ? host.getFragmentAnimator() : new FragmentAnimator();
    }

    @Override
    public FragmentAnimator getFragmentAnimator() {
        if (mFragmentAnimator == null) {
            mFragmentAnimator = onCreateFragmentAnimator();
            if (mFragmentAnimator == null) {
                mFragmentAnimator = new FragmentAnimator();
            }
        }
        return mFragmentAnimator;
    }

    /** Replaces this page's animations, for the transitions from now on. */
    @Override
    public void setFragmentAnimator(FragmentAnimator fragmentAnimator) {
        mFragmentAnimator = fragmentAnimator;
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        if (nextAnim != 0) {
            return null;
        }
        boolean open = transit == FragmentTransaction.TRANSIT_FRAGMENT_OPEN;
        if (!open && transit != FragmentTransaction.TRANSIT_FRAGMENT_CLOSE) {
            return null;
        }
        FragmentAnimator animator = getFragmentAnimator();
        int res = open ? (enter ? animator.getEnter() : animator.getExit())
                : (enter ? animator.getPopEnter() : animator.getPopExit());
        if (res != 0 && getContext() != null) {
            return AnimationUtils.loadAnimation(getContext(), res);
        }
        // No animation (rather than the FragmentManager's default one for the transition).
        Animation none = new AlphaAnimation(1f, 1f);
        none.setDuration(0);
        return none;
    }

    // ---- Helpers ----

    /** Runs the action on the main thread after the work queued so far (transactions included). */
    @Override
    public void post(Runnable runnable) {
        FragmentStack.MAIN.post(runnable);
    }

    /** Hides the soft keyboard. */
    protected void hideSoftInput() {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        View focus = activity.getCurrentFocus();
        if (focus == null) {
            focus = getView() != null ? getView() : activity.getWindow().getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    /** Focuses the view and shows the soft keyboard for it. */
    protected void showSoftInput(final View view) {
        if (view == null) {
            return;
        }
        view.requestFocus();
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) view.getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
                }
            }
        }, 200);
    }

    private SupportActivity host() {
        Activity activity = getActivity();
        return activity instanceof SupportActivity ? (SupportActivity) activity : null;
    }

    /** This page, or the ancestor of this child page that is a page of the activity. */
    private Fragment topLevel() {
        Fragment page = this;
        while (page.getParentFragment() != null) {
            page = page.getParentFragment();
        }
        return page;
    }

    private FragmentManager stackManager() {
        SupportActivity host = host();
        return host != null ? host.getSupportFragmentManager() : topLevel().getFragmentManager();
    }

    private int stackContainer() {
        SupportActivity host = host();
        return host != null ? host.containerId() : topLevel().getId();
    }
}
