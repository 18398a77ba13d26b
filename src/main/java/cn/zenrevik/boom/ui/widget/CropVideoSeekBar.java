/*
 * Extends a SeekBar so that, while the finger is down, a thumb bitmap with the current percentage
 * written on it is drawn above the track. The constructor reads the styled attributes, decodes the
 * bitmap to learn its size, and pads the view so the picture fits above the track and at both
 * ends. onTouchEvent toggles the touching flag, and onDraw positions the bitmap and text from the
 * progress value.
 */
package cn.zenrevik.boom.ui.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.AppCompatSeekBar;
import android.util.AttributeSet;
import android.view.MotionEvent;

import cn.zenrevik.boom.R;

public class CropVideoSeekBar extends AppCompatSeekBar {

  private int textGravity;
  private int thumbResId = R.drawable.es_icon_default;
  private float textOffsetY;
  private int textColor;
  private float textSize;

  private float textWidth;

  private Bitmap thumbBitmap;
  private float thumbWidth;
  private float thumbHeight;
  private Paint.FontMetrics fontMetrics;
  private String text;
  private float textX;
  private float textY;
  private Rect progressBounds;

  public CropVideoSeekBar(Context context) {
    this(context, null);
  }

  public CropVideoSeekBar(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public CropVideoSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    Resources.Theme theme = context.getTheme();
    TypedArray typedArray =
        theme.obtainStyledAttributes(attrs, R.styleable.CropVideoSeekBar, defStyleAttr, 0);
    // Attributes are matched by index within R.styleable.CropVideoSeekBar (0 thumb, 1 text offset,
    // 2 text color, 3 text size); an attribute missing from the XML leaves its field at its
    // initial value.
    int count = typedArray.getIndexCount();
    for (int i = 0; i < count; i++) {
      int index = typedArray.getIndex(i);
      switch (index) {
        case 3:
          textSize = typedArray.getDimension(index, 15);
          break;
        case 2:
          textColor = typedArray.getColor(index, 0xffffffff);
          break;
        case 1:
          textOffsetY = typedArray.getDimension(index, 8);
          break;
        case 0:
          thumbResId = typedArray.getResourceId(index, R.drawable.es_icon_default);
          break;
      }
    }
    typedArray.recycle();
    // The bitmap is decoded before padding is set, because the padding depends on its size.
    getImgWH();

    textPaint = new Paint();
    textPaint.setAntiAlias(true);
    textPaint.setTextSize(textSize);
    textPaint.setColor(textColor);

    // Half the thumb width on each side centres a bitmap drawn at the track offset over the
    // matching track point; the top keeps the thumb height plus 10 px free above the track for the
    // picture.
    int left = (int) Math.ceil(thumbWidth * 1.0f / 2.0f);
    int top = (int) Math.ceil(thumbHeight) + 10;
    int right = (int) Math.ceil(thumbWidth * 1.0f / 2.0f);
    int bottom = 0;
    setPadding(left, top, right, bottom);

    // 4352 is 0x1100, horizontal centre plus vertical centre in the key above updateTextPosition.
    textGravity = 4352;//水平居中、垂直居中
  }

  private void getImgWH() {
    thumbBitmap = BitmapFactory.decodeResource(getResources(), thumbResId);
    thumbWidth = thumbBitmap.getWidth();
    thumbHeight = thumbBitmap.getHeight();
  }

  Paint textPaint;

  private boolean touching;

  @Override protected synchronized void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    if (touching) {
      updateTextPosition();

      progressBounds = getProgressDrawable().getBounds();
      // All ints, so the division truncates before the float conversion; e.g. track width 300,
      // progress 50, max 100 gives 150.
      float thumbDis = (progressBounds.width() * getProgress() / getMax());

      // Adds half the width difference to centre the text in the bitmap: thumb 60 and text 30 give
      // 150 + 15 = 165.
      float textDis =
          (progressBounds.width() * getProgress() / getMax()) + (thumbWidth - textWidth) / 2;

      canvas.drawBitmap(thumbBitmap, thumbDis, 0, textPaint);
      // Baseline from updateTextPosition, lowered by a further 8% of the thumb height.
      canvas.drawText(text, textDis, (float) (textY + 0 + 0.16 * thumbHeight / 2),
          textPaint);
    }
  }

  @Override public boolean onTouchEvent(MotionEvent event) {
    boolean ret = super.onTouchEvent(event);
    if (event.getAction() == MotionEvent.ACTION_DOWN) {
      // The flag changes only on press and release, but every event redraws so the picture follows
      // the drag.
      touching = true;
    } else if (event.getAction() == MotionEvent.ACTION_UP) {
      touching = false;
    }
    invalidate();
    return ret;
  }

  // 对齐方式：0x1 左、0x10 右、0x1000 水平居中；0x100 垂直居中、0x10000 上、0x100000 下
  private void updateTextPosition() {
    fontMetrics = textPaint.getFontMetrics();

    text = getProgress() + "%";
    textWidth = textPaint.measureText(text);

    // Baseline that centres the text's ascent-to-descent box inside a box as tall as the thumb.
    float v = thumbHeight / 2 - fontMetrics.descent
        + (fontMetrics.descent - fontMetrics.ascent) / 2;
    // Cases are sums of the key's flags, e.g. 65537 = 0x10001 left plus top; textY is always a
    // baseline.
    switch (textGravity) {
      case 65537: {
        textX = textWidth / 2;
        textY = -fontMetrics.ascent;
        break;
      }
      case 1048577: {
        textX = textWidth / 2;
        textY = thumbHeight - fontMetrics.bottom;
        break;
      }
      case 257: {
        textX = textWidth / 2;
        textY = v;
        break;
      }
      case 69632: {
        textX = thumbWidth / 2;
        textY = -fontMetrics.ascent;
        break;
      }
      case 1052672: {
        textX = thumbWidth / 2;
        textY = thumbHeight - fontMetrics.bottom;
        break;
      }
      case 4352: {
        textX = thumbWidth / 2;
        textY = v;
        break;
      }
      case 65552: {
        textX = thumbWidth - textWidth / 2;
        textY = -fontMetrics.ascent;
        break;
      }
      case 1048592: {
        textX = thumbWidth - textWidth / 2;
        textY = thumbHeight - fontMetrics.bottom;
        break;
      }
      case 272: {
        textX = thumbWidth - textWidth / 2;
        textY = v;
        break;
      }
    }

    // A positive offset lifts the text upward.
    textY -= textOffsetY;
  }
}
