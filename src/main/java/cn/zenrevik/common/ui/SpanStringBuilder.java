/*
 * SpannableStringBuilder whose append helpers return this type for chaining and attach spans to
 * the text just added. All spans use SPAN_EXCLUSIVE_EXCLUSIVE, so text inserted at a span's edges
 * is not covered. appendImageSpan prefixes one "." character for the image span to cover;
 * appendWithFactory adds no text and instead spans every existing match with a new span object.
 */
package cn.zenrevik.common.ui;

import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;

public class SpanStringBuilder extends SpannableStringBuilder {

    private int spanFlags = SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE;

    public SpanStringBuilder() {
        super("");
    }

    public SpanStringBuilder(CharSequence text) {
        super(text);
    }

    public SpanStringBuilder appendWithSpans(CharSequence text, Object... what) {
        append(text);
        for (Object span : what) {
            // After append, the new text is the last text.length() characters. Example: "ab" +
            // "cde" spans 2 to 5.
            setSpanRange(span, length() - text.length(), length());
        }
        return this;
    }

    public SpanStringBuilder appendWithSpan(CharSequence text, Object what) {
        append(text);
        setSpanRange(what, length() - text.length(), length());
        return this;
    }


    public SpanStringBuilder appendImageSpan(CharSequence text, ImageSpan what) {
        // Only the added "." is spanned. Example: appending "vip" adds ".vip", and the image
        // replaces the dot while "vip" stays plain.
        text = "." + text;
        append(text);
        setSpanRange(what, length() - text.length(), length() - text.length() + 1);
        return this;
    }

    /**
     * Overridden only to return SpanStringBuilder, so chains keep access to the helpers above.
     */
    @Override
    public SpanStringBuilder append(CharSequence text) {
        super.append(text);
        return this;
    }

    private void setSpanRange(Object what, int start, int end) {
        setSpan(what, start, end, spanFlags);
    }


    /**
     * The factory is called once per match, because attaching the same span object again would
     * only move it. Matches don't overlap: the search resumes after each one, so "aa" in "aaa"
     * spans only 0 to 2.
     */
    public SpanStringBuilder appendWithFactory(CharSequence text, SpanFactory factory) {
        int position = 0;
        while (position != -1) {
            position = toString().indexOf(text.toString(), position);
            if (position != -1) {
                setSpanRange(factory.create(), position, position + text.length());
                position += text.length();
            }
        }
        return this;
    }



    public interface SpanFactory {

        Object create();
    }
}
