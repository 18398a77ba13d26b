/* Stand-in for ProgressManager (me.jessyan.progressmanager), not served by any registry: only the
   members this app calls, written from its callers. */
package me.jessyan.progressmanager.body;

/**
 * A snapshot of one transfer: bytes read so far and the body's length (-1 when not known).
 */
public class ProgressInfo {

    private final long id;
    private long currentBytes;
    private long contentLength;

    public ProgressInfo(long id) {
        this.id = id;
    }

    public long getId() {
        return id;
    }

    public long getCurrentbytes() {
        return currentBytes;
    }

    public long getContentLength() {
        return contentLength;
    }

    /**
     * Percent done, 0..100; 0 while the length is not known.
     */
    public int getPercent() {
        if (contentLength <= 0 || currentBytes <= 0) {
            return 0;
        }
        return (int) Math.min(100L, currentBytes * 100L / contentLength);
    }

    /**
     * Only the byte counts are kept; ProgressManager's ProgressInfo also records transfer speed
     * and whether the transfer has finished.
     */
    void update(long currentBytes, long contentLength) {
        this.currentBytes = currentBytes;
        this.contentLength = contentLength;
    }

    ProgressInfo copy() {
        ProgressInfo info = new ProgressInfo(id);
        info.update(currentBytes, contentLength);
        return info;
    }
}
