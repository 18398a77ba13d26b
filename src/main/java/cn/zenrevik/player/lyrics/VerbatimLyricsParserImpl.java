/*
 * Parses timed lyrics text with per-word timing tags into a VerbatimLyricsImpl. parse resets the
 * instance's working fields and feeds each newline-separated line to parseLine. A line with time
 * tags gets one entry per tag, with its word tags turned into OneWord timings and stripped from
 * the text; a line without them may instead be a header tag passed to the result's applyTag. After
 * all lines, the entries are sorted by start time and handed to setContent. The working fields are
 * shared across these calls, so an instance handles one parse at a time.
 */
package cn.zenrevik.player.lyrics;

import android.text.TextUtils;

import cn.zenrevik.player.lyrics.LyricsDefine.OneWord;


import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class VerbatimLyricsParserImpl implements ILyricsParser {
    /**
     * One lyric line at one start time; a line with several time tags yields one of these per tag,
     * each with its own word objects. Ordering compares startTime only.
     */
    private class TimeTagInfo implements Comparable {
        List<OneWord> words;
        String text;
        Integer startTime;

        @Override
        public int compareTo(Object another) {
            return compareByStart((TimeTagInfo) another);
        }

        public int compareByStart(TimeTagInfo another) {
            return this.startTime.compareTo(another.startTime);
        }
    }

    private VerbatimLyricsImpl result = null;
    private List<String> lines = null;
    private List<Integer> startTimes = null;
    private List<List<OneWord>> lineWords = null;
    private List<TimeTagInfo> tags = null;
    private String timeTag = null;
    private String lineText = null;
    /**
     * Divisors applied in createWord. Each parse starts them at 1, and a divisor tag only affects
     * word lines that come after it.
     */
    private int startDivisor = 0;
    private int endDivisor = 0;
    /**
     * Set false by an unusable divisor tag; parse then skips the remaining lines but still returns
     * what was collected.
     */
    private boolean valid = true;

    @Override
    public ILyrics parse(String lyricsText) {
        if (TextUtils.isEmpty(lyricsText)) {
            return null;
        }
        this.result = new VerbatimLyricsImpl();
        this.lines = new ArrayList();
        this.startTimes = new ArrayList();
        this.lineWords = new ArrayList();
        this.tags = new LinkedList();
        this.timeTag = null;
        this.lineText = null;
        this.startDivisor = 1;
        this.endDivisor = 1;
        String[] sLines = lyricsText.split("\\n");
        this.valid = true;
        for (String line : sLines) {
            if (!this.valid) {
                break;
            }
            parseLine(line);
        }
        // Orders entries by start time. Collections.sort is stable, so entries with equal times
        // keep their file order.
        Collections.sort(this.tags);
        for (TimeTagInfo tagInfo : this.tags) {
            this.startTimes.add(tagInfo.startTime);
            this.lines.add(tagInfo.text);
            this.lineWords.add(tagInfo.words);
        }
        // The result keeps these lists, so clearing the fields below drops only the parser's
        // references.
        this.result.setContent(this.lines, this.startTimes, this.lineWords);
        this.tags = null;
        this.lines = null;
        this.startTimes = null;
        this.lineWords = null;
        this.tags = null;
        this.timeTag = null;
        this.lineText = null;
        return this.result;
    }

    /**
     * The fraction is read as a decimal part of a second whatever its digit count, so ".5" gives 500 ms. Example:
     * 01:02.34 gives 60000 + 2000 + 340 = 62340.
     */
    private int toMillis(String minutes, String seconds, String hundredths) {
        // A fraction longer than three digits is truncated: .1234 gives 123 ms.
        return (Integer.parseInt(minutes) * 60 * 1000) + (Integer.parseInt(seconds) * 1000) + (hundredths != null ? Integer.parseInt((hundredths + "00").substring(0, 3)) : 0);
    }

    private void parseLine(String line) {
        // Lines shorter than six characters are ignored.
        if (line != null && line.length() >= 6) {
            // Group 1 greedily takes everything from the first time tag to the last bracket that
            // closes after digits, so stacked leading time tags are captured together. Group 2 is
            // the remaining text without surrounding whitespace.
            Matcher matcher = Pattern.compile("(\\[\\d{1,2}:.*\\d{1,4}\\])\\s*(\\S+(?:\\s+\\S+)*)?\\s*").matcher(line);
            Matcher matcher2;
            if (matcher.find()) {
                this.timeTag = matcher.group(1);
                this.lineText = matcher.group(2);
                if (this.lineText == null) {
                    this.lineText = "";
                }
                // Word tags hold two or three numbers, and only the first two are used. Their
                // match positions are offsets into the text while the tags are still in it.
                matcher2 = Pattern.compile("<(-?\\d+),(-?\\d+)(?:,-?\\d+)?>").matcher(this.lineText);
                List<OneWord> wordList = new ArrayList();
                while (matcher2.find()) {
                    wordList.add(createWord(wordList.size(), matcher2.group(1), matcher2.group(2), matcher2.start(0), matcher2.end(0)));
                }
                this.lineText = this.lineText.replaceAll("<-?\\d+,-?\\d+(,-?\\d+)?>", "");
                // Every time tag inside group 1 adds an entry with the same text and words.
                matcher2 = Pattern.compile("\\[(\\d{1,2}):(\\d{1,2})(?:\\.(\\d{1,4}))?\\]").matcher(this.timeTag);
                while (matcher2.find()) {
                    addTimeTag(Integer.valueOf(toMillis(matcher2.group(1), matcher2.group(2), matcher2.group(3))), this.lineText, wordList);
                }
                return;
            }
            // Reached only for lines without a time tag. Recognised header names go to applyTag,
            // while the divisor tag sets the word-time divisors instead.
            matcher2 = Pattern.compile("\\[(ver|ti|ar|al|by|kuwo):\\s*(\\S+(?:\\s+\\S+)*)\\s*\\]").matcher(line);
            if (matcher2.find()) {
                if (matcher2.group(1).equals("kuwo")) {
                    try {
                        // The value is cut at "][" because the pattern's value group can run into
                        // a following tag on the same line.
                        String timeDiv = matcher2.group(2);
                        // The value is an octal number whose two digits are the start and end time divisors.
                        Integer divisors = Integer.valueOf(timeDiv != null && timeDiv.contains("][")
                                ? timeDiv.substring(0, timeDiv.indexOf("][")) : timeDiv, 8);
                        // Example: the value 14 read in base 8 is 12, giving start divisor 1 and
                        // end divisor 2.
                        this.startDivisor = divisors.intValue() / 10;
                        this.endDivisor = divisors.intValue() % 10;
                        // createWord divides by both divisors, so a zero stops parsing of the
                        // remaining lines.
                        if (this.startDivisor == 0 || this.endDivisor == 0) {
                            this.valid = false;
                            return;
                        }
                        return;
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                        this.valid = false;
                        return;
                    }
                }
                // applyTag keeps only the names it knows; any other name matched here is dropped
                // there.
                this.result.applyTag(matcher2.group(1), matcher2.group(2));
            }
        }
    }

    /**
     * Adds one entry for startTime. The words are copied first because the steps below change
     * them, and the same list is passed for every time tag of the line.
     */
    private void addTimeTag(Integer startTime, String lineText, List<OneWord> wordList) {
        if (startTime != null) {
            TimeTagInfo timeTag = new TimeTagInfo();
            timeTag.startTime = startTime;
            if (lineText == null) {
                timeTag.text = "";
            } else {
                timeTag.text = lineText;
            }
            wordList = copyWords(wordList);
            timeTag.words = wordList;
            // A single word spans to the end of the text.
            if (wordList.size() < 2) {
                if (!wordList.isEmpty()) {
                    wordList.get(0).charEnd = Integer.valueOf(timeTag.text.length());
                }
                this.tags.add(timeTag);
                return;
            }
            // Convert tag positions into character ranges of the text with the tags removed.
            OneWord prevWord = wordList.get(0);
            for (int i = 1; i < wordList.size(); i++) {
                OneWord currWord = wordList.get(i);
                // Overlapping timings are clipped: the previous word ends where the next one
                // starts, and its start is lowered if it would then exceed its end.
                if (currWord.startTime.intValue() < prevWord.endTime.intValue()) {
                    prevWord.endTime = currWord.startTime;
                    if (prevWord.startTime.intValue() > prevWord.endTime.intValue()) {
                        prevWord.startTime = prevWord.endTime;
                    }
                }
                // The previous word's length is the gap between its tag's end and the next tag's
                // start. Example: "<10,2>Hi <20,4>you" has tags at 0..6 and 9..15, so "Hi " spans
                // 0 + 9 - 6 = 3 characters, 0..3. "you" then starts at 3 and ends at the stripped
                // length 6.
                prevWord.charEnd = Integer.valueOf((prevWord.charStart.intValue() + currWord.charStart.intValue()) - prevWord.charEnd.intValue());
                currWord.charStart = prevWord.charEnd;
                prevWord = currWord;
            }
            // The last word runs to the end of the stripped text.
            prevWord.charEnd = Integer.valueOf(timeTag.text.length());
            this.tags.add(timeTag);
        }
    }

    private List<OneWord> copyWords(List<OneWord> wordList) {
        List<OneWord> copy = new ArrayList();
        for (OneWord w : wordList) {
            OneWord word = new OneWord();
            word.charStart = w.charStart;
            word.charEnd = w.charEnd;
            word.index = w.index;
            word.startTime = w.startTime;
            word.endTime = w.endTime;
            copy.add(word);
        }
        return copy;
    }

    /**
     * Decodes a word tag's two numbers into a start and end time using integer division. The start
     * is their sum over twice startDivisor, and the end adds their difference over twice
     * endDivisor. Example: 30 and 10 with divisors 1 give start 20 and end 30. charStart and
     * charEnd hold the tag's position in the tagged text until addTimeTag converts them.
     */
    private OneWord createWord(int groupIndex, String start, String end, int begin, int finish) {
        Integer first = Integer.valueOf(start);
        Integer second = Integer.valueOf(end);
        Integer s = Integer.valueOf((first.intValue() + second.intValue()) / (this.startDivisor * 2));
        Integer e = Integer.valueOf(s.intValue() + ((first.intValue() - second.intValue()) / (this.endDivisor * 2)));
        OneWord word = new OneWord();
        word.charStart = Integer.valueOf(begin);
        word.charEnd = Integer.valueOf(finish);
        word.index = Integer.valueOf(groupIndex);
        word.startTime = s;
        word.endTime = e;
        return word;
    }
}
