/* Stand-in for Fragmentation (me.yokeyword.fragmentation), not served by any registry: only the
 * members this app calls, written from its callers. */
package me.yokeyword.fragmentation;

import android.os.Bundle;

import me.yokeyword.fragmentation.anim.FragmentAnimator;

/**
 * A fragment that the Fragmentation host can start, pop and tell about its visibility. The only
 * implementation is {@link SupportFragment}.
 */
public interface ISupportFragment {

    /** Launch modes of start(fragment, launchMode). */
    int STANDARD = 0;
    /** Reuse the top fragment when it is of the same class: it gets onNewBundle. */
    int SINGLETOP = 1;
    /** Pop back to a fragment of the same class already in the stack: it gets onNewBundle. */
    int SINGLETASK = 2;

    int RESULT_CANCELED = 0;
    int RESULT_OK = -1;

    void onSupportVisible();

    void onSupportInvisible();

    boolean isSupportVisible();

    void onLazyInitView(Bundle savedInstanceState);

    void onNewBundle(Bundle args);

    void onFragmentResult(int requestCode, int resultCode, Bundle data);

    void setFragmentResult(int resultCode, Bundle bundle);

    boolean onBackPressedSupport();

    FragmentAnimator onCreateFragmentAnimator();

    FragmentAnimator getFragmentAnimator();

    void setFragmentAnimator(FragmentAnimator fragmentAnimator);

    void post(Runnable runnable);
}
