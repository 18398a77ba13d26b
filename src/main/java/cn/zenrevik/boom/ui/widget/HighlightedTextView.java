/*
 * Text view that colours every occurrence of a keyword. When the text is too wide, it picks where
 * to ellipsize so the first occurrence stays visible. setText stores the text and keyword and
 * clears the cached width. The next onMeasure then calls ellipsizeText, which may rewrite fullText
 * with a leading "..." before it rebuilds the spans.
 */
package cn.zenrevik.boom.ui.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;

import com.blankj.utilcode.util.StringUtils;

/*
高亮显示文本
 */
public class HighlightedTextView extends AppCompatTextView {
    /**
     * 完整文本
     */
    private String fullText;
    private String highlightText;
    /**
     * Width from the last measure spec that was handled; 0 forces the next onMeasure to recompute.
     */
    private int availableWidth;
    private int highlightColor;

    public HighlightedTextView(Context context) {
        super(context);
    }

    public HighlightedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HighlightedTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Recomputes only when the offered width changes, so repeated passes at the same width
        // leave the text as it is.
        if (fullText != null) {
            int size = MeasureSpec.getSize(widthMeasureSpec);
            if (size != availableWidth) {
                availableWidth = size;
                ellipsizeText();
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * If the text before the first keyword plus the keyword fits, the tail is cut. Otherwise, if
     * the keyword plus the text after it fits, the head is cut. Text that lacks the keyword
     * returns with its spans unchanged.
     */
    public void ellipsizeText() {
        int width = measureWidth(fullText);
        if (availableWidth < width) {
            int highlightTextWidth = measureWidth(highlightText);
            int startIndex = fullText.indexOf(highlightText);
            if (startIndex < 0)
                return;
            if (highlightTextWidth > width)
                return;
            String start = fullText.substring(0, startIndex);
            String end = fullText.substring(startIndex + highlightText.length(), fullText.length());
            int startWidth = measureWidth(start);
            int endWidth = measureWidth(end);
            if (startWidth + highlightTextWidth < availableWidth) {
                // 末尾省略
                setEllipsize(TextUtils.TruncateAt.END);
            } else if (endWidth + highlightTextWidth < availableWidth) {
                // 头部省略
                setEllipsize(TextUtils.TruncateAt.START);
            } else {
                // 首尾省略
                setEllipsize(TextUtils.TruncateAt.END);
                // Trims the prefix so the keyword lands near the middle. Example: prefix 300 px,
                // room 400 px, keyword 100 px gives 300 - 150 = 150 px to cut. If no prefix
                // reaches that width, p stays 0.
                int startEllipsisWidth = startWidth - (availableWidth - highlightTextWidth) / 2;
                int p = 0;
                for (int i = 0; i < start.length(); i++) {
                    String sub = start.substring(0, i);
                    float leftWidth = getPaint().measureText(sub);
                    if (leftWidth >= startEllipsisWidth) {
                        p = i;
                        break;
                    }
                }
                // fullText itself is overwritten, so later widths start from the trimmed string.
                fullText = "..." + fullText.substring(p, fullText.length());
            }
        }
        applyHighlight(fullText, highlightText);
    }

    /**
     * The colour is always stored, but it takes effect only when the spans are rebuilt, here or in
     * ellipsizeText.
     */
    public void setText(String text, String keyword, int highlightColor) {
        this.highlightColor = highlightColor;
        if (!StringUtils.equals(fullText, text)
                || !StringUtils.equals(highlightText, keyword)) {
            fullText = text;
            highlightText = keyword;
            availableWidth = 0;
            applyHighlight(fullText, highlightText);
        }
    }

    private void applyHighlight(String fullText, String keyword) {

        SpannableStringBuilder spannableString = new SpannableStringBuilder(fullText);
        int p = 0;
        while (true) {
            int index = fullText.indexOf(keyword, p);
            if (index == -1 || keyword.length() == 0)
                break;
            // Searching continues after the match, so overlapping occurrences are not coloured; an
            // empty keyword stops the search at once.
            p = index + keyword.length();
            ForegroundColorSpan span = new ForegroundColorSpan(highlightColor);
            spannableString.setSpan(span, index, p, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // Calls TextView's CharSequence overload, not the three-argument setText above.
        setText(spannableString);
    }

    private int measureWidth(String text) {
        return (int) getPaint().measureText(text);
    }
}
