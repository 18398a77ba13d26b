/*
 * Parses LRCX text into a KuwoLrcxLyrics. Each newline-separated line is either a timed lyric
 * line, whose word tags become LyricsTiming entries and whose text is stored with those tags
 * removed, or a metadata tag. Timed lines are collected as ParsedLine objects, sorted by time, and
 * passed to setData as three parallel lists. All working state lives in fields that parse resets
 * at its start and clears at its end; a kuwo tag with zero units or a bad number stops reading
 * further lines.
 */
package cn.zenrevik.player.lyrics;

import android.text.TextUtils;

import cn.zenrevik.player.lyrics.LyricsDefine.LyricsTiming;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class LrcxParser implements LyricsParser {

    private KuwoLrcxLyrics result = null;
    private List<String> lineTexts = null;
    private List<Integer> lineTimes = null;
    private List<List<LyricsTiming>> lineWords = null;
    private List<ParsedLine> parsedLines = null;
    private String timeTag = null;
    private String lineText = null;
    private List<LyricsTiming> convertedWords = null;

    /**
     * Divisors used by createWord; parse resets both to 1 and a kuwo tag replaces them.
     */
    private int timeUnit = 0;
    private int wordUnit = 0;
    private boolean valid = true;

    @Override
    public Lyrics parse(String data) {
        if (TextUtils.isEmpty(data)) {
            return null;
        }

        result = new KuwoLrcxLyrics();
        lineTexts = new ArrayList<String>();
        lineTimes = new ArrayList<Integer>();
        lineWords = new ArrayList<List<LyricsTiming>>();
        parsedLines = new LinkedList<ParsedLine>();
        timeTag = null;
        lineText = null;
        timeUnit = 1;
        wordUnit = 1;

        final String lines[] = data.split("\\n");

        valid = true;
        for (String line : lines) {
            if (!valid) {
                break;
            }
            parseLine(line);
        }

        // Collections.sort is stable, so lines with equal times keep their input order.
        Collections.sort(parsedLines);

        for (ParsedLine line : parsedLines) {
            lineTimes.add(line.time);
            lineTexts.add(line.text);
            lineWords.add(line.words);
        }

        result.setData(lineTexts, lineTimes, lineWords);
        parsedLines = null;
        lineTexts = null;
        lineTimes = null;
        lineWords = null;
        parsedLines = null;
        timeTag = null;
        lineText = null;
        convertedWords = null;
        return result;
    }

    private void parseLine(String line) {
        if (line == null || line.length() < 6) {
            return;
        }

        // Group 1 is greedy and takes every leading time tag up to the last one, so
        // [00:10.00][00:20.00]text is captured whole; group 2 is the text, possibly absent.
        Pattern regex = Pattern.compile("(\\[\\d{1,2}:.*\\d{1,4}\\])\\s*(\\S+(?:\\s+\\S+)*)?\\s*");
        Matcher matcher = regex.matcher(line);
        Matcher result2 = null;

        if (matcher.find()) {
            timeTag = matcher.group(1);
            lineText = matcher.group(2);

            if (lineText == null) {
                lineText = "";
            }

            // The tag offsets passed to createWord are positions in the text before tags are
            // stripped; addLine converts them to positions in the stripped text.
            result2 = Pattern.compile("<(-?\\d+),(-?\\d+)(?:,-?\\d+)?>").matcher(lineText);
            List<LyricsTiming> words = new ArrayList<LyricsTiming>();
            LyricsTiming word = null;
            while (result2.find()) {
                word = createWord(words.size(), result2.group(1), result2.group(2),
                        result2.start(0), result2.end(0));
                words.add(word);
            }

            lineText = lineText.replaceAll("<-?\\d+,-?\\d+(,-?\\d+)?>", "");

            // A line may carry several time tags; each one adds a copy of the line.
            result2 = Pattern.compile("\\[(\\d{1,2}):(\\d{1,2})(?:\\.(\\d{1,4}))?\\]")
                    .matcher(timeTag);
            while (result2.find()) {
                Integer time = parseTime(result2.group(1), result2.group(2), result2.group(3));
                addLine(time, lineText, words);
            }
        } else {
            regex = Pattern.compile("\\[(ver|ti|ar|al|by|kuwo):\\s*(\\S+(?:\\s+\\S+)*)\\s*\\]");
            result2 = regex.matcher(line);
            if (result2.find()) {
                if (result2.group(1).equals("kuwo")) {
                    // The kuwo tag holds an octal number: tens digit is the time unit, ones digit the word unit.
                    try {
                        String raw = result2.group(2);
                        Integer units;
                        // A value followed directly by another bracketed tag is cut at "][" before
                        // parsing.
                        if (raw == null || !raw.contains("][")) {
                            units = Integer.valueOf(raw, 8);
                        } else {
                            units = Integer.valueOf(raw.substring(0, raw.indexOf("][")), 8);
                        }
                        timeUnit = units / 10;
                        wordUnit = units % 10;
                        // Zero units would divide by zero in createWord, so they mark the input
                        // invalid and parse stops reading lines.
                        if (timeUnit == 0 || wordUnit == 0) {
                            valid = false;
                        }
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                        valid = false;
                    }
                } else {
                    result.setTag(result2.group(1), result2.group(2));
                }
            }
        }
    }

    /**
     * The fraction field is a decimal fraction of a second, so ".5" and ".500" both give 500 ms.
     */
    private int parseTime(String minutes, String seconds, String millis) {
        // Example: 01:02.5 gives 60000 + 2000 + 500 = 62500.
        return Integer.parseInt(minutes) * 60 * 1000
                + Integer.parseInt(seconds) * 1000
                + (millis != null ? Integer.parseInt((millis + "00").substring(0, 3)) : 0);
    }

    private void addLine(Integer time, String lineText, List<LyricsTiming> words) {
        if (time == null) {
            return;
        }

        ParsedLine line = new ParsedLine();
        line.time = time;
        if (lineText == null) {
            line.text = "";
        } else {
            line.text = lineText;
        }
        // The same words list is shared by every time-tag copy of the line. Its positions are
        // rewritten in place on the first call only.
        line.words = words;
        if (words == convertedWords) {
            parsedLines.add(line);
            return;
        }
        convertedWords = words;

        // A lone word spans the whole line text.
        if (words.size() < 2) {
            if (!words.isEmpty()) {
                words.get(0).endTime = line.text.length();
            }
            parsedLines.add(line);
            return;
        }

        // Clip overlapping word times and turn tag positions into positions in the stripped text.
        LyricsTiming lastWord = words.get(0);
        for (int i = 1; i < words.size(); ++i) {
            LyricsTiming word = words.get(i);
            // When a word fades in before the previous one ends, the previous word's hold is cut
            // back to that point, e.g. hold 600 and next fade 500 give hold 500.
            if (word.fadeTime < lastWord.holdTime) {
                lastWord.holdTime = word.fadeTime;

                if (lastWord.fadeTime > lastWord.holdTime) {
                    lastWord.fadeTime = lastWord.holdTime;
                }
            }
            // A word's text lies between its own tag and the next tag, so its length is the next
            // tag's start minus its own tag's end. For <0,0>ab<0,0>cd the first tag ends at 5 and
            // the next starts at 7, so the first word spans 0 to 2 and the second runs from 2 to
            // the text length 4.
            lastWord.endTime = lastWord.startTime + word.startTime - lastWord.endTime;
            word.startTime = lastWord.endTime;
            lastWord = word;
        }
        lastWord.endTime = line.text.length();
        parsedLines.add(line);
    }

    // Decodes the two encoded values of a word tag using the units from the kuwo tag.
    private LyricsTiming createWord(int index, String startTime, String endTime,
                                    int start, int end) {
        final Integer playTime = Integer.valueOf(startTime);
        final Integer stopTime = Integer.valueOf(endTime);
        // Integer division truncates; for example values 300 and 100 with both units 1 give
        // fadeTime 400 / 2 = 200 and holdTime 200 + 200 / 2 = 300.
        Integer fadeTime = (playTime + stopTime) / (timeUnit * 2);
        Integer holdTime = fadeTime + (playTime - stopTime) / (2 * wordUnit);

        LyricsTiming word = new LyricsTiming();
        word.startTime = start;
        word.endTime = end;
        word.stepTime = index;
        word.fadeTime = fadeTime;
        word.holdTime = holdTime;
        return word;
    }

    /**
     * Orders lines by start time only, for the sort in parse.
     */
    private class ParsedLine implements Comparable {
        Integer time;
        String text;
        List<LyricsTiming> words;

        @Override
        public int compareTo(Object another) {
            return compareByTime((ParsedLine)another);
        }

        public int compareByTime(ParsedLine another) {
            return time.compareTo(another.time);
        }
    }
}
