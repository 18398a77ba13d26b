/* Stand-in for youth Banner 1.x (com.youth.banner), not served by any registry: only the members
 * this app calls, written from its callers. */
package com.youth.banner.listener;

/** Told about a tap on a banner page: the index of its item in the list given to setImages. */
public interface OnBannerListener {
    void OnBannerClick(int position);
}
