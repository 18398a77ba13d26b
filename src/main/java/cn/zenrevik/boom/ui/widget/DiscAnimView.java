/*
 * Draws a spinning disc made from an album image, with a small time badge. setAlbumBitmap turns
 * the image into a ring with centre label circles once the radius is known, or stores it until
 * onSizeChanged can do so. A repeating animator adds one degree per tick unless paused, and
 * rotateBy lets a caller set the angle from a stream of absolute angles instead, pausing the
 * auto-spin. onDraw centres the disc horizontally with its centre on the bottom edge.
 */
package cn.zenrevik.boom.ui.widget;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.blankj.utilcode.util.SizeUtils;

public class DiscAnimView extends View {
  private ValueAnimator rotateAnimator;
  private Bitmap albumBitmap;
  private int viewWidth;
  private int viewHeight;
  /**
   * Radius of the composed disc bitmap, 0 until the first layout.
   */
  private int discRadius;
  private float rotation;
  private boolean paused;
  /**
   * Last angle passed to rotateBy; 0 means no baseline yet.
   */
  private float lastAngle;
  private String timeText;
  private Paint timePaint;//时长文字画笔
  private float timeCornerX;//x半径
  private float timeCornerY;//y半径
  private RectF timeRect;
  private Paint timeBgPaint;
  private boolean timeVisible = true;//时间指示器是否可见

  public DiscAnimView(Context context) {
    super(context);
    initView(context);
  }

