/*
 * Draws lyric lines that scroll to the line matching the player position, and turns a vertical
 * drag into a new time that becomes the start of a looped playback window. A CountdownTimer
 * started in resume calls onTimer, which relocates the current line and, unless seekCompletion is
 * set, seeks back to audioStartTime once playback nears the end of the window. onDraw locates
 * either the player position or dragEndTime in the current Lyrics, places lineRect from
 * activeLine, lineOffset and baselineY, and paints each line; word-timed lyrics get the active
 * line split into two clipped halves. onTouchEvent sends vertical moves past the touch slop to
 * dragTo; on release it seeks, resumes playback and reports the new start to the OnScrollListener.
 * release removes the lyrics observer and stops the timer.
 */
package cn.zenrevik.boom.ui.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathDashPathEffect;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.zenrevik.boom.R;
import cn.zenrevik.boom.ui.make.player.MakePlayerManager;
import cn.zenrevik.boom.ui.make.player.PlayProgress;
import cn.zenrevik.player.callback.impl.LyricsListenerAdapter;
import cn.zenrevik.player.lyrics.Lyrics;
import cn.zenrevik.player.lyrics.LyricsDefine;
import cn.zenrevik.player.lyrics.LyricsDefine.LyricsPosition;
import cn.zenrevik.player.lyrics.LyricsDefine.LyricsSearchStatus;
import cn.zenrevik.player.lyrics.LyricsDefine.LyricsType;
import cn.zenrevik.player.messagemgr.MessageCenter;
import cn.zenrevik.player.messagemgr.MessageItem;
import cn.zenrevik.player.messagemgr.MsgID;
import cn.zenrevik.player.modulemgr.ModuleManager;
import cn.zenrevik.player.util.CountdownTimer;

import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.SizeUtils;

import java.util.List;

/**
 * 歌词显示控件
 * <p/>
 * 支持拖动歌词调整播放位置，并通过消息中心接收歌词下载的通知。
 */

public class AudioLyricView extends View implements CountdownTimer.TimerListener {

    private Context context;
    private Resources resources;
    private Paint textPaint;
    private Paint dashPaint;
    private Selectable seekbarCallback;
    private int textSize;
    private int highlightColor;
    private int normalColor;
    private int highlightTextSize;
    private int lightGrayColor;
    private int lineHeight;
    /**
     * Number of rows shown when not in full mode; sets the compact layout height and, when even,
     * shifts baselineY up by extraLineSpacing.
     */
    private int visibleLines = 3;
    /**
     * Gap added to the text size to form lineHeight; can be overridden by a layout attribute.
     */
    private int extraLineSpacing = SizeUtils.dp2px(14.0F);

    /**
     * True from the first dragTo call that passes the 6 px threshold until release or cancel;
     * while set, onDraw follows dragEndTime instead of the player.
     */
    private boolean dragging = false;
    private Paint timePaint;

    // 拖动的起始值
    private int dragStartTime;
    // 拖动过程的最后值, 松手的时候播放此值
    private int dragEndTime;

    /**
     * Drag end time saved by prepareDrag, so a drag that starts while the hint is visible resumes
     * from it rather than from the player position.
     */
    private int pendingSeekTime;
    /**
     * Set once vertical movement passes touchSlop; finishDrag clears it 500 ms after release, and
     * while it is set onTimer skips refreshing and loop checks.
     */
    private boolean touchScrolling;
    private boolean hintVisible;

    /**
     * Hides the time hint and redraws; both posted and run directly so that any pending hide
     * happens at once.
     */
    private Runnable hideHintRunnable = new Runnable() {
        @Override
        public void run() {
            hintVisible = false;
            invalidate();
        }
    };

    private String hitString = "好音质 用示例音乐";


    //歌词滚动 直接偏移, 非正常的lineheight偏移
    private int lineOffset;
    /**
     * Full mode uses the highlight color for the active line, allows fading and lets the view wrap
     * its content instead of showing visibleLines rows.
     */
    private boolean fullLyric;

    private int superLargeTextSizeRes = R.dimen.nowplay_textSize_super_large;

    private int largeTextSizeRes = R.dimen.nowplay_textSize_large;
    private int middleTextSizeRes = R.dimen.nowplay_textSize_middle;
    private int smallTextSizeRes = R.dimen.nowplay_textSize_small;
    private float dragRatio = (float) 0.3;// 自定义拖动系数
    private int animationDuration = 500;// 自定义动画时长
    // 不同大小的歌词
    public enum LyricSize {
        Small, Middle, Large, SuperLarge
        ;

        /**
         * Maps a stored ordinal back to a size, falling back to Middle for anything out of range:
         * 2 gives Large, while -1 or 7 give Middle.
         */
        public static LyricSize valueOf(int ordinal) {
            if (ordinal >= 0 && ordinal < values().length) {
                return values()[ordinal];
            }

            return Middle;
        }
    }

    private Path dashPath = new Path();
    /**
     * Radius of the dot stamped along the time indicator, and a small vertical nudge for the
     * indicator and its text.
     */
    private int tickOffset;
    /**
     * Distance between stamped dots on the indicator line.
     */
    private int tickSpacing;
    private int rightPadding;
    private int timeMargin;
    private Bitmap playFromHereBitmap;
    private LyricsType lyricsType = LyricsType.LRC;

