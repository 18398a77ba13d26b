/* Stand-in for TakePhoto (org.devio.takephoto), not served by any registry: only the members this app
   uses, written from its callers (FeedbackFragment over the app's TakePhotoFragment). */
package org.devio.takephoto.model;

import java.util.ArrayList;

/**
 * The pictures a pick produced.
 */
public class TResult {

    private final ArrayList<TImage> images;

    private TResult(ArrayList<TImage> images) {
        this.images = images;
    }

    public static TResult of(ArrayList<TImage> images) {
        return new TResult(images != null ? images : new ArrayList<TImage>());
    }

    public ArrayList<TImage> getImages() {
        return images;
    }
}
