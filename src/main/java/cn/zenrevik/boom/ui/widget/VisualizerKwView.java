/*
 * Draws audio amplitude data in one of three styles picked by drawType: bars rising from the
 * bottom, a filled wave mirrored about the middle, or three overlapping gradient-filled curves
 * that each take every third sample. updateWaveform turns two input arrays into the shared
 * amplitudes array and posts a redraw, and onDraw dispatches on drawType. Two runnables can step
 * the amplitudes up by deltas or down by 2, and both are removed on detach. The drawing methods
 * also rewrite negative amplitudes in place, so later frames see the changed values.
 */
package cn.zenrevik.boom.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Shader;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import java.util.Arrays;

/**
 * 音频数据可视化View，支持柱状、波形和三层曲线三种绘制方式
 */
public class VisualizerKwView extends View {
    /**
     * Recorded once, on the first size change.
     */
    private int measuredWidth;
    /**
     * Per-sample step for the rise and fall runnables, allocated at the first update with the
     * amplitudes length; fallRunnable overwrites every entry with 2.
     */
    private byte[] deltas;
    /**
     * riseRunnable posts itself again only while this is below 1, so starting from 0 it makes two
     * passes.
     */
    private int animStep;

    /**
     * 20 dp in pixels; updateWaveform also multiplies every sample by it.
     */
    private int edgePadding;
    /**
     * Shared by updateWaveform, both runnables and all three drawing methods. It is null before
     * the first update and holds barCount + 1 values after it.
     */
    private float[] amplitudes;
    private Path wavePath;

    /**
     * Three gradient stops with alpha 100 for the first curve. The setters swap in whole arrays,
     * which take effect at the next drawCurves.
     */
    private int[] firstColors = new int[]{Color.argb(100, 22, 188, 99),
            Color.argb(100, 218, 12, 144), Color.argb(100, 122, 188, 99)};

    private int[] secondColors = new int[]{Color.argb(100, 22, 88, 199),
            Color.argb(100, 218, 12, 144), Color.argb(100, 42, 188, 99)};
    private int[] threeColors = new int[]{Color.argb(100, 122, 58, 199),
            Color.argb(100, 218, 12, 144), Color.argb(100, 62, 188, 199)};

    public void setFirstColors(int[] firstColors) {
        this.firstColors = firstColors;
    }

    public void setSecondColors(int[] secondColors) {
        this.secondColors = secondColors;
    }

    public void setThreeColors(int[] threeColors) {
        this.threeColors = threeColors;
    }

    private void applyColors(Paint paint, int[] colors) {
        // Null positions spread the colours evenly across the view width; a new shader is built on
        // every call.
        paint.setShader(new LinearGradient(0, 0, getWidth(), 0, colors, null, Shader.TileMode.CLAMP));
    }

    private Rect clipRect = new Rect();

    public VisualizerKwView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public VisualizerKwView(Context context) {
        super(context);
        init(context);
    }


    public int dpToPx(Context context, int dp) {
        // Rounds half away from zero: at density 2.625, 20 dp gives 52.5 + 0.5 = 53.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f * (dp >= 0 ? 1 : -1));
    }

