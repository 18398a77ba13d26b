/*
 * Draws the current song's lyrics as a vertically scrolling list and highlights the line at the
 * playback position. A KwTimer ticking every 50 ms invalidates the view. Each onDraw reads the
 * lyrics from the lyrics manager, locates the current line into the cursor, lays out and draws
 * every line, and then animates the scroll so that line sits at baseY. Play-control and
 * lyrics-download messages start or stop the timer and reset the scroll state. release must be
 * called to detach those observers and drop the timer. The Scroller holds the scroll target, and
 * computeScroll applies it frame by frame.
 */
package cn.zenrevik.boom.ui.musicplay.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Scroller;

import cn.zenrevik.boom.R;
import cn.zenrevik.player.bean.Music;
import cn.zenrevik.player.core.observers.LyricsObserver;
import cn.zenrevik.player.core.observers.PlayControlObserver;
import cn.zenrevik.player.lyrics.Lyrics;
import cn.zenrevik.player.lyrics.LyricsDefine;
import cn.zenrevik.player.messagemgr.MessageManager;
import cn.zenrevik.player.messagemgr.MessageObserver;
import cn.zenrevik.player.messagemgr.MsgID;
import cn.zenrevik.player.modulemgr.ModuleManager;
import cn.zenrevik.player.util.KwTimer;
import cn.zenrevik.service.PlayProxy;

import com.blankj.utilcode.util.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

public class KwLyricView extends View {
    private static final int defaultPadding = dpToPx(100);
    /**
     * 歌词竖直显示对齐模式
     */
    private int alignMode = 2;

    /**
     * 当前行索引
     */
    private int currentLine = -1;

    /**
     * 行间距
     */
    private int lineSpacing;

    /**
     * 段首行与翻译行的额外间距
     */
    private int topPadding;
    /**
     * Extra gap above a translation line, used by getLineOffset; setLyricTextSize replaces it with
     * textSize / 5.
     */
    private int bottomPadding;
    /**
     * 一行歌词高度.
     */
    private int lineHeight;
    /**
     * 文字高度.
     */
    private int textHeight;
    /**
     * Text size in pixels, taken from one of the four dimension resources below.
     */
    private int textSize;

    /**
     * Dimension resource ids per size mode; layout attributes may replace them in readAttributes.
     */
    private int smallTextSizeRes = R.dimen.nowplay_textSize_small;
    private int middleTextSizeRes = R.dimen.nowplay_textSize_middle;
    private int largeTextSizeRes = R.dimen.nowplay_textSize_large;
    private int superLargeTextSizeRes = R.dimen.nowplay_textSize_super_large;

    private int normalColor;
    private int translateColor;
    private int highlightColor;

    /**
     * 歌词起始位置
     */
    private int baseY;
    /**
     * Distance from baseY to the bottom of the last line, set in drawLines; 0 means
     * animateScrollTo applies no upper bound.
     */
    private int maxScrollY;


    /**
     * UI使用的一些类
     */
    private Scroller scroller;
    private Paint paint;
    private KwTimer timer;


    /**
     * 播放器处于INIT状态时用其保存播放时间
     */
    private int pausedPlayTime = -1;

    /**
     * 播放控制消息通知
     */
    private MessageObserver playControlObserver = new PlayControlObserver() {
        @Override
        public void onPlayStart() {
            // A new song resets the cursor and current line, so the first draw scrolls to the new
            // song's current line.
            reset();
            startTimer();
        }

        @Override
        public void onPause() {
            stopTimer();
        }

        @Override
        public void onResume() {
            startTimer();
        }

        @Override
        public void onStop(boolean canceled) {
            stopTimer();
        };
    };

    /**
     * 歌词下载消息观察者
     */
    private MessageObserver lyricsObserver = new LyricsObserver() {
        @Override
        public void onDownloadFinished(LyricsDefine.DownloadStatus status, Lyrics oldLyric,
                              Lyrics newLyric, boolean isLocal) {
            // Failed downloads, or a success without a lyric object, leave the view state
            // untouched.
            if (status == LyricsDefine.DownloadStatus.SUCCESS && newLyric != null) {
                KwLyricView.this.reset();
                KwLyricView.this.startTimer();
                invalidate();
            }
        };
    };

    /**
     * 定时刷新监听
     */
    private KwTimer.Listener timerListener = new KwTimer.Listener() {
        @Override
        public void onTimer(KwTimer t) {
            KwLyricView.this.invalidate();
        }
    };

