/*
 * Shows download progress as a clockwise arc starting at the top, with the percentage text centred
 * in the view. Colours, text size, stroke width and round caps come from XML attributes when
 * given, or from the defaults otherwise, and are fixed into the paints at construction.
 * onSizeChanged fits the arc rectangle inside the view, and setProgress redraws.
 */
package cn.zenrevik.boom.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import cn.zenrevik.boom.R;

public class DownloadProgressView extends View {

  private Paint progressPaint;//下载进度画笔
  private Paint textPaint;//进度文字画笔
  private RectF arcRect;//弧形路径
  private int viewWidth;
  private int viewHeight;


  private int defaultStrokeWidth = 6;
  /**
   * 100% maps to 360 degrees.
   */
  private float degreesPerUnit = 3.6f;//每1%对应度数
  private int defaultTextSize = 40;//默认字体大小
  private int defaultColor = Color.WHITE;//默认颜色

  private int progress = 0;//进度
  private int textSize = defaultTextSize;//字体大小
  private int textColor = defaultColor;//字体颜色
  private int strokeWidth = defaultStrokeWidth;//进度宽度
  private int progressColor = defaultColor;//进度颜色
  private boolean roundCap = false;//进度笔是否用圆头

  public DownloadProgressView(Context context) {
    super(context);
    loadAttributes(context, null, 0, 0);
    initPaints();
  }

  public DownloadProgressView(Context context, AttributeSet attrs) {
    super(context, attrs);
    loadAttributes(context, attrs, 0, 0);
    initPaints();
  }

  public DownloadProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    loadAttributes(context, attrs, defStyleAttr, 0);
    initPaints();
  }

  private void loadAttributes(Context context, AttributeSet attrs, int defStyleAttr, int resId) {
    if (attrs != null) {
      TypedArray styledAttributes =
          context.obtainStyledAttributes(attrs, R.styleable.DownloadProgressStyle, defStyleAttr,
              resId);
      // Attributes are read by index within R.styleable.DownloadProgressStyle, each falling back
      // to its default; without attrs every field keeps its default.
      textSize = (int) styledAttributes.getDimension(3,
          defaultTextSize);
      textColor = styledAttributes.getColor(2,
          defaultColor);
      strokeWidth = (int) styledAttributes.getDimension(
          1, defaultStrokeWidth);
      progressColor = styledAttributes.getColor(0,
          defaultColor);
      roundCap =
          styledAttributes.getBoolean(4, false);
      styledAttributes.recycle();
    }
  }

  private void initPaints() {
    //初始化进度画笔
    progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    progressPaint.setColor(progressColor);
    progressPaint.setStyle(Paint.Style.STROKE);
    progressPaint.setStrokeWidth(strokeWidth);
    if (roundCap) progressPaint.setStrokeCap(Paint.Cap.ROUND);
    //初始化文字画笔
    textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    textPaint.setColor(textColor);
    textPaint.setStyle(Paint.Style.STROKE);
    textPaint.setTextSize(textSize);
  }

  @Override protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);
    viewWidth = w;
    viewHeight = h;
    // Half the stroke plus one pixel keeps the stroke inside the view: stroke 6 gives an inset of
    // 4.
    int padding = strokeWidth / 2 + 1;
    arcRect = new RectF(padding, padding, w - padding, h - padding);
  }

  /**
   * The arc starts at -90 degrees (twelve o'clock) and sweeps clockwise; progress 25 sweeps 90
   * degrees.
   */
  @Override protected void onDraw(Canvas canvas) {
    //绘制弧形
    canvas.drawArc(arcRect, -90, progress * degreesPerUnit, false, progressPaint);
    //绘制文字
    drawProgressText(canvas);
  }

  //居中绘制进度文字
  private void drawProgressText(Canvas canvas) {
    Rect rect = new Rect();
    String text = progress + "%";
    textPaint.getTextBounds(text, 0, text.length(), rect);
    Paint.FontMetricsInt fontMetrics = textPaint.getFontMetricsInt();
    // Centres the font's top-to-bottom box vertically: height 100, top -40, bottom 10 gives
    // (100-10-40)/2 + 40 = 65, so the box spans 25..75.
    int baseline = (viewHeight - fontMetrics.bottom + fontMetrics.top) / 2 - fontMetrics.top;
    // Centres horizontally using the measured bounds of the text.
    canvas.drawText(text, viewWidth / 2 - rect.width() / 2, baseline, textPaint);
  }

  //设置下载进度
  public void setProgress(int progress) {
    // Stored as given and redrawn at once.
    this.progress = progress;
    invalidate();
  }
}
