package cn.zenrevik.common.util;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;

/**
 * Builder whose append methods return this so calls can be chained; each span covers exactly the
 * text appended in that call.
 */
public class Spanny extends SpannableStringBuilder {
    private int flags = Spanned.SPAN_EXCLUSIVE_EXCLUSIVE;

    /**
     * Constructor.
     */
    public Spanny() {
        super("");
    }

    /**
     * Constructor.
     *
     * @param text initial CharSequence
     */
    public Spanny(final CharSequence text) {
        super(text);
    }

    /**
     * Append the CharSequence with the specified span.
     *
     * @param text CharSequence to append.
     * @param what spans to be applied to the CharSequence.
     * @return this Spanny.
     */
    public Spanny appendSpans(final CharSequence text, final Object... what) {
        // Capture the end before appending so the spans cover only the new text, not earlier
        // content.
        final int start = this.length();

        append(text);

        for (Object l : what) {
            applySpan(l, start, this.length());
        }

        return this;
    }

    public interface GetSpan {
    }

    /**
     * Append the CharSequence with the specified span.
     *
     * @param charSequence CharSequence to append.
     * @param what         a span to be applied to the CharSequence.
     * @return this Spanny.
     */
    public Spanny appendSpan(final CharSequence charSequence, final Object what) {
        final int start = this.length();

        this.append(charSequence);

        applySpan(what, start, this.length());

        return this;
    }

    /**
     * Appends the text behind a leading dot and puts the image span over that dot.
     */
    public Spanny appendImageSpan(CharSequence charSequence, ImageSpan what) {
        // The image span covers only the single added dot; for "abc" appended at length 5, the
        // text becomes ".abc" at 5..9 and the span is 5..6.
        final int start = this.length();
        charSequence = "." + charSequence;
        this.append(charSequence);

        // this.length() minus the prefixed length plus one equals start + 1, so the image replaces
        // just the dot.
        applySpan(what, start, this.length() - charSequence.length() + 1);

        return this;
    }

    /**
     * Overridden only to narrow the return type to Spanny so chaining keeps the subclass methods.
     */
    @Override
    public Spanny append(final CharSequence text) {
        super.append(text);
        return this;
    }

    private void applySpan(final Object span, final int start, final int end) {
        this.setSpan(span, start, end, flags);
    }
}
