/*
 * Lets the banner widget draw each slide by loading the slide's image with a rectangle placeholder
 * and 3f corners.
 */
package cn.zenrevik.boom.ui.square.adapter

import android.content.Context
import android.widget.ImageView
import cn.zenrevik.boom.R
import cn.zenrevik.boom.http.bean.find.BannerHeaderChild
import cn.zenrevik.common.image.ImageLoader2
import com.youth.banner.loader.ImageLoader

class BmImageLoader : ImageLoader() {
    override fun displayImage(context: Context?, path: Any?, imageView: ImageView?) {
        // A path of any other type, or a null view, is skipped, and the view keeps its previous
        // content.
        if (imageView != null && path != null && path is BannerHeaderChild) {
            ImageLoader2.loadImage(imageView, path.img, R.drawable.image_placeholder_rectangle, 3f)
        }
    }
}
