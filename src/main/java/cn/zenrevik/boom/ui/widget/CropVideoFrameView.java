/*
 * Draws a horizontal crop frame: two vertical handle bars joined by thin top and bottom strips,
 * with an optional translucent mask over the area between them. A drag on a handle reaches
 * onScroll through a GestureDetector, which changes leftOffset (zero or more) or rightOffset (zero
 * or less) within limits that keep a minimum gap between the handles. updateRects then rebuilds
 * every rectangle from the padding-based rest positions, and updateTouchRects applies the offsets,
 * stretches the strips and mask between the handles, and sizes the enlarged hit areas. A listener
 * receives start, per-move and end callbacks, and drags work only after setDragEnabled(true).
 */
package cn.zenrevik.boom.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.blankj.utilcode.util.SizeUtils;

public class CropVideoFrameView extends View {
  private int maskColor = Color.parseColor("#80000000");
  private int frameColor = Color.parseColor("#FF1F70");
  private int topBottomLineHeight;//上下边线的高度
  private int leftRightLineWidth;//左右边线的宽度
  private int viewWidth;
  private int viewHeight;

  private Paint framePaint;
  private Paint maskPaint;
  private Paint strokePaint;

  /**
   * Controls only the translucent fill between the handles; the handles and strips are drawn
   * either way.
   */
  private boolean maskVisible = true;

  /**
   * The two handle bars in view pixels, with the current offsets already applied; null until the
   * first updateRects.
   */
  private RectF leftRect;
  private RectF rightRect;
  /**
   * Each covers the half of its handle that faces the middle and is drawn square over the rounded
   * handle, so only the handle's outer corners look rounded.
   */
  private RectF leftInnerRect;
  private RectF rightInnerRect;
  private RectF topRect;
  private RectF bottomRect;
  private RectF middleRect;

  /**
   * Hit areas tested in onDown; each spans its handle plus twice the handle width on both sides,
   * clamped to the view.
   */
  private RectF leftTouchRect;
  private RectF rightTouchRect;

  /**
   * Horizontal shift of the left handle from its rest position at padding-left, kept between 0 and
   * the maxLeft computed in onScroll.
   */
  private float leftOffset;
  /**
   * Added to the handle rects in updateTouchRects, but onScroll always adds zero, so the vertical
   * shifts keep their initial 0.
   */
  private float leftOffsetY;
  /**
   * Shift of the right handle from its rest edge at width minus padding-right; kept at 0 or below
   * because that handle only moves left.
   */
  private float rightOffset;
  private float rightOffsetY;
  private boolean dragEnabled = false;
  private GestureDetector gestureDetector;
  /**
   * Smallest gap in pixels kept between the handles' inner edges; the setter turns negative values
   * into 0.
   */
  private float scrollInnerMiniWidth;//最小可滑动距离
  private OnDragFrameListener dragListener;//拖动监听

  public CropVideoFrameView(Context context) {
    super(context);
    init();
  }