    /**
     * Field initialisers run before the constructor body, so the three paints already exist here.
     */
    private void init(Context context) {
        edgePadding = dpToPx(context, 20);
        wavePath = new Path();
        amplitudes = null;
        primaryPaint.setStrokeWidth(8f);
        // FILL_AND_STROKE adds half the stroke width around each filled shape: 8 px stroke for
        // primary and 2 px for the other two paints.
        primaryPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        primaryPaint.setColor(Color.WHITE);
        primaryPaint.setAntiAlias(true);

        secondaryPaint.setStrokeWidth(2f);
        secondaryPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        secondaryPaint.setAntiAlias(true);

        tertiaryPaint.setStrokeWidth(2f);
        tertiaryPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        tertiaryPaint.setAntiAlias(true);

        // Software layer for the whole view, used for every drawing style.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, primaryPaint);
        }

    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops both animation loops from posting after the view leaves the window.
        removeCallbacks(fallRunnable);
        removeCallbacks(riseRunnable);
        super.onDetachedFromWindow();
    }

    private Paint primaryPaint = new Paint();
    private Paint secondaryPaint = new Paint();
    private Paint tertiaryPaint = new Paint();
    /**
     * Sets the bar count and the sampling stride in updateWaveform, and with one extra slot the
     * amplitudes length.
     */
    private int barCount = 64;

    /**
     * 设置要绘制的两组采样数据
     *
     * @param waveform 第一组数据，倒序放在前半部分
     * @param weights  第二组数据，顺序放在后半部分
     */
    public void updateWaveform(float[] waveform, float[] weights) {
        if (waveform == null || weights == null) {
            return;
        }
        // Blocked or paused updates are dropped and the previous amplitudes stay.
        if (updatesBlocked) {
            return;
        }
        if (paused) {
            return;
        }
        int barWidth = waveform.length / barCount;
        float[] bytesNew = new float[barCount + 1];
        //第一组数据从barCount开始倒序隔位取出
        int j = 0;
        // With barCount 64 this takes waveform[64], [62] … [0] into slots 0–32, so waveform needs
        // at least 65 entries.
        for (int i = barCount; i >= 0; i -= 2) {
            float l = waveform[i] * edgePadding;
            bytesNew[j] = l;
            j++;

        }
        //第二组数据从0开始顺序隔位取出，覆盖前半部分的最后一位
        j--;
        for (int i = 0; i < barCount; i += 2) {
            float l = weights[i] * edgePadding;
            bytesNew[j] = l;
            j++;
        }
        amplitudes = bytesNew;
        // Allocated once. amplitudes is barCount + 1 long here, so the two lengths keep matching.
        if (deltas == null) {
            deltas = new byte[amplitudes.length];
        }
        postInvalidate();
    }

    private Runnable riseRunnable = new Runnable() {
        @Override
        public void run() {
            // Adds each delta and clamps at zero. deltas are bytes, so each step is between −128
            // and 127.
            for (int i = 0; i < amplitudes.length; i++) {
                amplitudes[i] = amplitudes[i] + deltas[i];
                if (amplitudes[i] < 0) {
                    amplitudes[i] = 0;
                }
            }
            if (animStep < 1) {
                postInvalidate();
                animStep++;
                postDelayed(this, 25);
            }
        }
    };
    /**
     * 1 draws bars, 2 the wave and 3 the curves; any other value draws nothing.
     */
    private int drawType = 1;

    private Runnable fallRunnable = new Runnable() {
        @Override
        public void run() {
            if (deltas == null) {
                return;
            }
            // Every delta becomes 2, so each pass lowers every amplitude by 2.
            Arrays.fill(deltas, (byte) 2);
            boolean performedWork = false;
            for (int i = 0; i < amplitudes.length; i++) {
                // The byte cast keeps only the low 8 bits, so values outside −128..127 wrap: 298 −
                // 2 = 296 becomes 40.
                amplitudes[i] = (byte) (amplitudes[i] - deltas[i]);
                if (amplitudes[i] > 0) {
                    performedWork = true;
                }
                if (amplitudes[i] < 0) {
                    amplitudes[i] = 0;
                }
            }
            // Repeats every 50 ms while any value stayed above zero after the subtraction, and
            // stops once none did.
            if (performedWork) {
                postInvalidate();
                postDelayed(this, 50);
            }
        }
    };

    private boolean updatesBlocked;

    private boolean paused = false;

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // While paused, nothing is drawn beyond what the base view draws.
        if (paused) {
            return;
        }
        switch (drawType) {
            case 1:
                drawLines(canvas);
                break;
            case 2:
                drawWave(canvas);
                break;
            case 3:
                drawCurves(canvas);
                break;
            default:
        }

    }

    /**
     * Redraws only when the type changes; invalidate requires the UI thread.
     */
    public void setDrawType(int drawType) {
        if (drawType != this.drawType) {
            this.drawType = drawType;
            invalidate();
        }
    }

    /**
     * Reused point buffer, grown to four floats per amplitude when it is too small.
     */
    private float[] linePoints;

    private void drawLines(Canvas canvas) {
        if (amplitudes == null) {
            return;
        }
        if (linePoints == null || linePoints.length < amplitudes.length * 4) {
            linePoints = new float[amplitudes.length * 4];
        }
        clipRect.set(0, 0, getWidth(), getHeight());
        // Integer division: a 1000 px view gives baseX 15, with bars centred at 15i + 7 and the
        // last 40 px left empty.
        final int baseX = clipRect.width() / barCount;
        final int height = clipRect.height();
        // Each bar goes from the bottom edge up by 1.5 × amplitude; only the first barCount values
        // are used.
        for (int i = 0; i < barCount; i++) {
            //两个点确定一条线
            int x = baseX * i + baseX / 2;
            linePoints[i * 4] = x;
            linePoints[i * 4 + 1] = height;

            linePoints[i * 4 + 2] = x;
            linePoints[i * 4 + 3] = height - this.amplitudes[i] * 1.5f;
        }
        canvas.drawLines(linePoints, primaryPaint);
    }

    /**
     * Renders the waveform.
     */
    private void drawWave(Canvas canvas) {
        if (amplitudes == null) {
            return;
        }
        clipRect.set(0, 0, getWidth(), getHeight());
        //每一条数据占的宽度
        final int baseX = clipRect.width() / barCount;
        //以中线为基准
        final int height = clipRect.height() / 2;
        wavePath.reset();
        //设置path的起始坐标
        wavePath.moveTo(0, height);
        float oldX = 0;
        float oldY = height;
        //绘制上半部分波形
        for (int i = 0; i < barCount; i++) {
            //取绝对值
            if (amplitudes[i] < 0) {
                // Negative samples are flipped to positive in the shared array, not just for this
                // frame.
                amplitudes[i] = -amplitudes[i];
            }
            float x = baseX * i + baseX / 2;
            float y = height - this.amplitudes[i] * 1.5f;
            float endX = (x + oldX) / 2f;
            float endY = (y + oldY) / 2f;

            Log.d("Path", "px:" + oldX + ",py:" + oldY + "-->x" + endX + ",y:" + endY);
            //两个坐标点决定一段
            wavePath.quadTo(oldX, oldY, endX, endY);
            oldX = x;
            oldY = y;
        }
        wavePath.quadTo(oldX, oldY, getWidth(), height);
        // Turns at the right edge down to the mirror of the extra value amplitudes[barCount],
        // below the midline.
        wavePath.quadTo(getWidth(), height, oldX, amplitudes[barCount] * 1.5f + height);
        //绘制下半部分波形
        for (int i = barCount; i > 0; i--) {
            if (amplitudes[i] < 0) {
                amplitudes[i] = -amplitudes[i];
            }
            float x = baseX * i + baseX / 2;
            float y = amplitudes[i] * 1.5f + height;
            wavePath.quadTo(oldX, oldY, (x + oldX) / 2f, (y + oldY) / 2f);
            oldX = x;
            oldY = y;
        }
        wavePath.quadTo(oldX, oldY, 0, height);
        wavePath.close();
        canvas.drawPath(wavePath, primaryPaint);
    }

    private void drawCurves(Canvas canvas) {
        if (amplitudes == null) {
            return;
        }
        clipRect.set(0, 0, getWidth(), getHeight());

        final int baseX = clipRect.width() / barCount;
        final int height = clipRect.height() / 2;

        wavePath.reset();
        wavePath.moveTo(0, height);

        //渲染第一条线路
        float oldX = 0;
        //初始化第一个点位置
        float oldY = height;
        // The first curve uses indices 0, 3 … 63 going right and 64, 61 … 1 coming back. The
        // second and third curves start at 1 and 2 on the way out.
        for (int i = 0; i < barCount; i += 3) {
            //负值按127处理
            if (amplitudes[i] < 0) {
                // Negative samples become 127 in the shared array, and the change lasts into later
                // frames.
                amplitudes[i] = 127;
            }
            float x = baseX * i + baseX / 2;
            float y = height - this.amplitudes[i] * 1.5f;
            //贝塞尔曲线
            wavePath.quadTo(oldX, oldY, (x + oldX) / 2f, (y + oldY) / 2f);
            oldX = x;
            oldY = y;
        }
        wavePath.quadTo(oldX, oldY, getWidth(), height);
        wavePath.quadTo(getWidth(), height, oldX, amplitudes[barCount] * 1.5f + height);
        //从右往左渲染下半部分
        for (int i = barCount; i > 0; i -= 3) {
            if (amplitudes[i] < 0) {
                amplitudes[i] = 127;
            }
            float x = baseX * i + baseX / 2;
            float y = amplitudes[i] * 1.5f + height;
            //贝塞尔曲线
            wavePath.quadTo(oldX, oldY, (x + oldX) / 2f, (y + oldY) / 2f);
            oldX = x;
            oldY = y;
        }
        //回到起点
        wavePath.quadTo(oldX, oldY, 0, height);

        wavePath.close();
        applyColors(primaryPaint, firstColors);
        canvas.drawPath(wavePath, primaryPaint);
        // primaryPaint is shared with the bar and wave styles, so its shader is removed after use.
        primaryPaint.setShader(null);

        //渲染第二条线路
        wavePath.reset();
        wavePath.moveTo(0, height);
        oldX = 0;
        oldY = height;
        for (int i = 1; i < barCount; i += 3) {
            if (amplitudes[i] < 0) {
                amplitudes[i] = 127;
            }
            float x = baseX * i + baseX / 2;
            float y = height - this.amplitudes[i] * 1.5f;
            wavePath.quadTo(oldX, oldY, (x + oldX) / 2f, (y + oldY) / 2f);
            oldX = x;
            oldY = y;
        }
        wavePath.quadTo(oldX, oldY, getWidth(), height);
        wavePath.quadTo(getWidth(), height, oldX, amplitudes[barCount] * 1.5f + height);
        //从右往左渲染下半部分
        for (int i = barCount - 1; i >= 0; i -= 3) {
            if (amplitudes[i] < 0) {
                amplitudes[i] = 127;
            }
            float x = baseX * i + baseX / 2;
            float y = amplitudes[i] * 1.5f + height;
            //贝塞尔曲线
            wavePath.quadTo(oldX, oldY, (x + oldX) / 2f, (y + oldY) / 2f);
            oldX = x;
            oldY = y;
        }
        //回到起点
        wavePath.quadTo(oldX, oldY, 0, height);

        wavePath.close();
        applyColors(secondaryPaint, secondColors);
        canvas.drawPath(wavePath, secondaryPaint);

        //渲染第三条线路
        wavePath.reset();
        wavePath.moveTo(0, height);
        oldX = 0;
        oldY = height;
        for (int i = 2; i < barCount; i += 3) {
            if (amplitudes[i] < 0) {
                amplitudes[i] = 127;
            }
            float x = baseX * i + baseX / 2;
            float y = height - this.amplitudes[i] * 1.5f;
            //贝塞尔曲线
            wavePath.quadTo(oldX, oldY, (x + oldX) / 2f, (y + oldY) / 2f);
            oldX = x;
            oldY = y;
        }

        wavePath.quadTo(oldX, oldY, getWidth(), height);

        wavePath.quadTo(getWidth(), height, oldX, amplitudes[barCount] * 1.5f + height);
        // The third curve returns along 62, 59 … 2.
        for (int i = barCount - 2; i >= 0; i -= 3) {
            if (amplitudes[i] < 0) {
                amplitudes[i] = 127;
            }

            float x = baseX * i + baseX / 2;
            float y = amplitudes[i] * 1.5f + height;
            //贝塞尔曲线
            wavePath.quadTo(oldX, oldY, (x + oldX) / 2f, (y + oldY) / 2f);
            oldX = x;
            oldY = y;
        }
        //回到起点
        wavePath.quadTo(oldX, oldY, 0, height);
        wavePath.close();
        applyColors(tertiaryPaint, threeColors);
        // secondaryPaint and tertiaryPaint keep their gradient until the next drawCurves replaces
        // it.
        canvas.drawPath(wavePath, tertiaryPaint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldW, int oldH) {
        super.onSizeChanged(w, h, oldW, oldH);
        // Only the first size change is recorded; later resizes leave measuredWidth as it was.
        if (measuredWidth == 0) {
            measuredWidth = getMeasuredWidth();
            int viewWidth = measuredWidth;
        }
    }
}