    private Typeface sansTypeface;
    private Typeface translateTypeface;
    /**
     * Rebuilt on every onDraw; drawLines writes each line's y, and scrollToCurrentLine reads it
     * back.
     */
    List<? extends LyricsDefine.LyricLine> lyrics;
    /**
     * Filled by Lyrics.locate with the index of the line at the current play time.
     */
    private LyricsDefine.LyricsCursor cursor = new LyricsDefine.LyricsCursor();

    /**
     * Adds 0.5 and truncates to round, e.g. 19 dp at density 1.5 gives 28.5 + 0.5 = 29 px.
     */
    public static int dpToPx(float dpValue) {
        return (int) (dpValue * ScreenUtils.getScreenDensity() + 0.5f);
    }

    public static int pxToDp(float pxValue) {
        return (int) (pxValue / ScreenUtils.getScreenDensity() + 0.5f);
    }

    public KwLyricView(Context context) {
        this(context, null);
    }

    public KwLyricView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public KwLyricView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        readAttributes(context, attrs);
        initViews();
        // The timer starts at construction, so the view repaints before any play-start message
        // arrives; the observers registered next stay attached until release.
        startTimer();
        MessageManager.attachMessage(MsgID.OBSERVER_LYRICS, lyricsObserver);
        MessageManager.attachMessage(MsgID.OBSERVER_PLAYCONTROL, playControlObserver);
    }

    /**
     * 对自定义属性进行解析
     */
    private void readAttributes(Context context, AttributeSet attrs) {
        // Without attributes the field defaults stay; setLyricTextSize later overwrites the
        // spacing values anyway.
        if (attrs == null) {
            return;
        }
        TypedArray typedArray = context.obtainStyledAttributes(attrs,
                R.styleable.KwLyricView);
        try {
            // Each value is read by its index in the KwLyricView styleable, and the default is
            // used when the attribute is absent.
            alignMode = typedArray.getInteger(4, 2);
            lineSpacing = typedArray.getDimensionPixelSize(2, dpToPx(10));
            topPadding = typedArray.getDimensionPixelOffset(0, dpToPx(6));
            bottomPadding = typedArray.getDimensionPixelOffset(6, dpToPx(10));
            superLargeTextSizeRes = typedArray.getResourceId(1, R.dimen.nowplay_textSize_super_large);
            largeTextSizeRes = typedArray.getResourceId(1, R.dimen.nowplay_textSize_large);
            middleTextSizeRes = typedArray.getResourceId(3, R.dimen.nowplay_textSize_middle);
            smallTextSizeRes = typedArray.getResourceId(5, R.dimen.nowplay_textSize_small);
        } finally {
            typedArray.recycle();
        }
    }

    /**
     * 初始化UI
     */
    private void initViews() {
        scroller = new Scroller(getContext());
        timer = new KwTimer(timerListener);
        normalColor = getContext().getResources().getColor(R.color.lyric_normal);
        translateColor = getContext().getResources().getColor(R.color.lyric_translate);
        highlightColor = getContext().getResources().getColor(R.color.lyric_higlight);
        sansTypeface = Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL);
        translateTypeface = Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL);
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(normalColor);
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setTypeface(sansTypeface);
        // Sets the size and spacing first; updateMetrics then recomputes baseY with the new
        // lineHeight.
        setLyricTextSize(LyricsDefine.LyricSize.Large);
        updateMetrics();
    }

    /**
     * 资源释放
     */
    public void release() {
        // After release, timer is null, so startTimer and stopTimer become no-ops.
        reset();
        MessageManager.detachMessage(MsgID.OBSERVER_LYRICS, lyricsObserver);
        MessageManager.detachMessage(MsgID.OBSERVER_PLAYCONTROL, playControlObserver);
        stopTimer();
        timer.setListener(null);
        timer = null;
    }

    public void startTimer() {
        if (timer != null && !timer.isRunning()) {
            timer.start(50);
        }
    }

    public void stopTimer() {
        if (timer != null && timer.isRunning()) {
            timer.stop();
        }
    }

    public void setLyricTextSize(LyricsDefine.LyricSize sizeMode) {
        setLyricTextSize(sizeMode, true);
    }

    /**
     * 设置歌词字体大小
     */
    public void setLyricTextSize(LyricsDefine.LyricSize sizeMode, boolean notifyChanged) {
        // Any error while reading resources is caught and printed, and the previous size stays in
        // effect.
        try {
            Resources rs = getContext().getResources();
            if (rs == null)
                return;
            if (sizeMode == LyricsDefine.LyricSize.Large) {
                textSize = rs.getDimensionPixelSize(largeTextSizeRes);
            } else if (sizeMode == LyricsDefine.LyricSize.Middle) {
                textSize = rs.getDimensionPixelSize(middleTextSizeRes);
            } else if (sizeMode == LyricsDefine.LyricSize.Small) {
                textSize = rs.getDimensionPixelSize(smallTextSizeRes);
            } else if (sizeMode == LyricsDefine.LyricSize.SuperLarge) {
                textSize = rs.getDimensionPixelSize(superLargeTextSizeRes);
            }
            // Spacing follows the size: textSize 40 gives lineSpacing 40 and both paddings 8, so a
            // plain line advances textHeight + 24.
            lineSpacing = textSize;
            bottomPadding = textSize / 5;
            topPadding = textSize / 5;
            updateMetrics();
            // Clears the scroll state so the next draw scrolls again using the new line heights.
            reset();
            // The lyrics manager receives the size in dp, not pixels.
            ModuleManager.getLyricsMgr().setFontSize(pxToDp(textSize));
            invalidate();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Metrics are recomputed on every frame because baseY depends on the current view height.
        updateMetrics();
        // While lyrics are searching, failed, cancelled or not started, only a status message is
        // drawn.
        if (drawStatus(canvas)) {
            return;
        }
        Lyrics lyric = ModuleManager.getLyricsMgr().getLyrics();
        if (lyric == null) {
            return;
        }
        List<LyricsDefine.LyricLine> lines = new ArrayList<>();
        for (String text : lyric.getLines()) {
            lines.add(new LyricsDefine.LyricLine(text));
        }
        lyrics = lines;
        int playTime = this.getCurrentPlayTime();
        // If no line matches the play time, nothing is drawn and the scroll state is left as is.
        if (!lyric.locate(playTime, cursor)) {
            return;
        }
        drawLines(canvas, lyric);
        // 滚动到当前要播放的那一句歌词;
        scrollToCurrentLine();
        // Recorded after scrolling, so scrollToCurrentLine starts a new animation only when the
        // line index changes.
        currentLine = cursor.lineIndex;
    }


    /**
     * 重新计算歌词起始位置与文字度量
     */
    private void updateMetrics() {
        // Even modes put baseY one lineHeight above the centre, odd modes one lineSpacing above,
        // e.g. height 800 and lineHeight 60 give 340; lineHeight here is the value from the
        // previous call.
        if (alignMode % 2 == 0) {
            baseY = (getHeight() / 2) - lineHeight;
        } else {
            baseY = (getHeight() / 2) - lineSpacing;
        }
        paint.setTextSize(textSize);
        Paint.FontMetrics fm = paint.getFontMetrics();
        // Height of one text line from ascent to descent, without spacing.
        textHeight = (int) (fm.descent - fm.ascent);
        lineHeight = (int) (fm.descent - fm.ascent) + lineSpacing;
    }

    /**
     * 绘制状态信息
     */
    private boolean drawStatus(Canvas canvas) {
        LyricsDefine.LyricsSearchStatus lyricsSearchStatus = ModuleManager.getLyricsMgr().getSearchStatus();
        if (lyricsSearchStatus == LyricsDefine.LyricsSearchStatus.SEARCHING) {
            scrollToY(0);
            // The baseline sits one lineHeight above the vertical centre.
            int startY = 0 + getHeight() / 2 - lineHeight;
            canvas.drawText("正在搜索歌词...", dpToPx(19), startY, paint);
            return true;
        } else if (lyricsSearchStatus == LyricsDefine.LyricsSearchStatus.INITIALIZATION
                || lyricsSearchStatus == LyricsDefine.LyricsSearchStatus.FAIL
                || lyricsSearchStatus == LyricsDefine.LyricsSearchStatus.CANCEL) {
            scrollToY(0);
            int startY = 0 + getHeight() / 2 - lineHeight;
            canvas.drawText("好音质 用BOOM", dpToPx(19), startY, paint);
            return true;
        }
        return false;
    }

    /**
     * 滚动到当前要播放的那一句歌词;
     */
    private void scrollToCurrentLine() {
        int maxY = maxScrollY;
        int newCurrentLine = cursor.lineIndex;
        if (currentLine != newCurrentLine) {
            // Subtracting baseY scrolls the line to where the first baseline would be, e.g. line y
            // 500 and baseY 340 give a scroll of 160; an index past the list scrolls to the end.
            int y = newCurrentLine < lyrics.size() ? (lyrics.get(newCurrentLine).y - baseY) : maxY;
            animateScrollTo(y, 2000);
        }
    }

    /**
     * 绘制歌词，一段
     * 同时记录每行的位置和最大滚动距离
     */
    private void drawLines(Canvas canvas, Lyrics lyric) {
        getMeasuredHeight();
        int y = baseY;
        for (int i = 0; i < lyrics.size(); i++) {
            LyricsDefine.LyricLine line = lyrics.get(i);
            // The first line is also offset, so the first baseline lies one offset below baseY.
            y += getLineOffset(line);
            line.y = y; // hold the value
            if (i == lyrics.size() - 1) {
                // The scroll limit is the last baseline's distance from baseY plus one text
                // height.
                maxScrollY = (y - baseY) + textHeight;
            }
            drawLine(canvas, i, line);
        }
    }

    /**
     * 绘制一行歌词
     */
    private void drawLine(Canvas canvas, int pos, LyricsDefine.LyricLine line) {
        // The typeface is reset for each line because translation lines switch it.
        paint.setTypeface(sansTypeface);
        if (line.isTranslation) {// 翻译歌词
            paint.setTypeface(translateTypeface);
            paint.setColor(translateColor);
        } else {// 当前播放行高亮
            if (pos == cursor.lineIndex) {
                paint.setColor(highlightColor);
            } else {
                paint.setColor(normalColor);
            }
        }
        // The y value is the text baseline, not the top of the line.
        canvas.drawText(line.text, (float) getDrawLyricStartX(), line.y, paint);
    }

    /**
     * 滚动事件,由内部事件触发
     */
    @Override
    public void computeScroll() {
        int oldY = scroller.getCurrY();
        // scrollTo runs only while an animation is active and its position has moved since the
        // last frame.
        if (scroller.computeScrollOffset() && oldY != scroller.getCurrY()) {
            scrollTo(0, scroller.getCurrY());
            invalidate();
        }
        super.computeScroll();
    }

    /**
     * 获取当前播放时间
     */
    private int getCurrentPlayTime() {
        Music curMusic = ModuleManager.getPlayControl().getNowPlayingMusic();
        int playTime;
        // In INIT status the first position read is stored and then reused on every later frame,
        // so the lyrics hold still until the status changes.
        if (ModuleManager.getPlayControl().getStatus() == PlayProxy.Status.INIT) {
            playTime = ModuleManager.getPlayControl().getCurrentPosition();
            if (pausedPlayTime == -1) {
                pausedPlayTime = playTime;
            } else {
                playTime = pausedPlayTime;
            }
        } else {
            pausedPlayTime = -1;
            playTime = ModuleManager.getPlayControl().getCurrentPosition();
        }

        if (curMusic != null) {
            // 加上歌曲的起始时间偏移
            playTime += curMusic.startTime * 1000;
        }
        return playTime;
    }

    /**
     * Resets scroll state so it can scroll to same position again.
     */
    private void reset() {
        // Setting -1 ensures the next draw sees a line change and scrolls.
        currentLine = -1;
        maxScrollY = 0;
        cursor.reset();
    }


    /**
     * 直接滚动到某一位置
     * 相当于scrollTo(int x,int y);
     */
    private void scrollToY(int y) {
        animateScrollTo(y, 0);
    }

    private void animateScrollTo(int y, int duration) {
        // This check compares the requested y before it is clamped.
        if (getScrollY() == y)
            return;
        if (y < 0) {
            y = 0;
        }
        // maxScrollY of 0 means no layout has run yet, so only the lower bound applies.
        if (maxScrollY != 0 && y > maxScrollY) {
            y = maxScrollY;
        }
        if (duration > 0) {
            // The animation starts from the scroller's previous target, not from the current
            // scrollY.
            scroller.startScroll(0, scroller.getFinalY(), 0, y - scroller.getFinalY(), duration);
        } else {
            // An immediate jump also moves the scroller's final Y, so later animations start from
            // y, and it stops any animation in progress.
            scroller.setFinalY(y);
            scroller.forceFinished(true);
            scrollTo(0, y);
        }
        invalidate();
    }

    private int getDrawLyricStartX() {
        int drawLyricStartX;
        drawLyricStartX = dpToPx(19);
        return drawLyricStartX;
    }

    /**
     * 计算某一行歌词偏移值
     */
    private int getLineOffset(LyricsDefine.LyricLine line) {
        // Paragraph starts use topPadding and translations use bottomPadding; other lines add 3/5
        // of lineSpacing with integer division, e.g. 40 gives 8 × 3 = 24.
        if (line.isNewParagraph) {
            return textHeight + topPadding;
        }
        if (line.isTranslation) {
            return textHeight + bottomPadding;
        }
        return textHeight + (lineSpacing / 5) * 3;
    }

    /**
     * Full-strength fading at both edges; these values only take effect when fading edges are
     * enabled on the view.
     */
    @Override
    protected float getBottomFadingEdgeStrength() {
        return 1.0f;
    }

    @Override
    protected float getTopFadingEdgeStrength() {
        return 1.0f;
    }
}
