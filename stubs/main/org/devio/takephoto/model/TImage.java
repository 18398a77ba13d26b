/* Stand-in for TakePhoto (org.devio.takephoto), not served by any registry: only the members this app
   uses, written from its callers (FeedbackFragment over the app's TakePhotoFragment). */
package org.devio.takephoto.model;

/**
 * One picked picture: a local copy of it and, where one could be made, a smaller JPEG made from it.
 */
public class TImage {

    private final String originalPath;
    private String compressPath;

    private TImage(String originalPath) {
        this.originalPath = originalPath;
    }

    public static TImage of(String originalPath) {
        return new TImage(originalPath);
    }

    /** The smaller JPEG, or the local copy when it could not be compressed. */
    public String getCompressPath() {
        return compressPath != null ? compressPath : originalPath;
    }

    public void setCompressPath(String compressPath) {
        this.compressPath = compressPath;
    }
}
