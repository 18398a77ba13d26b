/* Stand-in for Fragmentation (me.yokeyword.fragmentation), not served by any registry: only the
 * members this app calls, written from its callers. */
package me.yokeyword.fragmentation;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import java.util.List;

/**
 * The page stack shared by {@link SupportActivity} and {@link SupportFragment}: the pages of one
 * container of a support FragmentManager, each added in its own transaction put on the back stack
 * under its class name, the page below hidden.
 */
final class FragmentStack {

    static final Handler MAIN = new Handler(Looper.getMainLooper());

    private FragmentStack() {
    }

    static String tagOf(Fragment fragment) {
        return fragment.getClass().getName();
    }

    /** Adds the first page of a container, on the back stack like every later page. */
    static void loadRoot(FragmentManager fm, int containerId, Fragment root) {
        String tag = tagOf(root);
        fm.beginTransaction()
                .add(containerId, root, tag)
                .addToBackStack(tag)
                .commitAllowingStateLoss();
        execute(fm);
    }

    /** Starts a page: launch modes as in {@link ISupportFragment}; the page below is hidden. */
    static void start(FragmentManager fm, int containerId, Fragment to, int launchMode, boolean hideTop) {
        if (launchMode == ISupportFragment.SINGLETOP) {
            Fragment top = top(fm, containerId);
            if (top != null && top.getClass() == to.getClass()) {
                deliverNewBundle(top, to);
                return;
            }
        } else if (launchMode == ISupportFragment.SINGLETASK) {
            Fragment same = find(fm, containerId, to.getClass());
            if (same != null) {
                popTo(fm, containerId, to.getClass(), false);
                deliverNewBundle(same, to);
                return;
            }
        }
        add(fm, containerId, to, hideTop ? top(fm, containerId) : null);
    }

    /** Removes the top page (fromPage, the one asking) and starts another in its place. */
    static void startWithPop(FragmentManager fm, int containerId, Fragment fromPage, Fragment to) {
        Fragment below = below(fm, containerId, fromPage);
        fm.popBackStack();
        add(fm, containerId, to, below);
    }

    /** Pops back to the newest page of the target class (and that page too if asked), then starts. */
    static void startWithPopTo(FragmentManager fm, int containerId, Fragment to, Class<?> target,
                               boolean includeTarget) {
        Fragment targetPage = find(fm, containerId, target);
        if (targetPage == null) {
            add(fm, containerId, to, top(fm, containerId));
            return;
        }
        Fragment newTop = includeTarget ? below(fm, containerId, targetPage) : targetPage;
        popTo(fm, containerId, target, includeTarget);
        add(fm, containerId, to, newTop);
    }

    private static void add(FragmentManager fm, int containerId, Fragment to, Fragment toHide) {
        String tag = tagOf(to);
        FragmentTransaction ft = fm.beginTransaction();
        // The transition tells SupportFragment.onCreateAnimation which of its animations to play.
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        if (toHide != null && toHide != to) {
            ft.hide(toHide);
        }
        ft.add(containerId, to, tag);
        ft.addToBackStack(tag);
        ft.commitAllowingStateLoss();
        execute(fm);
    }

    static void pop(FragmentManager fm) {
        fm.popBackStack();
        execute(fm);
    }

    /** Pops every page above the newest page of the target class, and that page too if asked. */
    static boolean popTo(FragmentManager fm, int containerId, Class<?> target, boolean includeTarget) {
        String name = target.getName();
        for (int i = fm.getBackStackEntryCount() - 1; i >= 0; i--) {
            if (name.equals(fm.getBackStackEntryAt(i).getName())) {
                fm.popBackStack(name, includeTarget ? FragmentManager.POP_BACK_STACK_INCLUSIVE : 0);
                execute(fm);
                return true;
            }
        }
        // A first page added without a back stack entry sits below every entry.
        if (!includeTarget && fm.getBackStackEntryCount() > 0 && find(fm, containerId, target) != null) {
            fm.popBackStack(fm.getBackStackEntryAt(0).getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
            execute(fm);
            return true;
        }
        return false;
    }

    /** Runs the queued transactions now, unless the manager is already running some. */
    static void execute(FragmentManager fm) {
        try {
            fm.executePendingTransactions();
        } catch (IllegalStateException busy) {
            // Already executing (a lifecycle callback started or popped a page): the queued
            // transactions run as soon as the current ones end.
        }
    }

    /** The newest page of the container (any container with an id when containerId is 0). */
    static Fragment top(FragmentManager fm, int containerId) {
        List<Fragment> fragments = fm.getFragments();
        for (int i = fragments.size() - 1; i >= 0; i--) {
            Fragment f = fragments.get(i);
            if (isPage(f, containerId)) {
                return f;
            }
        }
        return null;
    }

    /** The page right below the given one, or null. */
    static Fragment below(FragmentManager fm, int containerId, Fragment page) {
        List<Fragment> fragments = fm.getFragments();
        int index = fragments.indexOf(page);
        for (int i = index - 1; i >= 0; i--) {
            Fragment f = fragments.get(i);
            if (isPage(f, containerId)) {
                return f;
            }
        }
        return null;
    }

    /** The newest page of exactly this class, or null. */
    static Fragment find(FragmentManager fm, int containerId, Class<?> type) {
        List<Fragment> fragments = fm.getFragments();
        for (int i = fragments.size() - 1; i >= 0; i--) {
            Fragment f = fragments.get(i);
            if (isPage(f, containerId) && f.getClass() == type) {
                return f;
            }
        }
        return null;
    }

    static int count(FragmentManager fm, int containerId) {
        int n = 0;
        for (Fragment f : fm.getFragments()) {
            if (isPage(f, containerId)) {
                n++;
            }
        }
        return n;
    }

    private static boolean isPage(Fragment f, int containerId) {
        return f instanceof ISupportFragment && f.isAdded() && !f.isRemoving()
                && (containerId == 0 ? f.getId() != 0 : f.getId() == containerId);
    }

    private static void deliverNewBundle(Fragment existing, Fragment to) {
        Bundle args = to.getArguments();
        ((ISupportFragment) existing).onNewBundle(args != null ? args : new Bundle());
    }

    /** Back press: the shown child pages first, innermost first, then the page itself. */
    static boolean dispatchBackPressed(Fragment page) {
        Fragment child = activeChild(page);
        if (child != null && dispatchBackPressed(child)) {
            return true;
        }
        return page instanceof ISupportFragment && ((ISupportFragment) page).onBackPressedSupport();
    }

    private static Fragment activeChild(Fragment parent) {
        if (!parent.isAdded()) {
            return null;
        }
        List<Fragment> children = parent.getChildFragmentManager().getFragments();
        for (int i = children.size() - 1; i >= 0; i--) {
            Fragment f = children.get(i);
            if (f instanceof ISupportFragment && f.isResumed() && !f.isHidden() && f.getUserVisibleHint()) {
                return f;
            }
        }
        return null;
    }
}
