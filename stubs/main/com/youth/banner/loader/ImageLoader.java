/* Stand-in for youth Banner 1.x (com.youth.banner), not served by any registry: only the members
 * this app calls, written from its callers. */
package com.youth.banner.loader;

import android.content.Context;
import android.widget.ImageView;

/** Draws one banner item into the ImageView that the banner made for it. */
public abstract class ImageLoader {

    /** path: the item from the list given to Banner.setImages. */
    public abstract void displayImage(Context context, Object path, ImageView imageView);

    /** The view of one banner page. */
    public ImageView createImageView(Context context) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return imageView;
    }
}
