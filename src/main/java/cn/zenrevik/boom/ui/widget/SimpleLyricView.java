/*
 * Draws two blocks of centred text: a large top block in a font loaded from the app's assets, and
 * a smaller bottom block. On each draw, layoutLines wraps each string to the view's width by
 * measuring one character at a time. It records the line count and line height in a LineInfo, and
 * onDraw uses these to place the top lines from the top padding and the bottom lines below them,
 * groupGap further down. setTopText and setDownText store new text and invalidate only when it
 * changed.
 */
package cn.zenrevik.boom.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import cn.zenrevik.boom.R;

import com.blankj.utilcode.util.SizeUtils;

import java.util.ArrayList;
import java.util.List;

public class SimpleLyricView extends View {


    /**
     * Extra pixels added to every line's height in each block; groupGap is the space between the
     * two blocks.
     */
    private int topLineSpacing;
    private int downLineSpacing;

    private int topTextSize;
    private int downTextSize;

    private int topColor;
    private int downColor;

    private String topText;
    private String downText;
    private int groupGap;

    private TextPaint topPaint;
    private TextPaint downPaint;

    private List<String> topLines;
    private List<String> downLines;

    private LineInfo topLayout;
    private LineInfo downLayout;

    /**
     * A one-element buffer reused by getTextWidths for each single character, so measuring
     * allocates no new array per character.
     */
    private float[] charWidths;

    /**
     * This constructor uses the default attribute values.
     */
    public SimpleLyricView(@NonNull Context context) {
        super(context);
        this.charWidths = new float[1];
        init(context, null);
    }

