/*
 * Turns LRC text into an ILyrics. insertLineBreaks first puts each inline time tag on its own
 * line. parse then runs parseLine over every line: each time tag becomes a TimeTagInfo in a shared
 * list, and ver/ti/ar/al/by tags go to the result. After all lines are read, the list is sorted by
 * time and copied into parallel text and time lists for setLines. The working lists and the result
 * live in fields that parse sets up at its start and clears at its end, so one instance must not
 * run two parses at once.
 */
package cn.zenrevik.player.lyrics;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class LyricsParserImpl implements ILyricsParser {

    private LyricsImpl lyrics = null;
    private List<String> lines = null;
    private List<Integer> times = null;
    private List<TimeTagInfo> timeTags = null;
    private String timeTagText = null;
    private String lineText = null;

    /**
     * Splits LRC text so every complete time tag that is not already at the start of a line or
     * directly after another time tag begins its own line. Example: "[00:01]a[00:02]b" becomes
     * "[00:01]a\r\n[00:02]b". If the matcher
     * throws, the input is returned unchanged.
     */
    public String insertLineBreaks(String lrcText) {
        // 正则，查找完整的时间戳标记，完整并且不是在行首的时间戳前需要添加分行标记
        Pattern pattern = Pattern.compile("(?<=[^\\n])(?<!\\[\\d{1,2}:\\d{1,2}(?:\\.\\d{1,4})?\\])"
                + "\\[\\d{1,2}:\\d{1,2}(?:\\.\\d{1,4})?" + "\\]");
        Matcher m = pattern.matcher(lrcText);
        StringBuffer text = new StringBuffer();
        try {
            while (m.find()) {
                // The replacement is the matched tag itself, which holds only brackets, digits, a
                // colon and a dot, so the special handling of $ and backslash in appendReplacement
                // never comes into play.
                m.appendReplacement(text, "\r\n" + m.group());
            }
            m.appendTail(text);
        } catch (IllegalStateException e) {
            e.printStackTrace();
            return lrcText;
        }

        return text.toString();
    }

    @Override
    public ILyrics parse(String text) {
        if (TextUtils.isEmpty(text)) {
            return null;
        }

        text = insertLineBreaks(text);

        lyrics = new LyricsImpl();
        lines = new ArrayList<String>();
        times = new ArrayList<Integer>();
        timeTags = new LinkedList<TimeTagInfo>();
        timeTagText = null;
        lineText = null;

        // Splitting on \n alone leaves a trailing \r on CRLF lines; the trailing \s* in
        // parseLine's pattern absorbs it, so it never reaches the lyric text.
        String[] lineArr = text.split("\\n");
        for (String line : lineArr) {
            parseLine(line);
        }
        // Collections.sort is stable, so lines with equal times keep their source order.
        Collections.sort(timeTags);
        for (TimeTagInfo timeTag : timeTags) {
            times.add(timeTag.time);
            lines.add(timeTag.text);
        }
        lyrics.setLines(lines, times);

        timeTags = null;
        lines = null;
        times = null;
        timeTags = null;
        timeTagText = null;
        lineText = null;
        return lyrics;
    }

    private void parseLine(String line) {
        // Lines shorter than six characters, such as an empty line or a bare "[0:0]", are dropped.
        if (line == null || line.length() < 6) {
            return;
        }

        // 格式为[MM:SS.FF]xxxxx，组1为时间戳，组2为歌词文本
        Pattern pattern = Pattern.compile("(\\[\\d{1,2}:.*\\d{1,4}\\])\\s*" + "(\\S+(?:\\s+\\S+)*)?\\s*");
        Matcher m = pattern.matcher(line);

        if (m.find()) {
            timeTagText = m.group(1);
            lineText = m.group(2);
            // A time tag with no text after it adds no line.
            if (lineText == null) {
                return;
            }

            // 获取一行可能包含的多个时间戳
            Matcher m2 = Pattern.compile("\\[(\\d{1,2}):(\\d{1,2})(?:\\.(\\d{1,4}))?\\]").matcher(timeTagText);
            while (m2.find()) {
                addTimeTag(toMillis(m2.group(1), m2.group(2), m2.group(3)), lineText);
            }
        } else {// 格式为[xx:yyy]格式的参数
            // Reached only when the line has no time tag; tag names other than these five are
            // ignored.
            Matcher m2 = Pattern.compile("\\[(ver|ti|ar|al|by):\\s*(\\S+(?:\\s+\\S+)*)\\s*\\]").matcher(line);
            if (m2.find()) {
                lyrics.setTag(m2.group(1), m2.group(2));
            }
        }
    }

    /**
     * The fraction is read as a decimal fraction of a second. Example: 01:02.50 gives
     * 60000 + 2000 + 500 = 62500 ms, and ".5" and ".500" both give 500 ms.
     */
    private int toMillis(String minuteGroup, String secondGroup, String fractionGroup) {
        int minute = Integer.parseInt(minuteGroup);
        int second = Integer.parseInt(secondGroup);
        int fraction = 0;
        if (fractionGroup != null) {
            // Four-digit fractions are scaled down: "1234" gives round(1234 × 0.1) = 123 ms.
            // Seconds above 59 are taken as they are, so 00:75 gives 75000 ms.
            fraction = (int) Math.round(Integer.parseInt(fractionGroup) * Math.pow(10, 3 - fractionGroup.length()));
        }
        return minute * 60 * 1000 + second * 1000 + fraction;
    }

    private void addTimeTag(Integer time, String text) {
        if (time == null) {
            return;
        }
        TimeTagInfo info = new TimeTagInfo();
        info.time = time;
        if (text == null) {
            info.text = "";
        } else {
            info.text = text;
        }
        timeTags.add(info);
    }

    /**
     * Orders entries by time alone; the raw Comparable lets Collections.sort in parse use it, and
     * ties are left to the stability of the sort.
     */
    private class TimeTagInfo implements Comparable {
        Integer time;
        String text;

        @Override
        public int compareTo(Object another) {
            return compareByTime((TimeTagInfo) another);
        }

        public int compareByTime(TimeTagInfo another) {
            return time.compareTo(another.time);
        }
    }
}
