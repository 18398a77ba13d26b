/* Stand-in for ProgressManager (me.jessyan.progressmanager), not served by any registry: only the
   members this app calls, written from its callers. */
package me.jessyan.progressmanager;

import me.jessyan.progressmanager.body.ProgressInfo;

/**
 * Told, on the main thread, how far the transfer of a URL's body has got, or that it failed.
 */
public interface ProgressListener {

    void onProgress(ProgressInfo progressInfo);

    void onError(long id, Exception e);
}
