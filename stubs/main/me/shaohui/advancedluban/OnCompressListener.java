/* Stand-in for AdvancedLuban (me.shaohui.advancedluban), not served by any registry: only the members
   this app calls, written from its callers. */
package me.shaohui.advancedluban;

import java.io.File;

/**
 * Compression listener: onStart on the launching thread, then onSuccess or onError on the main
 * thread.
 */
public interface OnCompressListener {

    void onStart();

    void onSuccess(File file);

    void onError(Throwable e);
}