  public CropVideoFrameView(Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);
    init();
  }

  public CropVideoFrameView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init();
  }

  public void init() {
    topBottomLineHeight = SizeUtils.dp2px(2);
    leftRightLineWidth = SizeUtils.dp2px(8);
    framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    framePaint.setColor(frameColor);
    framePaint.setStyle(Paint.Style.FILL);

    maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    maskPaint.setColor(maskColor);
    maskPaint.setStyle(Paint.Style.FILL);

    strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    strokePaint.setColor(frameColor);
    strokePaint.setStyle(Paint.Style.STROKE);
    strokePaint.setStrokeWidth(topBottomLineHeight);

    gestureDetector =
        new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
          boolean draggingLeft = false;//是否在拖动左滑块
          boolean draggingRight = false;//是否在拖动右滑块
          float lastLeftOffset;
          float lastRightOffset;

          @Override
          public boolean onDown(MotionEvent e) {
            // Returning false when dragging is disabled or the press misses both handles makes
            // onTouchEvent reject ACTION_DOWN, so the view gets no more events of that gesture and
            // onScroll never runs for it.
            if (!dragEnabled) return false;
            final float x = e.getX();
            final float y = e.getY();
            // The left handle is tested first, so when close handles have overlapping hit areas
            // the left one wins.
            if (leftTouchRect != null && leftTouchRect.contains(x, y)) {//点击按下在左滑块
              draggingLeft = true;
              draggingRight = false;
            } else if (rightTouchRect != null && rightTouchRect.contains(x, y)) {//点击按下在右滑块
              draggingRight = true;
              draggingLeft = false;
            } else {
              draggingLeft = false;
              draggingRight = false;
            }
            return draggingLeft || draggingRight;
          }

          @Override
          public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // The detector gives distanceX as previous minus current x, so a finger moving right
            // yields a negative value and the offset changes by its negation.
            if (distanceX == 0) return true;
            //只处理水平方向
            distanceY = 0;
            if (draggingLeft) {
              // Example: width 400, no padding, handle 16, minimum gap 50, right handle at rest
              // (left edge 384): 384-16-0-50 = 318, so the left handle can reach 318..334, 50 px
              // short of the right one.
              float maxLeft = rightRect.left - leftRightLineWidth - getInitLeft();
              maxLeft -= scrollInnerMiniWidth; // 预留最小可滑动距离
              if (distanceX < 0) {
                // Already at the limit and still pushing toward it: return without redrawing or
                // calling the listener.
                if (leftOffset == maxLeft) {
                  return true;
                }
              } else {
                if (leftOffset == 0) {
                  return true;
                }
              }
              lastLeftOffset = leftOffset;
              leftOffset += -distanceX;
              leftOffsetY += -distanceY;
              // The offset is clamped and distanceX is rewritten to the shift actually applied,
              // e.g. offset 310 with distanceX -20 gives 330, clamped to 318 and reported as -8.
              if (leftOffset < 0) { //防止超过滑动范围
                leftOffset = 0;
                distanceX = lastLeftOffset - leftOffset;
              } else if (leftOffset > maxLeft) {
                leftOffset = maxLeft;
                distanceX = lastLeftOffset - leftOffset;
              }
            } else if (draggingRight) {
              // 右滑块可偏移到的最左位置（负值），预留最小可滑动距离
              float maxRight = leftRect.right + scrollInnerMiniWidth + leftRightLineWidth
                  - getInitRight();
              // maxRight is negative. With the sizes above and the left handle at rest ending at
              // 16: 16+50+16-400 = -318, which puts the right handle's left edge at 66, 50 px past
              // the left handle.
              if (distanceX < 0) {
                if (rightOffset == 0) {//防止超过滑动范围
                  return true;
                }
              } else {
                if (rightOffset == maxRight) {//防止超过滑动范围
                  return true;
                }
              }
              lastRightOffset = rightOffset;
              rightOffset += -distanceX;
              rightOffsetY += -distanceY;
              // Mirrors the left clamp: 0 is the rest position and maxRight the farthest point to
              // the left.
              if (rightOffset > 0) {//防止超过滑动范围
                rightOffset = 0;
                distanceX = lastRightOffset - rightOffset;
              } else if (rightOffset < maxRight) {
                rightOffset = maxRight;
                distanceX = lastRightOffset - rightOffset;
              }
            } else {
              return false;
            }
            // Rebuilds the geometry from the rest positions plus the new offsets before the
            // redraw.
            updateRects();
            invalidate();
            if (dragListener != null) {
              // leftDrag false means the right handle moved; dx keeps the detector's sign, so it
              // is negative for a move to the right.
              dragListener.onDragFrame(draggingLeft, distanceX);
            }
            return true;
          }
        });
  }

  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);
    viewWidth = w;
    viewHeight = h;
    updateRects();
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    // Every event passes through the detector, and its result decides whether this view keeps
    // receiving the gesture.
    boolean ret = gestureDetector.onTouchEvent(event);
    // Start is reported only when the press landed on a handle; end is reported on every
    // ACTION_UP or ACTION_CANCEL, including when no drag started.
    if (event.getAction() == MotionEvent.ACTION_DOWN && ret) {
      if (dragListener != null) dragListener.onDragStart();
    } else if (event.getAction() == MotionEvent.ACTION_UP
        || event.getAction() == MotionEvent.ACTION_CANCEL) {
      if (dragListener != null) dragListener.onDragEnd();
    }
    return ret;
  }

  public interface OnDragFrameListener {
    void onDragStart();

    void onDragFrame(boolean leftDrag, float dx);

    void onDragEnd();
  }

  public int getInnerFrameWidth() {
    // Returns 0 before the first layout; afterwards it is the gap between the handles' inner
    // edges, offsets included.
    if (leftRect == null) return 0;
    return (int) (rightRect.left - leftRect.right);
  }

  public void setScrollInnerMiniWidth(float scrollInnerMiniWidth) {
    // The rects are rebuilt, but the current offsets are not clamped again here; the new gap
    // limits only the next scroll.
    this.scrollInnerMiniWidth = scrollInnerMiniWidth < 0 ? 0 : scrollInnerMiniWidth;
    updateRects();
    invalidate();
  }

  public void setDragEnabled(boolean dragEnabled) {
    // Read only in onDown, so it affects only presses that start after the change.
    this.dragEnabled = dragEnabled;
  }

  public void setMaskVisible(boolean maskVisible) {
    if (this.maskVisible != maskVisible) {
      this.maskVisible = maskVisible;
      invalidate();
    }
  }

  public int getTopBomLineHeight() {
    return topBottomLineHeight;
  }

  public int getLeftRightLineWidth() {
    return leftRightLineWidth;
  }

  public void setOnDragFrameListener(OnDragFrameListener dragListener) {
    this.dragListener = dragListener;
  }

  public void updateRects() {
    // Each call first resets every rect to its rest position and then lets updateTouchRects add
    // the offsets, so offsets are applied once per rebuild and never accumulate.
    int left = getInitLeft();
    int width = left + leftRightLineWidth;
    int height = viewHeight;
    if (leftRect == null) {
      leftRect = new RectF(left, 0, width, height);
    } else {
      leftRect.set(left, 0, width, height);
    }
    if (middleRect == null) {
      middleRect = new RectF(left + leftRightLineWidth, 0 + topBottomLineHeight,
          viewWidth - leftRightLineWidth, viewHeight - topBottomLineHeight);
    } else {
      middleRect.set(left + leftRightLineWidth, 0 + topBottomLineHeight,
          viewWidth - leftRightLineWidth, viewHeight - topBottomLineHeight);
    }
    left = getInitRight() - leftRightLineWidth;
    width = getInitRight();
    if (rightRect == null) {
      rightRect = new RectF(left, 0, width, height);
    } else {
      rightRect.set(left, 0, width, height);
    }
    // Inner half of the left handle; for a handle at 0..16 this gives 8..16.
    left = getInitLeft() + leftRightLineWidth / 2;
    width = getInitLeft() + leftRightLineWidth;
    height = viewHeight;
    if (leftInnerRect == null) {
      leftInnerRect = new RectF(left, 0, width, height);
    } else {
      leftInnerRect.set(left, 0, width, height);
    }
    left = getInitRight() - leftRightLineWidth;
    width = getInitRight() - leftRightLineWidth / 2;
    if (rightInnerRect == null) {
      rightInnerRect = new RectF(left, 0, width, height);
    } else {
      rightInnerRect.set(left, 0, width, height);
    }
    // The horizontal extents set here for the strips are replaced in updateTouchRects by the span
    // between the handles.
    left = leftRightLineWidth;
    width = getInitRight() - leftRightLineWidth;
    height = topBottomLineHeight;
    if (topRect == null) {
      topRect = new RectF(left, 0, width, height);
    } else {
      topRect.set(left, 0, width, height);
    }
    left = leftRightLineWidth;
    int top = viewHeight - topBottomLineHeight;
    width = getInitRight() - leftRightLineWidth;
    height = viewHeight;
    if (bottomRect == null) {
      bottomRect = new RectF(left, top, width, height);
    } else {
      bottomRect.set(left, top, width, height);
    }
    // Must run last, on freshly reset rects; running the offset step again without a reset would
    // shift the handles twice.
    updateTouchRects();
  }

  private int getInitLeft() {
    return getPaddingLeft();
  }

  private int getInitRight() {
    return viewWidth - getPaddingRight();
  }

  private void updateTouchRects() {
    if (leftRect == null) updateRects();
    leftRect.offset(leftOffset, leftOffsetY);
    leftInnerRect.offset(leftOffset, leftOffsetY);
    rightRect.offset(rightOffset, rightOffsetY);
    rightInnerRect.offset(rightOffset, rightOffsetY);
    // The strips and the mask follow the handles' inner edges, so the frame stays closed at any
    // offset.
    topRect.left = leftRect.right;
    topRect.right = rightRect.left;
    bottomRect.left = leftRect.right;
    bottomRect.right = rightRect.left;
    middleRect.left = topRect.left;
    middleRect.right = topRect.right;

    // Example: a handle at 0..16 gives 0-32 = -32, clamped to 0, and 16+32 = 48 on the right.
    float left = leftRect.left - (leftRect.right - leftRect.left) * 2;
    float right = leftRect.right + (leftRect.right - leftRect.left) * 2;
    if (left < 0) left = 0;
    if (right > viewWidth) right = viewWidth;
    if (leftTouchRect == null) {
      leftTouchRect = new RectF(left, leftRect.top, right, leftRect.bottom);
    } else {
      leftTouchRect.set(left, leftRect.top, right, leftRect.bottom);
    }

    left = rightRect.left - (rightRect.right - rightRect.left) * 2;
    right = rightRect.right + (rightRect.right - rightRect.left) * 2;
    if (left < 0) left = 0;
    if (right > viewWidth) right = viewWidth;
    if (rightTouchRect == null) {
      rightTouchRect = new RectF(left, rightRect.top, right, rightRect.bottom);
    } else {
      rightTouchRect.set(left, rightRect.top, right, rightRect.bottom);
    }
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    // The mask is painted first so the handles and strips cover its edges.
    if (maskVisible) canvas.drawRect(middleRect, maskPaint);
    drawFrames(canvas);
    drawInnerBars(canvas);
    drawTopBottomBars(canvas);
  }

  private void drawFrames(Canvas canvas) {
    // Only the outer handle bars are rounded, with TimelineDimens.tickInterval as both corner
    // radii.
    canvas.drawRoundRect(leftRect, TimelineDimens.tickInterval, TimelineDimens.tickInterval,
        framePaint);
    canvas.drawRoundRect(rightRect, TimelineDimens.tickInterval, TimelineDimens.tickInterval,
        framePaint);
  }

  private void drawInnerBars(Canvas canvas) {
    canvas.drawRect(leftInnerRect, framePaint);
    canvas.drawRect(rightInnerRect, framePaint);
  }

  private void drawTopBottomBars(Canvas canvas) {
    canvas.drawRect(topRect, framePaint);
    canvas.drawRect(bottomRect, framePaint);
  }
}
