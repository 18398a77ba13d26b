/*
 * Parses LRC text into an LrcLyrics object. addLineBreaks first puts every time tag on its own
 * line. Each line is then read either as timed text, which becomes one LyricLine per time tag, or
 * as a metadata tag, which goes straight to the builder. The timed entries are sorted by time and
 * copied into index-aligned time and text lists for the builder. The working state lives in
 * instance fields that parse resets at its start and clears at its end, so an instance must not
 * run two parses at the same time.
 */
package cn.zenrevik.player.lyrics;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 解析LRC歌词
 */
public final class LrcParser implements LyricsParser {
    /**
     * Created fresh by each parse. It receives metadata tags while lines are read and the sorted
     * lines at the end.
     */
    private LrcLyrics builder = null;
    private List<String> texts = null;
    private List<Integer> times = null;
    private List<LyricLine> lines = null;
    private String timeTag = null; //时间戳，如[03:59.12]
    private String text = null; //歌词
    /**
     * Groups are minute, second and an optional fraction of one to four digits. "[3:5]" is
     * accepted and has no fraction.
     */
    private Pattern timePattern = Pattern.compile("\\[(\\d{1,2}):(\\d{1,2})(?:\\.(\\d{1,4}))?\\]");
    /**
     * Accepts only the ver, ti, ar, al and by keys. Whitespace around the value is trimmed, and
     * inner spaces are kept.
     */
    private Pattern tagPattern = Pattern.compile("\\[(ver|ti|ar|al|by):\\s*(\\S+(?:\\s+\\S+)*)\\s*\\]");

    /**
     * 在前面没有换行的时间标签前插入换行，使每个时间标签都从新的一行开始
     */
    public String addLineBreaks(String str) {
        // The lookbehinds match only time tags that are not already at the start of a line or
        // directly after another time tag, so input that is already split stays unchanged.
        Pattern p = Pattern.compile("(?<=[^\\n])(?<!\\[\\d{1,2}:\\d{1,2}(?:\\.\\d{1,4})?\\])"
                + "\\[\\d{1,2}:\\d{1,2}(?:\\.\\d{1,4})?\\]");

        Matcher m = p.matcher(str);

        StringBuffer sb = new StringBuffer();

        try {
            while (m.find()) {
                // "$0" is the whole matched tag, so the tag stays in the text with a CRLF put
                // before it.
                m.appendReplacement(sb, "\r\n" + "$0");
            }

            m.appendTail(sb);
        } catch (IllegalStateException e) {
            // If the matcher fails part way, the input is returned unsplit, so parsing still goes
            // on with the original text.
            e.printStackTrace();

            return str;
        }

        return sb.toString();
    }

    /**
     * 解析LRC数据
     */
    @Override
    public Lyrics parse(String data) {
        // Null or empty input gives null rather than empty lyrics, and callers treat null as a
        // parse failure.
        if (TextUtils.isEmpty(data)) {
            return null;
        }

        data = addLineBreaks(data);

        String[] lines = null;

        builder = new LrcLyrics();
        texts = new ArrayList<String>();
        times = new ArrayList<Integer>();
        this.lines = new LinkedList<LyricLine>();

        timeTag = null;
        text = null;

        // Splitting on \n alone leaves a trailing \r on CRLF lines. The line pattern's trailing
        // \s* keeps it out of the text.
        lines = data.split("\\n");

        for (String line : lines) {
            parseLine(line);
        }

        // Sorting is needed because a line like "[00:10][01:20]Hi" adds entries that can fall out
        // of time order. The sort is stable, so entries with equal times keep the order they
        // appeared in.
        Collections.sort(this.lines);

        for (LyricLine node : this.lines) {
            times.add(node.time);
            texts.add(node.text);
        }

        builder.setLines(texts, times);

        this.lines = null;

        texts = null;
        times = null;

        this.lines = null;

        timeTag = null;
        text = null;

        return builder;
    }

    /**
     * 解析LRC的一行数据
     */
    private void parseLine(String data) {
        // Under 6 characters no line can hold a time tag plus text ("[0:0]a") or a metadata tag
        // ("[ti:x]"), so such lines are skipped.
        if (data == null || data.length() < 6) {
            return;
        }

        // The greedy ".*" makes group 1 run from the first tag to the last "digits]", so
        // consecutive tags are captured together. Group 2 is the trimmed text.
        Matcher matcher = Pattern.compile("(\\[\\d{1,2}:.*\\d{1,4}\\])\\s*(\\S+(?:\\s+\\S+)*)?\\s*").matcher(data);

        if (matcher.find()) {
            timeTag = matcher.group(1);
            text = matcher.group(2);

            // A time tag with no text creates no entry at all, rather than an empty line.
            if (text == null) {
                return;
            }

            matcher = timePattern.matcher(timeTag);

            // Each tag in the group yields an entry with the same text. For example,
            // "[00:10][01:20]Hi" gives 10000 ms and 80000 ms.
            while (matcher.find()) {
                addLine(toMillis(matcher.group(1), matcher.group(2), matcher.group(3)), text);
            }
        } else {
            // Lines that are neither timed text nor a known metadata tag are ignored.
            matcher = tagPattern.matcher(data);

            if (matcher.find()) {
                builder.parseTag(matcher.group(1), matcher.group(2));
            }
        }
    }

    /**
     * 将时间(mm:ss.ms)转换为ms
     */
    private int toMillis(String minute, String second, String millsecond) {
        int millis = 0;

        // "[03:59.12]" gives 3*60000 + 59*1000 + 120 = 239120 ms; the fraction is a decimal
        // fraction of a second, so ".5" and ".500" both give 500. A missing fraction counts as 0.
        millis = Integer.parseInt(minute) * 60 * 1000 + Integer.parseInt(second) * 1000
                + (millsecond != null ? (int) Math.round(Integer.parseInt(millsecond) * Math.pow(10, 3 - millsecond.length())) : 0);

        return millis;
    }

    /**
     * 添加歌词行
     */
    private void addLine(Integer time, String text) {
        if (time == null) {
            return;
        }

        LyricLine line = new LyricLine();

        line.time = time;

        if (text == null) {
            line.text = "";
        } else {
            line.text = text;
        }

        lines.add(line);
    }

    /**
     * LRC的一行，包括时间和文本部分
     */
    private class LyricLine implements Comparable {
        /**
         * Time in milliseconds, as computed by toMillis.
         */
        Integer time;
        String text;

        @Override
        public int compareTo(Object l2) {
            return compareByTime((LyricLine) l2);
        }

        public int compareByTime(LyricLine l2) {
            // Orders by time alone. The raw Comparable lets Collections.sort accept the list, with
            // the cast done in compareTo.
            return time.compareTo(l2.time);
        }
    }
}
