/*
 * Wraps a single CropImageView, created in code and sized to fill this layout, so callers can
 * place the crop area in a layout file and reach the image through getCropImageView.
 */
package cn.zenrevik.boom.ui.widget.crop;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The crop area of the picture editor: it holds one CropImageView filling it.
 */
public class CropView extends FrameLayout {

    private final CropImageView cropImageView;

    public CropView(Context context) {
        this(context, null);
    }

    public CropView(Context context, AttributeSet attrs) {
        super(context, attrs);
        cropImageView = new CropImageView(context);
        addView(cropImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public CropImageView getCropImageView() {
        return cropImageView;
    }
}
