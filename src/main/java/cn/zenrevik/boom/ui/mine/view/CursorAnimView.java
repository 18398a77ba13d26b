/*
 * Custom view that, after its normal drawing, paints a held bitmap on top at a horizontal offset
 * of offsetX and a top of 0. The bitmap is recycled when the view leaves the window.
 */
package cn.zenrevik.boom.ui.mine.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

public class CursorAnimView extends View {

    private Paint paint;
    private Bitmap bitmap;
    private float offsetX;

    public CursorAnimView(Context context) {
        this(context, null);
    }

    public CursorAnimView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CursorAnimView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint(context);
    }

    private void initPaint(Context context) {
        paint = new Paint();
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        // Drawn after super.draw, so the bitmap appears above the background and content; nothing
        // is painted while it is null.
        if (bitmap != null)
            canvas.drawBitmap(bitmap, offsetX, 0, paint);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // isRecycled is checked first so a bitmap already freed is not recycled a second time.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();  // 回收位图
        }
    }
}
