/* Stand-in for koudai styletextview (com.koudai.styletextview), not served by any registry: only
 * the members this app calls, written from its callers. */
package com.koudai.styletextview;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A style of {@link RichTextView}: the parts of the text that match a pattern, by default topic
 * tags written "#topic#", are drawn in a colour and can be tapped; the tap goes to the view's
 * {@link OnTagContentClickListenter} listener with the tag's content. Subclasses may give another
 * pattern or colour.
 */
public class BaseRichTextStyle {

    private static final Pattern TOPIC = Pattern.compile("#([^#\\n]+)#");

    /** Told about a tap on a styled part: its index among the styled parts, and its content. */
    public interface OnTagContentClickListenter {
        void onClick(int position, String content);
    }

    /** What this style marks; group 1, when the pattern has one, is the content reported on a tap. */
    public Pattern getPattern() {
        return TOPIC;
    }

    /** The colour of the marked parts. */
    public int getTextColor() {
        return 0xFF4A90E2;
    }

    /** The content reported for a match. */
    public String getContent(Matcher matcher) {
        return matcher.groupCount() >= 1 ? matcher.group(1) : matcher.group();
    }
}
