/*
 * TextureView that sizes itself to keep the video's aspect ratio within the space its parent
 * offers. When rotated by 90 or 270 degrees it treats width and height as swapped. KwMediaManager
 * supplies the decoded video size, and until a nonzero size is known the view measures like a
 * plain view.
 */
package cn.zenrevik.video;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.TextureView;

public class KwResizeTextureView extends TextureView {

    protected Point videoSize;

    public KwResizeTextureView(Context context) {
        super(context);
        initSize();
    }

    public KwResizeTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initSize();
    }


    private void initSize() {
        videoSize = new Point(0, 0);
    }

    /**
     * Null and unchanged sizes are ignored, so repeated size callbacks do not trigger extra layout
     * passes.
     */
    public void setVideoSize(Point videoSize) {
        if (videoSize != null) {
            if (!this.videoSize.equals(videoSize)) {
                this.videoSize = videoSize;
                requestLayout();
            }
        }
    }

    @Override
    public void setRotation(float rotation) {
        if (rotation != getRotation()) {
            super.setRotation(rotation);
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int rotation = (int) getRotation();
        // At 90 or 270 degrees the drawn content is turned, so the parent's height bounds the
        // video's width and the parent's width bounds its height.
        if (rotation == 90 || rotation == 270) {
            int temp = widthMeasureSpec;
            widthMeasureSpec = heightMeasureSpec;
            heightMeasureSpec = temp;
        }

        int width = videoSize.x;
        int height = videoSize.y;

        // Without a known video size these defaults are kept: an exact or at-most spec gives the
        // spec size, and an unspecified spec gives 0.
        int w = getDefaultSize(width, widthMeasureSpec);
        int h = getDefaultSize(height, heightMeasureSpec);

        if (width > 0 && height > 0) {
            int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
            int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
            int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
            int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);

            if (widthSpecMode == MeasureSpec.EXACTLY && heightSpecMode == MeasureSpec.EXACTLY) {
                // the size is fixed
                w = widthSpecSize;
                h = heightSpecSize;

                // for compatibility, we adjust size based on aspect ratio
                if (width * h < w * height) {
                    w = h * width / height;
                } else if (width * h > w * height) {
                    h = w * height / width;
                }
            } else if (widthSpecMode == MeasureSpec.EXACTLY) {
                // only the width is fixed, adjust the height to match aspect ratio if possible
                w = widthSpecSize;
                h = w * height / width;
                if (heightSpecMode == MeasureSpec.AT_MOST && h > heightSpecSize) {
                    // couldn't match aspect ratio within the constraints
                    h = heightSpecSize;
                    w = h * width / height;
                }
            } else if (heightSpecMode == MeasureSpec.EXACTLY) {
                // only the height is fixed, adjust the width to match aspect ratio if possible
                h = heightSpecSize;
                w = h * width / height;
                if (widthSpecMode == MeasureSpec.AT_MOST && w > widthSpecSize) {
                    // couldn't match aspect ratio within the constraints
                    w = widthSpecSize;
                    h = w * height / width;
                }
            } else {
                // neither the width nor the height are fixed, try to use actual video size
                w = width;
                h = height;
                // The height is clamped first and the width is checked after it, so a video too
                // large in both directions ends up fitting both limits with its ratio kept.
                if (heightSpecMode == MeasureSpec.AT_MOST && h > heightSpecSize) {
                    // too tall, decrease both width and height
                    h = heightSpecSize;
                    w = h * width / height;
                }
                if (widthSpecMode == MeasureSpec.AT_MOST && w > widthSpecSize) {
                    // too wide, decrease both width and height
                    w = widthSpecSize;
                    h = w * height / width;
                }
            }
        }
        setMeasuredDimension(w, h);
    }
}
