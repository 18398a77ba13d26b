/*
 * Image span that places its drawable against the text according to its alignment mode, and
 * reports font metrics that size the line around the image's middle.
 */
package cn.zenrevik.boom.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

/**
 * 描述: 修复ImageSpan偏下的方法类
 */
public class VerticalImageSpan extends ImageSpan {

    public VerticalImageSpan(Context context, int resourceId) {
        super(context, resourceId);
    }

    public VerticalImageSpan(Context context, int resourceId, int verticalAlignment) {
        super(context, resourceId, verticalAlignment);
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {

        //控制文字和图片合起来居中

        Drawable b = getDrawable();

        // The default case puts the image bottom on the line bottom; mode 1 (baseline) lifts it by
        // the descent.
        int b_bottom = bottom - b.getBounds().bottom;
        final Paint.FontMetricsInt fm = paint.getFontMetricsInt();
        if (mVerticalAlignment == 1) {
            //基线对齐
            b_bottom = b_bottom - (fm.descent);
        } else if (mVerticalAlignment == 2) {
            // Mode 2 centres the image on the midpoint of ascent and descent around baseline y.
            // With y 100, ascent −30 and descent 8 the midpoint is 89, so a 40 px image starts at
            // 69.
            b_bottom = ((y + fm.descent) + (y + fm.ascent)) / 2
                    - b.getBounds().bottom / 2;
        }
        canvas.save();
        canvas.translate(x, b_bottom);

        b.draw(canvas);

        canvas.restore();
    }


    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {

        //VerticalImageSpan修复了span的bottom来控制显示，但是这样又会把span上面的行的显示覆盖完所以再此对bottom值进行修改来控制span占用的空间

        Drawable d = getDrawable();

        Rect rect = d.getBounds();
        if (fm != null) {
            Paint.FontMetricsInt fmPaint = paint.getFontMetricsInt();
            int fontHeight = fmPaint.bottom - fmPaint.top;
            int drHeight = rect.bottom - rect.top;

            // A 40 px image in a 48 px font gives top 8 and bottom 32, so the line reserves 32 px
            // above the baseline and 8 px below.
            int top = drHeight / 2 - fontHeight / 4;
            int bottom = drHeight / 2 + fontHeight / 4;

            fm.ascent = -bottom;
            fm.top = fm.ascent;
            fm.descent = top;
            fm.bottom = top;

        }

        return rect.right;
    }
}
