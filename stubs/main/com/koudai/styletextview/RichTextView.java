/* Stand-in for koudai styletextview (com.koudai.styletextview), not served by any registry: only
 * the members this app calls, written from its callers. */
package com.koudai.styletextview;

import android.content.Context;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;

/**
 * A TextView showing a content text with styled, tappable parts. The calls run in this order:
 * setContentText(text), a(style) for each style, setRichTextStyle() to mark the text with the
 * styles, a() to show it; setOnTagContentClickListenter gives the listener of taps on the marked
 * parts. Taps elsewhere on the text go on to the views below, as on a plain TextView.
 */
public class RichTextView extends TextView {

    private CharSequence mContent = "";
    private final List<BaseRichTextStyle> mStyles = new ArrayList<>();
    private CharSequence mStyled;
    private BaseRichTextStyle.OnTagContentClickListenter mTagListener;
    private ClickableSpan mPressed;

    public RichTextView(Context context) {
        super(context);
    }

    public RichTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RichTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** The text to show; it drops the styles given for the previous text. */
    public void setContentText(CharSequence text) {
        mContent = text == null ? "" : text;
        mStyles.clear();
        mStyled = null;
        setText(mContent);
    }

    /** Adds a style for the content text. */
    public void addRichTextStyle(BaseRichTextStyle style) {
        if (style != null) {
            mStyles.add(style);
        }
    }

    /** Marks the content text with the styles added. */
    public void setRichTextStyle() {
        SpannableStringBuilder text = new SpannableStringBuilder(mContent);
        int index = 0;
        for (final BaseRichTextStyle style : mStyles) {
            Matcher matcher = style.getPattern().matcher(mContent);
            while (matcher.find()) {
                if (matcher.end() <= matcher.start()) {
                    continue;
                }
                text.setSpan(new TagSpan(style, index++, style.getContent(matcher)),
                        matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        mStyled = text;
    }

    /** Shows the marked text. */
    public void showText() {
        if (mStyled == null) {
            setRichTextStyle();
        }
        setText(mStyled);
    }

    public void setOnTagContentClickListenter(BaseRichTextStyle.OnTagContentClickListenter listener) {
        mTagListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            mPressed = spanAt(event);
            if (mPressed != null) {
                return true;
            }
        } else if (mPressed != null) {
            if (action == MotionEvent.ACTION_UP) {
                ClickableSpan pressed = mPressed;
                mPressed = null;
                if (pressed == spanAt(event)) {
                    pressed.onClick(this);
                }
                return true;
            }
            if (action == MotionEvent.ACTION_CANCEL) {
                mPressed = null;
            }
            return true;
        }
        return super.onTouchEvent(event);
    }

    private ClickableSpan spanAt(MotionEvent event) {
        CharSequence text = getText();
        Layout layout = getLayout();
        if (!(text instanceof Spanned) || layout == null) {
            return null;
        }
        int x = (int) event.getX() - getTotalPaddingLeft() + getScrollX();
        int y = (int) event.getY() - getTotalPaddingTop() + getScrollY();
        if (y < 0 || y > layout.getHeight()) {
            return null;
        }
        int line = layout.getLineForVertical(y);
        if (x < layout.getLineLeft(line) || x > layout.getLineRight(line)) {
            return null;
        }
        int offset = layout.getOffsetForHorizontal(line, x);
        ClickableSpan[] spans = ((Spanned) text).getSpans(offset, offset, ClickableSpan.class);
        for (ClickableSpan span : spans) {
            Spanned spanned = (Spanned) text;
            // getSpans also returns a span that ends right at the offset: keep only those covering it.
            if (spanned.getSpanStart(span) <= offset && offset < spanned.getSpanEnd(span)) {
                return span;
            }
        }
        return null;
    }

    /** A marked part: drawn in its style's colour, its tap goes to the view's listener. */
    private final class TagSpan extends ClickableSpan {

        private final BaseRichTextStyle style;
        private final int position;
        private final String content;

        TagSpan(BaseRichTextStyle style, int position, String content) {
            this.style = style;
            this.position = position;
            this.content = content;
        }

        @Override
        public void onClick(View widget) {
            if (mTagListener != null) {
                mTagListener.onClick(position, content);
            }
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(style.getTextColor());
            ds.setUnderlineText(false);
        }
    }
}
