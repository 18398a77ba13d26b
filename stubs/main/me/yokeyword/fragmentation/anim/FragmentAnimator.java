/* Stand-in for Fragmentation (me.yokeyword.fragmentation), not served by any registry: only the
 * members this app calls, written from its callers. */
package me.yokeyword.fragmentation.anim;

/**
 * The four transition animations (anim resource ids) of a fragment: enter and exit when a fragment
 * is started over another, popEnter and popExit when it is popped. 0 means no animation; the
 * no-argument form animates nothing.
 */
public class FragmentAnimator {

    /**
     * Not Parcelable in this stub, unlike Fragmentation's FragmentAnimator.
     */
    protected int enter;
    protected int exit;
    protected int popEnter;
    protected int popExit;

    public FragmentAnimator() {
    }

    public FragmentAnimator(int enter, int exit, int popEnter, int popExit) {
        this.enter = enter;
        this.exit = exit;
        this.popEnter = popEnter;
        this.popExit = popExit;
    }

    public int getEnter() {
        return enter;
    }

    public int getExit() {
        return exit;
    }

    public int getPopEnter() {
        return popEnter;
    }

    public int getPopExit() {
        return popExit;
    }
}