    private LyricsSearchStatus searchStatus = LyricsSearchStatus.INITIALIZATION;
    // 手指点击事件在Down的时候的坐标
    private float downX, downY;
    private Rect lineRect = new Rect();
    private Rect clipRect = new Rect();
    /**
     * Recomputed on each draw; the active line's baseline sits one lineHeight above it, and
     * drawTimeIndicator, isInHintArea and dragTo all measure from it.
     */
    private int baselineY;
    /**
     * Shared scratch result filled by every locate call; lineIndex and percent are read right
     * after each call.
     */
    private LyricsPosition lyricPosition = new LyricsPosition();
    private boolean active;
    private CountdownTimer timer;
    private MessageItem lyricsObserver;
    /**
     * Cleared by resume; while true, download callbacks do not change the lyrics type.
     */
    private boolean lyricsCallbackPaused;
    private int wordProgress = 0;
    /**
     * Written on refresh and draw but not read by this class.
     */
    private int drawnActiveLine;
    /**
     * Line index currently scrolled into place; -1 until a line is located.
     */
    private int activeLine = -1;
    /**
     * Line under the finger when the drag began; dragTo counts whole-line offsets from it.
     */
    private int dragLine;
    /**
     * Finger travel since the drag began, in pixels; positive means the finger moved down.
     */
    private float dragOffset;
    private float scrollY = -1.0F;
    private OnCustomClickListener customClickListener;
    private OnScrollListener scrollListener;

    /**
     * Loop start in milliseconds; checkLoopPlayback seeks back here and it is reported to the
     * OnScrollListener after a drag.
     */
    private int audioStartTime = 1;
    /**
     * Blocks checkLoopPlayback; it is set after one loop seek and stays set until the caller
     * clears it here.
     */
    public void setSeekCompletion(boolean seekCompletion){
        this.seekCompletion = seekCompletion;  //播放完成
    }
    private boolean seekCompletion;

    /**
     * Both constructors go through init; with no attributes, readAttributes returns early and the
     * field defaults stay.
     */
    public AudioLyricView(Context context) {
        super(context);
        this.context = context;
        init(context, null);

    }

