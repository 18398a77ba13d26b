/* Stand-in for Fragmentation (me.yokeyword.fragmentation), not served by any registry: only the
 * members this app calls, written from its callers. */
package me.yokeyword.fragmentation;

/**
 * The name under which the app's code refers to a startable fragment (the return type of its
 * newInstance factories and the payload of StartFullFragmentEvent): an {@link ISupportFragment}.
 * Every {@link SupportFragment} is one.
 */
public interface d extends ISupportFragment {
}
