/* Stand-in for TakePhoto (org.devio.takephoto), not served by any registry: only the members this app
   uses, written from its callers (FeedbackFragment over the app's TakePhotoFragment). */
package org.devio.takephoto.model;

import java.io.Serializable;

/**
 * One picked picture: originalPath is a local copy of it, compressPath a smaller JPEG made from it
 * (the original path again when it could not be compressed).
 */
public class TImage implements Serializable {

    private static final long serialVersionUID = 1L;

    private String originalPath;
    private String compressPath;
    private boolean compressed;

    private TImage(String originalPath) {
        this.originalPath = originalPath;
    }

    public static TImage of(String originalPath) {
        return new TImage(originalPath);
    }

    public String getOriginalPath() {
        return originalPath;
    }

    public void setOriginalPath(String originalPath) {
        this.originalPath = originalPath;
    }

    public String getCompressPath() {
        return compressPath;
    }

    public void setCompressPath(String compressPath) {
        this.compressPath = compressPath;
    }

    public boolean isCompressed() {
        return compressed;
    }

    public void setCompressed(boolean compressed) {
        this.compressed = compressed;
    }

    @Override
    public String toString() {
        return "TImage{originalPath=" + originalPath + ", compressPath=" + compressPath + ", compressed=" + compressed + '}';
    }
}