    public SimpleLyricView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.charWidths = new float[1];
        init(context, attrs);
    }

    public SimpleLyricView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.charWidths = new float[1];
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        topLines = new ArrayList<>();
        downLines = new ArrayList<>();
        topLayout = new LineInfo();
        downLayout = new LineInfo();
        topText = "";
        downText = "";
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.SimpleLyricViewStyle);
        // Attributes are read by position in R.styleable.SimpleLyricViewStyle. The defaults are a
        // 30dp top size, 13dp bottom size, white for both colours, 10dp and 3dp line spacing, and
        // a 20dp gap.
        topTextSize = ta.getDimensionPixelOffset(6, SizeUtils.dp2px(30));
        topColor = ta.getColor(5, Color.parseColor("#ffffff"));

        downTextSize = ta.getDimensionPixelOffset(3, SizeUtils.dp2px(13));
        downColor = ta.getColor(2, Color.parseColor("#ffffff"));

        topLineSpacing = ta.getDimensionPixelOffset(4, SizeUtils.dp2px(10));
        downLineSpacing = ta.getDimensionPixelOffset(0, SizeUtils.dp2px(3));
        groupGap = ta.getDimensionPixelOffset(1, SizeUtils.dp2px(20));

        ta.recycle();
        // Typeface.createFromAsset throws if the font asset is absent. Only the top paint uses
        // this typeface.
        Typeface typeface = Typeface.createFromAsset(context.getResources().getAssets(), "SF-Pro-Display-Medium.ttf");
        // top paint
        topPaint = new TextPaint();
        topPaint.setAntiAlias(true);
        topPaint.setColor(topColor);
        topPaint.setTextSize(topTextSize);
        topPaint.setFakeBoldText(true);
        topPaint.setTypeface(typeface);
        // CENTER alignment makes the x passed to drawText the line's centre, which is why onDraw
        // passes getWidth() / 2. STROKE style draws the top text as glyph outlines.
        topPaint.setTextAlign(Paint.Align.CENTER);
        topPaint.setStyle(Paint.Style.STROKE);

        // down
        downPaint = new TextPaint();
        downPaint.setAntiAlias(true);
        downPaint.setColor(downColor);
        downPaint.setFakeBoldText(true);
        downPaint.setTextAlign(Paint.Align.CENTER);
        downPaint.setTextSize(downTextSize);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // 先分行，再依次绘制top和down
        layoutLines(topLines, topText, topPaint, topLayout, topLineSpacing);
        layoutLines(downLines, downText, downPaint, downLayout, downLineSpacing);

        int top = getPaddingTop();
        for (int i = 0; i < topLayout.lineCount; i++) {
            if (!TextUtils.isEmpty(topLines.get(i))) {
                // Baseline of line i is lineHeight * (i + 1) below the top padding, which top holds.
                int y = topLayout.lineHeight * (i + 1);
                canvas.drawText(topLines.get(i), getWidth() / 2, top + y, topPaint);
            }
        }

        int baseY = topLayout.lineHeight * topLayout.lineCount;
        for (int i = 0; i < downLayout.lineCount; i++) {
            if (!TextUtils.isEmpty(downLines.get(i))) {
                int y = baseY + groupGap + (downLayout.lineHeight * (i + 1));
                canvas.drawText(downLines.get(i), getWidth() / 2, y + top, downPaint);
            }
        }
    }

    /**
     * When the text is empty, the previous lines are left in result, but lineCount is 0, so they
     * are never drawn. The full width is compared against the running width minus both paddings.
     * Before layout, getWidth() is 0, so every character lands on its own line.
     */
    private void layoutLines(List<String> result, String text, TextPaint textPaint, LineInfo layout, int lineSpace) {
        if (TextUtils.isEmpty(text)) {
            layout.lineCount = 0;
            layout.lineHeight = 0;
            layout.totalHeight = 0;
            return;
        }
        int width = getWidth();
        int pl = getPaddingLeft();
        int pr = getPaddingRight();
        int avaWidth = width;
        result.clear();
        int lines = 0;
        int start = 0;
        int end = 0;
        int currentWidth = 0;
        char charAt = 0;
        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        // Example: ascent -28.5 and descent 7.5 give ceil(36.0) = 36, plus a 10px spacing makes a
        // 46px line.
        layout.lineHeight = (int) Math.ceil(metrics.descent - metrics.ascent) + lineSpace;
        // 时刻比较currentWidth 和 avaWidth;
        while (end < text.length()) {
            charAt = text.charAt(end);
            textPaint.getTextWidths(String.valueOf(charAt), charWidths);
            // The newline itself is left out of the line. Two newlines in a row produce an empty
            // line, which onDraw skips but which still takes up a line's height.
            if (charAt == '\n') {
                lines++;
                result.add(text.substring(start, end));
                start = end + 1;
                currentWidth = 0;
            } else {
                // Rounding each character up makes lines wrap slightly earlier than exact
                // measurement would. Example: with 100px available and 30px characters, "abcd"
                // reaches 120 at "d", so "abc" becomes one line and "d" becomes the last.
                currentWidth += (int) Math.ceil(charWidths[0]);//因为都是小数
                // On overflow the current character starts the next line, and end-- makes the loop
                // look at it again. A single character wider than the space stays on a line of its
                // own.
                if (currentWidth > avaWidth - pl - pr && end > start) {
                    lines++;
                    result.add(text.substring(start, end));
                    currentWidth = 0;
                    start = end;
                    end--;
                } else if (end == text.length() - 1) {
                    lines++;
                    result.add(text.substring(start, text.length()));
                }
            }
            end++;
        }

        layout.lineCount = lines;
        layout.totalHeight = layout.lineCount * layout.lineHeight;
    }

    /**
     * Filled by layoutLines for one block: the number of lines, each line's height including
     * spacing, and their product.
     */
    public class LineInfo {
        public int lineCount;
        public int lineHeight;
        public int totalHeight;
    }

    public void setTopText(String topText) {
        // Text containing all four of these substrings is replaced with an empty string, so that
        // message is never drawn.
        if (topText != null && topText.contains("歌曲") && topText.contains("纯音") && topText.contains("请")
                && topText.contains("欣赏")) {
            topText = "";
        }

        // Equal text is skipped only when the current text is non-empty, so setting empty text
        // again still invalidates. A null is stored as is, and layoutLines treats it as empty.
        if (!TextUtils.isEmpty(this.topText) && this.topText.equals(topText)) {
            return;
        }

        this.topText = topText;
        invalidate();
    }

    /**
     * Same change check as setTopText, without the text filter.
     */
    public void setDownText(String downText) {
        if (!TextUtils.isEmpty(this.downText) && this.downText.equals(downText)) {
            return;
        }

        this.downText = downText;
        invalidate();
    }
}
