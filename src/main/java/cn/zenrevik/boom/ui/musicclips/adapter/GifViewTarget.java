/*
 * Abstract Glide view target that loads into a GifImageView and lets Glide transitions act on it;
 * subclasses handle the resource.
 */
package cn.zenrevik.boom.ui.musicclips.adapter;

import com.bumptech.glide.request.target.ViewTarget;
import com.bumptech.glide.request.transition.Transition;

import pl.droidsonroids.gif.GifImageView;

/**
 * Base Glide target for a GifImageView.
 */
public abstract class GifViewTarget<Z> extends ViewTarget<GifImageView, Z> implements Transition.ViewAdapter {

    protected GifViewTarget(GifImageView view) {
        super(view);
    }
}