    public AudioLyricView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init(context, attrs);

    }

    /**
     *
     * 当歌词开始显示的时候，希望时间轮转，暂停的时候请停止时间轮转的时钟
     */
    public void pause() {
        // Clearing active makes refreshLyric return early even if a timer tick still arrives.
        active = false;
        if(timer != null && timer.isRunning()) {
            timer.stop();
        }
    }

    /**
     * Restarts the tick, enables download callbacks again and assumes word-timed lyrics until a
     * download reports the real type. Setting lineOffset to lineHeight places the located line
     * directly, without a slide-in.
     */
    public void resume() {
        active = true;
        if(timer !=null && !timer.isRunning()) {
            timer.start(50);
        }
        lyricsCallbackPaused = false;
        lyricsType = LyricsType.LRCX;
        Lyrics lyrics = ModuleManager.getLyrics().getCurrentLyrics();
        if (lyrics != null && lyrics.locate(MakePlayerManager.getInstance().getPosition(), lyricPosition)) {
            activeLine = lyricPosition.lineIndex;
            lineOffset = lineHeight;
        }
        invalidate();
    }

    /**
     * readAttributes must run first because setLyricTextSize reads the resource ids and
     * extraLineSpacing it fills in. The 27sp lineHeight here only seeds fadeRange;
     * setLyricTextSize then replaces it with the chosen size.
     */
    private void init(Context context, AttributeSet attrs) {
        readAttributes(context, attrs);
        // Observer for lyric downloads; a successful download with new lyrics switches between
        // line-timed and word-timed drawing.
        lyricsObserver = new LyricsListenerAdapter() {
            @Override
            public void onLyricsDownloaded(LyricsDefine.DownloadStatus downloadStatus, Lyrics base,
                                           Lyrics newLyrics, boolean fromCache) {
                if (lyricsCallbackPaused) {
                    return;
                }
                if (downloadStatus == LyricsDefine.DownloadStatus.SUCCESS && newLyrics != null) {
                    lyricsType = newLyrics.getType();
                    invalidate();
                }
            }
        };


        // Registered for the life of the view; release is the only place it is removed.
        MessageCenter.addObserver(MsgID.OBSERVER_LYRICS, lyricsObserver);

        timer = new CountdownTimer(this);

        resources = context.getResources();
        // The platform touch slop replaces the default of 32 used before init.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        tickOffset = SizeUtils.dp2px(1);
        tickSpacing = SizeUtils.dp2px(8);
        rightPadding = SizeUtils.dp2px(24);
        timeMargin = SizeUtils.dp2px(10);
        lineHeight = SizeUtils.sp2px(27);//显示行高
        lineOffset = lineHeight;
        fadeRange = lineHeight * 2;
        highlightColor=resources.getColor(R.color.high_color_FF1F70);
        lightGrayColor = resources.getColor(R.color.kw_common_cl_light_gray);
        normalColor = resources.getColor(R.color.kw_common_cl_white_alpha_60);

        initPaints();
        loadBitmap();

        searchStatus = ModuleManager.getLyrics().getSearchStatus();

        //默认设为大字体
        setLyricTextSize(LyricSize.Large);
        setOnTouchListener(getTouchListener());
    }

    /**
     * Reads the DrawLyricView styleable by index; each default matches the matching field's
     * initial value. The TypedArray is recycled even if a read throws.
     */
    private void readAttributes(Context context, AttributeSet attrs) {
        if (null == attrs) return;
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.DrawLyricView);
        try {
            //可视行数
            visibleLines = typedArray.getInteger(4, 3);
            //行间距
            extraLineSpacing = typedArray.getDimensionPixelSize(2, SizeUtils.dp2px(14));
            //字体大小
            superLargeTextSizeRes = typedArray.getResourceId(1, R.dimen.nowplay_textSize_super_large);
            largeTextSizeRes = typedArray.getResourceId(1, R.dimen.nowplay_textSize_large);
            middleTextSizeRes = typedArray.getResourceId(3, R.dimen.nowplay_textSize_middle);
            smallTextSizeRes = typedArray.getResourceId(6, R.dimen.nowplay_textSize_small);
            dragRatio = typedArray.getFloat(5, 0.3f);
            animationDuration = typedArray.getInteger(0, 500);
        } finally {
            typedArray.recycle();
        }
    }

    /**
     * Text is centered so a line can be drawn at the horizontal middle of lineRect; time text is
     * left-aligned at timeMargin.
     */
    private void initPaints() {
        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setTextAlign(Paint.Align.CENTER);

        timePaint = new Paint();
        timePaint.setAntiAlias(true);
        timePaint.setColor(lightGrayColor);
        timePaint.setTextAlign(Paint.Align.LEFT);
        int textSize = SizeUtils.sp2px(12);
        timePaint.setTextSize(textSize);

        // Copies timePaint's antialiasing, gray color and 12sp size; drawTimeIndicator then gives
        // it its own alpha and path effect.
        dashPaint = new Paint(timePaint);
    }

    private void loadBitmap() {
        playFromHereBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.nowplay_play_from_here);
    }

    /**
     * The timer is nulled after stopping, so later pause and resume calls skip it and cannot
     * restart ticks.
     */
    public void release() {
        MessageCenter.removeObserver(MsgID.OBSERVER_LYRICS, lyricsObserver);
        if(timer != null && timer.isRunning()) {
            timer.stop();
        }
        timer = null;
    }

    /**
     * Skips the redraw when the color is unchanged.
     */
    public void setLyricHighColor(int color) {
        if (highlightColor == color) {
            return;
        }
        highlightColor = color;
        invalidate();
    }

    public void setLyricTextSize(LyricSize lyricSize) {
        setLyricTextSize(lyricSize, true);
    }

    /**
     * Each size loads one dimension for both normal and highlighted text, and lineHeight is that
     * size plus extraLineSpacing. For example, a 60 px size with 42 px spacing gives 186 px lines.
     * lineOffset is reset so the current line sits fully in place. A null size matches no branch
     * and returns with nothing changed. If a resource lookup throws, the error is swallowed and
     * earlier values stay in place.
     */
    public void setLyricTextSize(LyricSize lyricSize, boolean updateImmediately) {

        try {
            if (lyricSize == LyricSize.Large) {
                textSize = resources.getDimensionPixelSize(largeTextSizeRes);
                highlightTextSize = resources.getDimensionPixelSize(largeTextSizeRes);
                lineHeight = resources.getDimensionPixelSize(largeTextSizeRes) + extraLineSpacing;
                lineOffset = lineHeight;
            } else if (lyricSize == LyricSize.Middle) {
                textSize = resources.getDimensionPixelSize(middleTextSizeRes);
                highlightTextSize = resources.getDimensionPixelSize(middleTextSizeRes);
                lineHeight = resources.getDimensionPixelSize(middleTextSizeRes) + extraLineSpacing;
                lineOffset = lineHeight;
            } else if (lyricSize == LyricSize.Small) {
                textSize = resources.getDimensionPixelSize(smallTextSizeRes);
                highlightTextSize = resources.getDimensionPixelSize(smallTextSizeRes);
                lineHeight = resources.getDimensionPixelSize(smallTextSizeRes) + extraLineSpacing;
                lineOffset = lineHeight;
            } else if (lyricSize == LyricSize.SuperLarge) {
                textSize = resources.getDimensionPixelSize(superLargeTextSizeRes);
                highlightTextSize = resources.getDimensionPixelSize(superLargeTextSizeRes);
                lineHeight = resources.getDimensionPixelSize(superLargeTextSizeRes) + extraLineSpacing;
                lineOffset = lineHeight;
            } else {
                return;
            }
        } catch (Throwable e) {
        }
        // Passes the size to the lyrics module in dp, then relocates the active line for the new
        // geometry.
        ModuleManager.getLyrics().setTextSize(SizeUtils.px2dp(textSize));

        Lyrics lyrics = ModuleManager.getLyrics().getCurrentLyrics();
        if (lyrics == null) {
            invalidate();
            return;
        }
        lyrics.locate(MakePlayerManager.getInstance().getPosition(), lyricPosition);
        activeLine = lyricPosition.lineIndex;

        invalidate();
    }

    /**
     * If a hide was still pending, removeCallbacks returns true and the hint is hidden now. Only
     * LinearLayout and RelativeLayout parents are resized. Full mode wraps content and drops the
     * top margin. Compact mode is visibleLines rows tall, for example 3 × 62 = 186 px, with a 5sp
     * bottom margin.
     */
    public void setFullLyric(boolean fullLyric) {
        if (removeCallbacks(hideHintRunnable)) {
            hideHintRunnable.run();
        }
        this.fullLyric = fullLyric;
        if (getParent() instanceof LinearLayout) {

            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) getLayoutParams();
            if (fullLyric) {
                layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                layoutParams.setMargins(0, 0, 0, layoutParams.bottomMargin);
            } else {
                layoutParams.height = lineHeight * this.visibleLines;
                layoutParams.setMargins(0, layoutParams.topMargin, 0, SizeUtils.sp2px(5));
            }
            setLayoutParams(layoutParams);
        } else if (getParent() instanceof RelativeLayout) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) getLayoutParams();
            if (fullLyric) {
                layoutParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
                layoutParams.setMargins(0, 0, 0, layoutParams.bottomMargin);
            } else {
                layoutParams.height = lineHeight * this.visibleLines;
                layoutParams.setMargins(0, layoutParams.topMargin, 0, SizeUtils.sp2px(5));
            }
            setLayoutParams(layoutParams);
        }
        invalidate();
    }

    /**
     * Called on each timer tick. A change in search status only triggers a redraw on that tick.
     * Lines are located only once the search has succeeded.
     */
    public void refreshLyric() {
        if (!active || dragging) {
            return;
        }

        if (searchStatus != ModuleManager.getLyrics().getSearchStatus()) {
            searchStatus = ModuleManager.getLyrics().getSearchStatus();
            invalidate();
            return;
        }

        if (searchStatus != LyricsSearchStatus.SUCCESS) {
            return;
        }

        Lyrics lyrics = ModuleManager.getLyrics().getCurrentLyrics();
        if (lyrics == null) {
            return;
        }
        if (!lyrics.locate(MakePlayerManager.getInstance().getPosition(), lyricPosition)) {
            return;
        }
        int index = lyricPosition.lineIndex;
        wordProgress = lyricPosition.percent;
        drawnActiveLine = index;
        invalidate();

    }

    /**
     * Same mode switch as setFullLyric but leaves the layout params untouched.
     */
    public void setFullLyricMode(boolean fullLyric) {

        if (removeCallbacks(hideHintRunnable)) {
            hideHintRunnable.run();
        }
        this.fullLyric = fullLyric;

        invalidate();
    }



    /**
     * Status screens and the line list share baselineY = centerY + lineHeight. With a height of
     * 186 and lineHeight of 62, centerY is 93 and baselineY is 155.
     */
    @Override
    protected void onDraw(Canvas canvas) {

        final int width = super.getWidth();//控件宽度
        final int height = super.getHeight();//控件高度
        final int left = 0;
        final int top = 0;
        final int centerY = (height + top) / 2;
        baselineY = centerY + 0 + lineHeight;
        // With an even row count there is no middle row, so the reference moves up by the extra
        // spacing.
        if (!fullLyric && visibleLines % 2 == 0) {
            baselineY -= extraLineSpacing;
        }

        textPaint.setColor(lightGrayColor);
        textPaint.setAlpha(255);
        textPaint.setTextSize(textSize);

        // Any status other than searching, initial, failed or cancelled falls through to drawing
        // lyrics; any time hint is hidden first.
        LyricsSearchStatus status = ModuleManager.getLyrics().getSearchStatus();
        if (status == LyricsSearchStatus.SEARCHING) {
            canvas.drawText("正在搜索歌词...", width / 2, baselineY, textPaint);
            hideTimeHint();
            return;
        } else if (status == LyricsSearchStatus.INITIALIZATION || status == LyricsSearchStatus.FAIL || status == LyricsSearchStatus.CANCEL) {
            canvas.drawText(hitString, width / 2, baselineY, textPaint);
            hideTimeHint();
            return;
        }
        // 下载成功的情况
        Lyrics lyrics = ModuleManager.getLyrics().getCurrentLyrics();
        if (lyrics == null) {
            return;
        }

        int index = -1;
        int currentLine;

        // During a drag, or while the hint shows, lines follow the finger from scrollY and the
        // highlight follows the line that contains dragEndTime.
        if (dragging || hintVisible) {

            // 以下画图，手指滑动触发

            lineRect.set(left, (int) (scrollY + dragOffset), width, (int) (scrollY + dragOffset + lineHeight));

            lyrics.locate(dragEndTime, lyricPosition);
            currentLine = lyricPosition.lineIndex;

        } else {
            //不拖动，自动播放
            lyrics.locate(MakePlayerManager.getInstance().getPosition(), lyricPosition);
            // On a line change lineOffset drops to 0 and then grows 4 px per frame up to
            // lineHeight, which slides the lines up. Right after a drag, scrollY is still set, so
            // the slide is skipped once.
            currentLine = lyricPosition.lineIndex;//当前歌词行号
            if (currentLine != activeLine) {
                activeLine = currentLine;
                if (scrollY == -1) {
                    // 切换到新的一行时从头开始滚动
                    lineOffset = 0;
                }
            }

            // 没有当前行时不做滚动偏移
            if (currentLine == -1) {
                lineOffset = lineHeight;
            }

            if (scrollY != -1) {
                scrollY = -1;
            }

                // 歌词行滚动
                if (lineOffset < lineHeight) {
                    lineOffset += 4;//每次绘制的偏移量，值越大，滚动越快
                } else {
                    lineOffset = lineHeight;
                }
            int aTop = -activeLine * lineHeight - lineOffset + baselineY;
            lineRect.set(left, aTop, width, aTop + lineHeight);
        }

        // Lines are drawn with lineRect.top as the text baseline. Lines above the view are
        // skipped, and the loop stops once a line is more than one row below the bottom.
        for (String str : lyrics.getLines()) {
            index++;

            if (lineRect.bottom < top) {
                lineRect.offset(0, lineHeight);
                continue;
            }

            if (lineRect.top - lineHeight > height) {
                break;
            }

            if (index == currentLine) {
                if (fullLyric) {
                    textPaint.setColor(highlightColor);//当前行的歌词颜色
                } else {
                    // This value has a zero alpha byte; the setAlpha(255) that follows makes it
                    // opaque white.
                    textPaint.setColor(0xFFFFFF);
                    textPaint.setAlpha(255);
                }

                textPaint.setTextSize(highlightTextSize);
            } else {
                textPaint.setColor(normalColor);//其他行的歌词颜色
                textPaint.setTextSize(textSize);
                // setColor has just reset the alpha, so the fade applies fresh to each line.
                applyFadeAlpha();
            }

            drawnActiveLine = currentLine;

            if (index == currentLine) {
                // For word-timed lyrics, the played part is drawn in the current color and the
                // rest in normalColor. For a 200 px wide line at 40% in a 1080 px view, clipWidth
                // is 80 and split is (1080 - 200) / 2 + 80 = 520. The clip spans one row above and
                // below the baseline so that whole glyphs are kept.
                if (lyricsType != LyricsType.LRC) {
                    wordProgress = lyricPosition.percent;

                    canvas.save();
                    //按逐字进度分两段裁剪绘制当前行
                    textPaint.getTextBounds(str, 0, str.length(), clipRect);
                    int lyricWidth = clipRect.width();
                    //已播放部分的宽度
                    int clipWidth = lyricPosition.percent * lyricWidth / 100;
                    int split = (lineRect.right + lineRect.left - lyricWidth) / 2 + clipWidth;
                    clipRect.set(lineRect.left, lineRect.top - lineHeight, split, lineRect.top + lineHeight);
                    canvas.clipRect(clipRect);
                    canvas.drawText(str, (lineRect.left + lineRect.right) / 2, lineRect.top, textPaint);
                    canvas.restore();

                    textPaint.setColor(normalColor);
                    canvas.save();
                    clipRect.set(split, lineRect.top - lineHeight, lineRect.right, lineRect.top + lineHeight);
                    canvas.clipRect(clipRect);
                    canvas.drawText(str, (lineRect.left + lineRect.right) / 2, lineRect.top, textPaint);
                    canvas.restore();
                } else {
                    canvas.drawText(str, (lineRect.left + lineRect.right) / 2, lineRect.top, textPaint);
                }
            } else {
                canvas.drawText(str, (lineRect.left + lineRect.right) / 2, lineRect.top, textPaint);
            }
            lineRect.offset(0, lineHeight);
        }
        drawTimeIndicator(canvas);
    }

    private int fadeRange;

    /**
     * Only in full mode with fading enabled. Lines near the top get alpha 10 to 120, scaled by 0.6
     * × top over fadeRange. For example, with top 135 and fadeRange 162, p is 0.5 and alpha is 65.
     * Lines whose bottom is within fadeRange of the bottom edge get alpha 20 to 120. Other lines
     * keep normalColor's alpha.
     */
    private void applyFadeAlpha() {
        if (!fadeEnabled) {
            return;
        }
        if (!fullLyric) {
            return;
        }
        int alpha = (int) (lineRect.top * 0.6);
        int bottom = lineRect.bottom;
        if (alpha < fadeRange) {
            float p = (float) alpha / fadeRange;
            if (p > 1) {
                p = 1;
            } else if (p < 0) {
                p = 0;
            }
            textPaint.setAlpha((int) (10 + p * 110));
        } else if (bottom > (getMeasuredHeight() - fadeRange)) {
            float p = (float) (getMeasuredHeight() - bottom) / fadeRange;
            if (p > 1) {
                p = 1;
            } else if (p < 0) {
                p = 0;
            }
            textPaint.setAlpha((int) (20 + p * 100));
        }
    }

    private boolean fadeEnabled;


    /**
     * Draws a dotted line about half a row above baselineY: the circle added to the path is
     * stamped every tickSpacing along the path. The time to the left of the line shows dragEndTime
     * while dragging or until the post-release delay ends, and the player position otherwise.
     */
    private void drawTimeIndicator(Canvas canvas) {
        final int width = super.getWidth();

        int left, right;
        left = timeMargin;
        right = width - rightPadding - timeMargin;
        timePaint.setTextAlign(Paint.Align.LEFT);
        int indicatorY = baselineY - lineHeight / 2 - timeMargin + tickOffset;

        timePaint.setAlpha(0x96);

        // 绘制路径
        dashPath.reset();

        dashPath.moveTo(left + SizeUtils.dp2px(45), indicatorY);
        dashPath.lineTo(right, indicatorY);

        dashPath.addCircle(-tickOffset, -tickOffset, tickOffset, Path.Direction.CCW);
        PathDashPathEffect effect = new PathDashPathEffect(dashPath, tickSpacing, 0, PathDashPathEffect.Style.ROTATE);

        dashPaint.setAlpha(0x50);
        dashPaint.setPathEffect(effect);

        canvas.drawPath(dashPath, dashPaint);

        if (dragging) {
            // Milliseconds to mm:ss; for example, 125000 gives 2 and 5, shown as 02:05.
            int min = dragEndTime / 1000 / 60;
            int sec = dragEndTime / 1000 % 60;
            timePaint.setAlpha(0x96);

            canvas.drawText(String.format("%02d:%02d", min, sec), left, indicatorY + SizeUtils.dp2px(5) - tickOffset, timePaint);

        } else if (!touchScrolling) {
            int time = MakePlayerManager.getInstance().getPosition();
            int min = time / 1000 / 60;
            int sec = time / 1000 % 60;
            timePaint.setAlpha(0x96);
            canvas.drawText(String.format("%02d:%02d", min, sec), left, indicatorY + SizeUtils.dp2px(5) - tickOffset, timePaint);
        } else {
            int min = dragEndTime / 1000 / 60;
            int sec = dragEndTime / 1000 % 60;
            timePaint.setAlpha(0x96);
            canvas.drawText(String.format("%02d:%02d", min, sec), left, indicatorY + SizeUtils.dp2px(5) - tickOffset, timePaint);

        }

    }

    /**
     * Ticks are ignored while touch scrolling, so the drawn drag position and a pending seek are
     * not overridden.
     */
    @Override
    public void onTimer(CountdownTimer timer) {
        if (!touchScrolling) {
            refreshLyric();
            checkLoopPlayback();
        }
    }

    /**
     * The window ends 200 ms before the earlier of loop start plus the timeline duration and the
     * track duration. For example, a start of 30000, a window of 15000 and a track of 180000 give
     * an end of 44800. Once the position reaches that end, playback seeks back to 30000 and the
     * flag blocks further loops. Windows ending at 1000 ms or earlier never loop, and nothing
     * happens without a seekbarCallback or while it reports selected.
     */
    private void checkLoopPlayback() {
        if(seekCompletion) return;
        int pos = MakePlayerManager.getInstance().getPosition();
        int end = Math.min(audioStartTime + TimelineDimens.getCurrentDuration(), MakePlayerManager.getInstance().getDuration()) - 200;
        if(pos>=end && end>1000){
            if(seekbarCallback!=null&&!seekbarCallback.isSelected()) {
                LogUtils.d("LyricView-setLoop-2-cus:" + pos + "/end:" + end + "--start-" + audioStartTime);
                //回到循环起点
                MakePlayerManager.getInstance().seekTo(audioStartTime);
                seekCompletion = true;
            }
        }

    }

    /**
     * Receives tap releases that moved less than the slop, and press and release notices for every
     * touch.
     */
    public interface OnCustomClickListener {
        void onEvent(MotionEvent event);

        /**
         * 手指按下的时候调用
         *
         * @param isDown true代表 手指按下    false代表手指抬起
         */
        void onPressed(boolean isDown);
    }

    /**
     * Vertical movement beyond this starts a drag; horizontal movement beyond it hands the gesture
     * back to the parent.
     */
    private int touchSlop = 32;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            // Returning true keeps the move and up events coming. In full mode the parent is
            // stopped from intercepting, so vertical drags reach this view.
            case MotionEvent.ACTION_DOWN:
                notifyDragging(true);
                if (fullLyric) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }

                // A down that arrives mid-drag keeps the original anchor.
                if (!dragging) {
                    downX = event.getX();
                    downY = event.getY();
                }
                return true;

            case MotionEvent.ACTION_MOVE: {
                // Without loaded lyrics there is nothing to drag, so the gesture goes back to the
                // parent.
                if (searchStatus != LyricsSearchStatus.SUCCESS) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                    return false;
                }
                if (touchScrolling) {
                    return dragTo(event.getY());
                }
                float deltaX = Math.abs(event.getX() - downX);
                float deltaY = Math.abs(event.getY() - downY);
                if (deltaY > touchSlop) {
                    touchScrolling = true;
                    return dragTo(event.getY());
                }
                if (deltaX > touchSlop) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
                break;
            }

            case MotionEvent.ACTION_UP:
                notifyDragging(false);

                getParent().requestDisallowInterceptTouchEvent(false);

                // When the drag ends inside the final window, it snaps to the window's start so a
                // full window fits. For example, with a duration of 180000 and a window of 15000,
                // startTime is 165000, and an end at 170000 becomes 165000. The order matters:
                // prepareDrag saves the time and hides the hint, the loop start is updated, then
                // finishDrag seeks.
                if (dragging) {
                    dragging = false;
                    int duration = MakePlayerManager.getInstance().getDuration();
                    int startTime = duration - TimelineDimens.getCurrentDuration();//开始时间

                    if(duration > 0 && dragEndTime >= startTime && dragEndTime <= duration) dragEndTime = startTime;
                    prepareDrag();
                    audioStartTime = dragEndTime;
                    finishDrag();

                    Log.d("spectrum_log", "---- 抬起手指的时候: "
                            + dragStartTime + "    最后拖动的时间: "
                            + dragEndTime +
                            "   一共时间: " + MakePlayerManager.getInstance().getDuration()
                            + "    当前pos: " + MakePlayerManager.getInstance().getPosition());
                    if (scrollListener != null){
                        timePaint.setAlpha(0x96);
                        Log.v("AudioLyricView","需要传给外边的时间 mDragEndTime: "+dragEndTime+"     mAudioStartTime: "+audioStartTime);
                        scrollListener.onScrollEnd(audioStartTime);
                    }
                    invalidate();
                    return true;
                }

                // A release without a drag counts as a click only outside the hint area and with
                // vertical movement under the slop.
                if (hintVisible && isInHintArea(event)) {
                    // 点在时间提示区域内，不作为点击处理
                } else {
                    if (customClickListener != null) {
                        float deltaY = Math.abs(event.getY() - downY);
                        if (deltaY < touchSlop) {
                            customClickListener.onEvent(event);
                        }
                    }
                }
                break;

            // Cancel drops drag state at once, with no seek and no listener call.
            case MotionEvent.ACTION_CANCEL:
                notifyDragging(false);
                dragging = false;
                touchScrolling = false;
                invalidate();
                break;
        }
        return false;
    }

    public void setCustomClickListener(OnCustomClickListener listener) {
        customClickListener = listener;
    }

    public void setScrollListener(OnScrollListener listener) {
        scrollListener = listener;
    }

    /**
     * Sets both the loop start and the time shown for drag results, so the indicator matches
     * before any drag.
     */
    public void setStartTime(int startTime){
        this.dragEndTime = startTime;
        this.audioStartTime = startTime;
    }

    /**
     * 设置起始时间
     * @param audioStartTime 音乐开始的时间
     */
    public void setLoopStart(int audioStartTime){
        this.audioStartTime = audioStartTime;
    }

    public interface OnScrollListener {
        void onScrollEnd(int startTime);
    }

    public void setSeekbarCallback(Selectable selectable){
        seekbarCallback = selectable;
    }

    public void setHitString(String hit){
        this.hitString = hit;
    }


    public void setFadeEnabled(boolean enable) {
        fadeEnabled = enable;
    }

    private void notifyDragging(boolean isDown) {
        if (customClickListener != null) {
            customClickListener.onPressed(isDown);
        }
    }

    /**
     * Seeks to the drag result and resumes playback if paused. touchScrolling is cleared 500 ms
     * later, which keeps timer ticks from redrawing the old position while the seek takes effect.
     */
    private void finishDrag() {
        Log.v("AudioLyricView","拖动完成以后需准备播放的时间 mDragEndTime: "+dragEndTime+"     mAudioStartTime: "+audioStartTime);
        // 跳转到拖动结束的位置
        MakePlayerManager.getInstance().seekTo(dragEndTime);
        LogUtils.d("LyricView--onStopTrackingTouch----drag-" + dragEndTime + "/start" + audioStartTime);
        // 未在播放时恢复播放
        if (!MakePlayerManager.getInstance().isPlaying()) {
            MakePlayerManager.getInstance().resume();
        }
        //延迟500ms后结束拖动状态
        postDelayed(new Runnable() {
            @Override
            public void run() {
                touchScrolling = false;
            }
        }, 500);

    }


    /**
     * Cancels the pending hide so it cannot run after being handled here.
     */
    private void hideTimeHint() {
        if (hintVisible) {
            removeCallbacks(hideHintRunnable);
            hintVisible = false;
            invalidate();
        }
    }


    /**
     * Hit box at the right edge around the indicator line, half rightPadding above and below it
     * and widened by 10dp on each side, that is exempt from tap handling.
     */
    private boolean isInHintArea(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();

        final int width = super.getWidth();
        int indicatorY = baselineY - lineHeight / 2 - timeMargin;
        int clearance = SizeUtils.dp2px(10);
        Rect rect = new Rect(width - rightPadding - timeMargin - clearance, indicatorY - rightPadding / 2 - clearance
                , width, indicatorY + rightPadding / 2 + tickOffset + clearance);
        if (rect.contains((int) x, (int) y)) {
            return true;
        }
        return false;
    }

    private void prepareDrag() {
        pendingSeekTime = dragEndTime;
        removeCallbacks(hideHintRunnable);
        post(hideHintRunnable);
        hintVisible = false;
    }


    /**
     * 根据手指滑动，进行歌词Y轴的滑动，设置显示的歌词行，初始化进度
     *
     * @param newY 手指滑到的Y轴坐标
     */
    private boolean dragTo(float newY) {
        if (!dragging) {
            // 下面是刚开始拖动的初始化操作

            if ((Math.abs(newY - downY)) < 6) {
                return false;
            }

            downY = newY;

            // 开始拖动前的位置
            if (!hintVisible) {
                scrollY = -activeLine * lineHeight - lineOffset + baselineY;
                dragLine = activeLine;
                dragStartTime = MakePlayerManager.getInstance().getPosition();
            } else {
                Lyrics lyrics = ModuleManager.getLyrics().getCurrentLyrics();
                if (lyrics == null) {
                    return false;
                }
                lyrics.locate(pendingSeekTime, lyricPosition);
                dragLine = lyricPosition.lineIndex;
                scrollY = -dragLine * lineHeight - lineOffset + baselineY;
                dragStartTime = pendingSeekTime;
            }

            dragging = true;
        }
        dragOffset = newY - downY;
        // Integer division truncates toward zero. For example, with dragOffset -130 and lineHeight
        // 62, i is -2 and j is -6. Dragging down makes i positive and moves to earlier lines.
        int i = (int) dragOffset / lineHeight;
        int j = (int) dragOffset % lineHeight;

        Lyrics lyrics = ModuleManager.getLyrics().getCurrentLyrics();
        if (lyrics == null) {
            return false;
        }
        lyrics.locate(MakePlayerManager.getInstance().getPosition(), lyricPosition);
        long offset = lyrics.getOffset();
        List<Integer> timeList = lyrics.getTimes();
        int dragLineIndex = dragLine - i;
        // Going past either end clamps the time to 0 or to the track duration.
        if (dragLineIndex < 0) {
            // 太靠近顶部
            dragEndTime = 0;
            invalidate();
            return true;
        } else if (dragLineIndex > timeList.size() - 1) {
            // 太靠近底部
            dragEndTime = MakePlayerManager.getInstance().getDuration();
            invalidate();
            return true;
        }

        // Fraction of the current row covered by the finger, 0 up to but not including 1.
        double ratio = Math.abs((j * 1.0 / lineHeight));
        // On a downward drag within the first row, the time moves back from dragStartTime toward
        // the start of dragLine. For example, a start of 20000, a line time of 18000, an offset of
        // 0 and a ratio of 0.5 give 19000. Further rows move back from the start of the next line
        // toward the start of dragLineIndex.
        if (dragOffset > 0) {
            if (dragLine < 0) {
                dragEndTime = 0;
            } else if (i == 0) {
                dragEndTime = dragStartTime - (int) ((dragStartTime - (timeList.get(dragLine) + offset)) * ratio);
            } else {

                int nextLineTime;
                if (dragLineIndex >= timeList.size() - 1) {
                    nextLineTime = MakePlayerManager.getInstance().getDuration();
                } else {
                    nextLineTime = timeList.get(dragLineIndex + 1);
                }
                dragEndTime = (int) (nextLineTime + offset - (nextLineTime - timeList.get(dragLineIndex)) * ratio);
            }
        } else {
            // On an upward drag from the last line, the time moves toward the track duration.
            // Otherwise it is placed between the start of dragLineIndex and the next line's time.
            // For example, times of 10000 and 14000 with a ratio of 0.25 give 11000 plus the
            // lyrics offset.
            if (dragLine >= timeList.size() - 1) {
                // 最后一行
                final PlayProgress players = MakePlayerManager.getInstance();
                if (players != null) {
                    if (i == 0) {
                        dragEndTime = dragStartTime + (int) ((players.getDuration() - dragStartTime) * ratio);
                    } else {
                        dragEndTime = players.getDuration();
                    }
                }

            } else {
                if (i == 0) {
                    dragEndTime = dragStartTime + (int) ((timeList.get(dragLine + 1) + offset - dragStartTime) * ratio);
                }

                int nextLineTime;
                if (dragLineIndex == timeList.size() - 1) {
                    nextLineTime = MakePlayerManager.getInstance().getDuration();
                } else {
                    nextLineTime = timeList.get(dragLineIndex + 1);
                }
                dragEndTime = (int) ((nextLineTime - timeList.get(dragLineIndex)) * ratio + timeList.get(dragLineIndex) + offset);

            }
        }

        final PlayProgress players = MakePlayerManager.getInstance();
        Log.d("spectrum_log", "拖动开始的时间: " + dragStartTime
                +"      最后拖动的时间: "
                + dragEndTime +
                "    一共时间: " + players.getDuration()
                + "    当前pos: " + players.getPosition());
        invalidate();
        return true;
    }

    public void setOnLongPressListener(OnLongPressListener listener){
        longPressListener = listener;
    }
    private OnLongPressListener longPressListener;
    public interface OnLongPressListener{
        void onLongPress2();
    }


    /**
     * Records that a long press fired so the touch listener can take the rest of that gesture.
     */
    private class LongPressGestureListener extends GestureDetector.SimpleOnGestureListener {
        private boolean longPressed = false;
        @Override
        public void onLongPress(MotionEvent e) {
            longPressed = true;
            if (longPressListener != null) {
                longPressListener.onLongPress2();
            }
        }
    }

    LongPressGestureListener gestureListener = new LongPressGestureListener();

    /**
     * Every event passes through the gesture detector first. After a long press, later events of
     * that gesture return true, which stops onTouchEvent from seeing them, so no drag or click
     * follows. The flag is reset on each new down.
     */
    private OnTouchListener getTouchListener() {
        return new OnTouchListener() {
            GestureDetector gestureDetector = new GestureDetector(getContext(), gestureListener);
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean result = gestureDetector.onTouchEvent(event);
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    gestureListener.longPressed = false;
                } else if (gestureListener.longPressed) {
                    return true;
                }
                return result;
            }
        };
    }
}