  public DiscAnimView(Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);
    initView(context);
  }

  public DiscAnimView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initView(context);
  }

  public void setAlbumBitmap(Bitmap albumBitmap) {
    // Before the first layout discRadius is 0, so the raw image is kept and onSizeChanged composes
    // it later.
    if (discRadius > 0) {
      this.albumBitmap = Bitmap.createBitmap(discRadius * 2, discRadius * 2, Bitmap.Config.ARGB_8888);
      Canvas canvas = new Canvas(this.albumBitmap);
      Path path = new Path();
      int paddingWidth = SizeUtils.dp2px(2);
      path.addCircle(discRadius, discRadius, discRadius - paddingWidth, Path.Direction.CCW);
      path.close();
      canvas.save();
      // The clip is a circle inset by 2 dp; XOR with a 22 dp circle removes the centre, so the
      // album image shows only as a ring.
      canvas.clipPath(path);

      Path path2 = new Path();
      path2.addCircle(discRadius, discRadius, SizeUtils.dp2px(22), Path.Direction.CCW);
      path2.close();
      canvas.clipPath(path2, Region.Op.XOR);
      int padding = paddingWidth / 2;
      // The image is scaled into the square inset by 1 dp on each side.
      canvas.drawBitmap(albumBitmap, new Rect(0, 0, albumBitmap.getWidth(), albumBitmap.getHeight()),
          new RectF(padding, padding, discRadius * 2 - padding, discRadius * 2 - padding), null);
      canvas.restore();

      path.reset();
      path.addCircle(discRadius, discRadius, discRadius, Path.Direction.CCW);
      path.close();
      canvas.save();
      canvas.clipPath(path);
      path2.reset();
      path2.addCircle(discRadius, discRadius, SizeUtils.dp2px(2), Path.Direction.CCW);
      path2.close();
      // The second pass clips to the full circle minus a 2 dp centre hole, paints the 22 dp and 17
      // dp label circles and a 4 dp translucent rim stroke, and only the rim's inner half falls
      // inside the clip.
      canvas.clipPath(path2, Region.Op.XOR);
      Paint cirlcePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
      cirlcePaint.setStyle(Paint.Style.FILL);
      cirlcePaint.setColor(Color.parseColor("#DA4453"));
      canvas.drawCircle(discRadius, discRadius, SizeUtils.dp2px(22), cirlcePaint);
      cirlcePaint.setColor(Color.parseColor("#FF4D6A"));
      canvas.drawCircle(discRadius, discRadius, SizeUtils.dp2px(17), cirlcePaint);
      cirlcePaint.setColor(Color.parseColor("#801A1A1A"));
      cirlcePaint.setStyle(Paint.Style.STROKE);
      cirlcePaint.setStrokeWidth(paddingWidth * 2);
      canvas.drawCircle(discRadius, discRadius, discRadius, cirlcePaint);
      canvas.restore();
    } else {
      this.albumBitmap = albumBitmap;
    }
  }

  private void initView(Context context) {
    timeText = "00:00";
    timeBgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    timeBgPaint.setColor(Color.parseColor("#FFFF4D6A"));
    timeRect = new RectF();
    timePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    timePaint.setColor(Color.WHITE);
    timePaint.setFakeBoldText(true);
    timePaint.setTextSize(SizeUtils.sp2px(10));
    timePaint.setTextAlign(Paint.Align.CENTER);
    setLayerType(LAYER_TYPE_SOFTWARE, null);
    // Its values are never read; the animator serves only as a repeating per-frame tick.
    rotateAnimator = ObjectAnimator.ofFloat(0, 1);
    rotateAnimator.setRepeatCount(ValueAnimator.INFINITE);
    rotateAnimator.addUpdateListener(animation -> {
      if (!paused) {
        // The step is one degree per frame, so the spin speed depends on the frame rate.
        rotation += 1;
        if (rotation >= 360) {
          rotation = 0;
        }
      }
      // A redraw is posted on every tick even when paused, so angles set through rotateBy appear
      // while the animator runs.
      postInvalidate();
    });
  }

  public void setPaused(boolean paused) {
    this.paused = paused;
  }

  public void rotateBy(float angle) {
    paused = true;
    // The first call only records the angle, so rotation does not jump by the absolute value.
    if (lastAngle == 0) {
      lastAngle = angle;
    }
    rotation += angle - lastAngle;
    lastAngle = angle;
    // Example: rotation 10 and a delta of -30 give -20, stored as 340.
    if (rotation < 0) {
      rotation = 360 - Math.abs(rotation);
    } else if (rotation > 360) {
      rotation %= 360;
    }
  }

  public void startRotation() {
    rotateAnimator.start();
  }

  public void stopRotation() {
    rotateAnimator.cancel();
  }

  @Override protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);
    viewWidth = w;
    viewHeight = h;
    // The radius is the smaller side, capped at half the larger one: 200x80 gives 80 and 100x100
    // gives 50.
    discRadius = Math.min(viewWidth, viewHeight);
    if (discRadius > Math.max(viewWidth, viewHeight) / 2) {
      discRadius = Math.max(viewWidth, viewHeight) / 2;
    }
    if (discRadius > 0 && albumBitmap != null) {
      setAlbumBitmap(albumBitmap);
    }
    // The badge is 46x15 dp, centred horizontally, with its top placed as if it were a 30 dp tall
    // box centred vertically.
    int left = (w - SizeUtils.dp2px(46)) / 2;
    int top = (h - SizeUtils.dp2px(30)) / 2;
    timeRect.set(left, top, left + SizeUtils.dp2px(46), top + SizeUtils.dp2px(15));
    timeCornerX = SizeUtils.dp2px(15) / 2;
    timeCornerY = SizeUtils.dp2px(15) / 2;
  }

  @Override protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    if (albumBitmap == null) return;
    canvas.clipRect(0, 0, getWidth(), getHeight());
    // This puts the disc centre at (width/2, height), so only the top half shows; e.g. 200x80 with
    // radius 80 shifts by (20, 0).
    canvas.translate((getWidth() - albumBitmap.getWidth()) / 2, getHeight() - discRadius);
    canvas.save();
    canvas.rotate(rotation, discRadius, discRadius);
    canvas.drawBitmap(albumBitmap, 0, 0, null);
    // The restore undoes only the rotation, so the badge and text are drawn in the translated
    // coordinates.
    canvas.restore();
    if (!TextUtils.isEmpty(timeText)) {
      canvas.drawRoundRect(timeRect, timeCornerX, timeCornerY, timeBgPaint);
      canvas.drawText(timeText, getWidth() / 2, discRadius / 2 - SizeUtils.dp2px(4), timePaint);
    }
  }

  public void resumeRotation() {
    paused = false;
  }

  public String getTimeValue() {
    return timeText;
  }

  public void setTimeValue(String timeValue) {
    // No redraw is requested here; the new text appears on the next draw, such as the next
    // animator tick.
    timeText = timeValue;
  }
}
