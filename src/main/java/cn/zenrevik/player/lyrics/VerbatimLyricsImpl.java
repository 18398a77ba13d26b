/*
 * Holds timed lyric lines with per-word timings and maps a playback position to the current line
 * and a progress percent. A parser fills it through applyTag and setContent. setContent also
 * resets a cursor (currentIndex, currentStart, nextStart) that locatePlayInfo moves forward on
 * each call, so steadily advancing playback needs no full search. fillPlayInfo first runs
 * locatePlayInfo and then replaces its line-level percent with a word-level one. wrapToWidth
 * builds a second instance whose long lines are cut into segments that fit a pixel width, with
 * word times rebased to each segment; that instance refuses further wrapping.
 */
package cn.zenrevik.player.lyrics;

import android.graphics.Paint;
import android.text.TextUtils;

import cn.zenrevik.player.lyrics.LyricsDefine.LyricsPlayInfo;
import cn.zenrevik.player.lyrics.LyricsDefine.LyricsType;
import cn.zenrevik.player.lyrics.LyricsDefine.OneWord;
import cn.zenrevik.player.util.StringUtils;

import com.blankj.utilcode.util.SizeUtils;

import java.util.ArrayList;
import java.util.List;

public final class VerbatimLyricsImpl implements ILyrics {
    /**
     * One segment of a wrapped line: start and end are character offsets into the original line,
     * with end exclusive. text is that substring, and ratio is the segment's share of the line's
     * length.
     */
    class BreakInfo {
        int start;
        int end;
        String text;
        float ratio;
    }

    private String title = null;
    private String album = null;
    private String artist = null;
    private String creator = null;
    /**
     * Milliseconds subtracted from every play time before lookup; set by setOffset, by an "offset"
     * tag, or copied in copyFrom.
     */
    private long offset = 0;
    private List<String> lines = null;
    /**
     * Line start times in milliseconds, parallel to lines and lineWords; the lookup finds the
     * first start later than the time, so it relies on ascending order.
     */
    private List<Integer> startTimes = null;
    /**
     * Per line, the timed words; fillPlayInfo reads each word's start and end as times measured
     * from its line's start.
     */
    private List<List<OneWord>> lineWords = null;
    /**
     * Cursor cache: currentIndex is the last located line, currentStart its start time, and
     * nextStart the following line's start, or Integer.MAX_VALUE past the last line or with no
     * content.
     */
    private int currentIndex = 0;
    private Integer currentStart = Integer.valueOf(Integer.MAX_VALUE);
    private Integer nextStart = Integer.valueOf(Integer.MAX_VALUE);
    /**
     * Cleared by copyFrom after a wrap, so wrapToWidth on an already wrapped instance returns
     * null.
     */
    private boolean splittable = true;

    @Override
    public List<String> getLines() {
        return this.lines;
    }

    @Override
    public List<Integer> getTimes() {
        return this.startTimes;
    }

    public List<List<OneWord>> getLineWords() {
        return this.lineWords;
    }

    /**
     * Refines the line percent from locatePlayInfo into progress through the line's words: each
     * finished word counts as a full share of 100/size, and the word being sung adds its elapsed
     * fraction. Example: with 4 words and word index 1 timed 200..600, 400 ms into the line gives
     * (100 + 50) / 4 + 0.5 = 38.
     */
    @Override
    public boolean fillPlayInfo(long playTime, LyricsPlayInfo playInfo) {
        if (!locatePlayInfo(playTime, playInfo)) {
            return false;
        }
        long time = playTime - this.offset;
        // Lines without a word list keep the time-based percent.
        if (playInfo.lineIndex >= this.lineWords.size()) {
            return true;
        }
        // Elapsed time within the line; locatePlayInfo has just set currentStart to the located
        // line's start.
        long time1 = time - ((long) this.currentStart.intValue());
        List<OneWord> wordList = this.lineWords.get(playInfo.lineIndex);
        // Words are checked in list order. A word already over is skipped, and the first word not
        // yet started means all before it are done. The percent uses the word's stored index
        // rather than the loop position.
        for (OneWord word : wordList) {
            if (time1 >= ((long) word.startTime.intValue())) {
                if (time1 <= ((long) word.endTime.intValue())) {
                    // A zero-length word counts as completed as soon as it is reached, which also
                    // avoids dividing by zero.
                    if (word.endTime.intValue() - word.startTime.intValue() == 0) {
                        playInfo.percent = (int) ((((float) (word.index.intValue() + 1)) * 100.0f) / ((float) wordList.size()) + 0.5f);
                    } else {
                        playInfo.percent = (int) ((((float) (word.index.intValue() * 100)) + ((((float) (time1 - ((long) word.startTime.intValue()))) * 100.0f) / ((float) (word.endTime.intValue() - word.startTime.intValue())))) / ((float) wordList.size()) + 0.5f);
                    }
                    return true;
                }
            } else {
                playInfo.percent = (int) ((word.index.intValue() * 100.0f) / ((float) wordList.size()) + 0.5f);
                return true;
            }
        }
        // Past the last word, or with an empty word list, the line is complete.
        playInfo.percent = 100;
        return true;
    }

    public String getTitle() {
        return this.title;
    }

    public String getAlbum() {
        return this.album;
    }

    public String getArtist() {
        return this.artist;
    }

    public String getCreator() {
        return this.creator;
    }

    @Override
    public void setOffset(long offset) {
        this.offset = offset;
    }

    @Override
    public long getOffset() {
        return this.offset;
    }

    @Override
    public LyricsType getType() {
        return LyricsType.LRCX;
    }

    public boolean locatePlayInfo(long playTime, LyricsPlayInfo playInfo) {
        long time = playTime - this.offset;
        if (playInfo == null) {
            return false;
        }
        // Negative times, where the offset exceeds the play time, report the first line at 0 and
        // count as not found.
        if (time < 0) {
            playInfo.lineIndex = 0;
            playInfo.percent = 0;
            return false;
        }
        // Fast path: the time is still inside the cached line.
        if (time >= ((long) this.currentStart.intValue())) {
            if (time < ((long) this.nextStart.intValue())) {
                playInfo.lineIndex = this.currentIndex;
                if (this.nextStart.intValue() - this.currentStart.intValue() == 0) {
                    playInfo.percent = 100;
                } else {
                    playInfo.percent = (int) ((((float) (time - ((long) this.currentStart.intValue()))) * 100.0f) / ((float) (this.nextStart.intValue() - this.currentStart.intValue())) + 0.5f);
                }
                return true;
            }
            // Time has moved past the cached line, so the scan starts at the next one.
            this.currentIndex++;
        } else if (this.currentIndex == 0) {
            // The time is before the first line. With no lines this branch is also taken, since
            // currentStart stays Integer.MAX_VALUE.
            playInfo.lineIndex = 0;
            playInfo.percent = 0;
            return false;
        } else {
            // Time went backwards, for example after a seek, so the scan restarts from the first
            // line.
            this.currentIndex = 0;
        }
        // Finds the first start time later than the time; the line before it is the one playing.
        for (int index = this.currentIndex; index < this.startTimes.size(); index++) {
            this.nextStart = this.startTimes.get(index);
            if (time < ((long) this.nextStart.intValue())) {
                if (index == 0) {
                    this.currentStart = this.nextStart;
                    this.nextStart = getTimeAt(index + 1);
                    playInfo.lineIndex = this.currentIndex;
                    playInfo.percent = 100;
                    return false;
                }
                this.currentIndex = index - 1;
                this.currentStart = this.startTimes.get(this.currentIndex);
                playInfo.lineIndex = this.currentIndex;
                if (this.nextStart.intValue() - this.currentStart.intValue() == 0) {
                    playInfo.percent = 100;
                } else {
                    playInfo.percent = (int) ((((float) (time - ((long) this.currentStart.intValue()))) * 100.0f) / ((float) (this.nextStart.intValue() - this.currentStart.intValue())) + 0.5f);
                }
                return true;
            }
        }
        // No later start exists, so the last line plays. nextStart becomes Integer.MAX_VALUE,
        // which keeps later calls on the fast path and leaves the percent near 0.
        this.currentIndex = this.startTimes.size() - 1;
        this.currentStart = this.startTimes.get(this.currentIndex);
        this.nextStart = getTimeAt(this.currentIndex + 1);
        playInfo.lineIndex = this.currentIndex;
        if (this.nextStart.intValue() - this.currentStart.intValue() == 0) {
            playInfo.percent = 100;
        } else {
            playInfo.percent = (int) ((((float) (time - ((long) this.currentStart.intValue()))) * 100.0f) / ((float) (this.nextStart.intValue() - this.currentStart.intValue())) + 0.5f);
        }
        return true;
    }

    /**
     * Start time at index, or Integer.MAX_VALUE when index is outside the list; that value marks
     * the end of the lyrics for the cursor.
     */
    private Integer getTimeAt(int index) {
        if (index < 0 || index >= this.startTimes.size()) {
            return Integer.valueOf(Integer.MAX_VALUE);
        }
        return this.startTimes.get(index);
    }

    /**
     * Stores a header tag value. Empty tags or values and unknown tag names are ignored, and an
     * unparsable offset resets the offset to 0.
     */
    void applyTag(String tag, String value) {
        if (!TextUtils.isEmpty(tag) && !TextUtils.isEmpty(value)) {
            if (tag.equals("ti")) {
                this.title = value;
            } else if (tag.equals("al")) {
                this.album = value;
            } else if (tag.equals("ar")) {
                this.artist = value;
            } else if (tag.equals("by")) {
                this.creator = value;
            } else if (tag.equals("offset")) {
                try {
                    this.offset = Long.valueOf(value).longValue();
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    this.offset = 0;
                }
            }
        }
    }

    public void setContent(List<String> textLines, List<Integer> lineTimes, List<List<OneWord>> lineWordLists) {
        this.currentIndex = 0;
        if (textLines == null || lineTimes == null || lineWordLists == null) {
            this.lines = null;
            this.startTimes = null;
            this.lineWords = null;
            this.currentStart = Integer.valueOf(Integer.MAX_VALUE);
            this.nextStart = Integer.valueOf(Integer.MAX_VALUE);
            return;
        }
        this.lines = textLines;
        this.startTimes = lineTimes;
        this.lineWords = lineWordLists;
        if (lineTimes.isEmpty()) {
            this.currentStart = Integer.valueOf(Integer.MAX_VALUE);
            this.nextStart = Integer.valueOf(Integer.MAX_VALUE);
            return;
        }
        this.currentStart = lineTimes.get(this.currentIndex);
        this.nextStart = getTimeAt(this.currentIndex + 1);
    }

    // Returns the length of the part of text from start that fits into width without splitting a word, or 0.
    public int findBreakOffset(String text, int start, int width, Paint paint) {
        // paint.breakText counts how many characters from start fit in width. When the rest
        // already fits or nothing fits, the result is 0, which callers read as no break. Otherwise
        // the code steps back from the last fitting character to the nearest character that
        // StringUtils.isWordChar rejects and breaks just after it, returning 0 if there is none.
        // Example: if 13 characters fit and the character at 11 is the nearest rejected one, the
        // result is 12.
        if (text != null && paint != null) {
            int srcLen = text.length();
            if (start >= srcLen) {
                return 0;
            }
            // A negative start is treated as 0.
            String dest = text.substring(start < 0 ? 0 : start);
            int newLen = paint.breakText(dest, true, (float) width, null);
            if (newLen >= dest.length() || newLen <= 0) {
                return 0;
            }
            do {
                newLen--;
                if (!StringUtils.isWordChar(dest.charAt(newLen))) {
                    return newLen + 1;
                }
            } while (newLen > 0);
        }
        return 0;
    }

    /**
     * Cuts text into consecutive segments that fit width, calling findBreakOffset from each
     * segment's start. Returns null when no cut is made, because the line fits or text is null,
     * and callers then keep the line as it is. Otherwise the final segment is whatever remains
     * after the last break. Example: a 30-character line broken after 12 and then after 10 more
     * yields segments 0..12, 12..22 and 22..30, with ratios 0.4, 0.33 and 0.27.
     */
    public List<BreakInfo> splitByWidth(String text, int width, Paint paint) {
        List<BreakInfo> breakList = null;
        int start = 0;
        while (true) {
            int offset2 = findBreakOffset(text, start, width, paint);
            if (offset2 == 0) {
                if (start != 0) {
                    BreakInfo lastInfo = new BreakInfo();
                    lastInfo.text = text.substring(start);
                    lastInfo.ratio = (((float) (text.length() - start)) * 1.0f) / ((float) text.length());
                    lastInfo.start = start;
                    lastInfo.end = text.length();
                    breakList.add(lastInfo);
                }
                return breakList;
            }
            if (breakList == null) {
                breakList = new ArrayList<>();
            }
            BreakInfo breakInfo = new BreakInfo();
            breakInfo.ratio = (((float) offset2) * 1.0f) / ((float) text.length());
            int start2 = start + offset2;
            breakInfo.start = start;
            breakInfo.end = start2;
            if (start2 == text.length()) {
                breakInfo.text = text.substring(start);
                breakList.add(breakInfo);
                return breakList;
            }
            breakInfo.text = text.substring(start, start2);
            breakList.add(breakInfo);
            if (start2 == 0) {
                break;
            }
            start = start2;
        }
        return breakList;
    }

    /**
     * Fills this instance from src with every line wrapped to width and returns true; src itself
     * is not written. Lines that need no cut keep their start time and the same word list object
     * as src. A cut line becomes one line per segment. Each segment takes, in order, the words
     * whose charEnd lies within it, with index and times rebased to the segment's first word, and
     * its start time is the line start plus that word's original time.
     */
    public boolean copyFrom(VerbatimLyricsImpl src, int width) {
        if (src == null) {
            return false;
        }
        this.title = src.getTitle();
        this.album = src.getAlbum();
        this.artist = src.getArtist();
        this.creator = src.getCreator();
        this.offset = src.getOffset();
        List<String> srcLines = src.getLines();
        List<Integer> srcStartTimes = src.getTimes();
        List<List<OneWord>> srcLineWords = src.getLineWords();
        if (srcLines == null || srcStartTimes == null || srcLineWords == null) {
            setContent(null, null, null);
            this.splittable = true;
            return true;
        }
        List<String> newLines = new ArrayList<>();
        List<Integer> newStartTimes = new ArrayList<>();
        List<List<OneWord>> newLineWords = new ArrayList<>();
        // Text is measured at LyricsMgrImpl.lyricsFontSizeBase converted from dp to px, plus 2 px;
        // width is compared against that measurement.
        Paint textPaint = new Paint();
        textPaint.setTextSize((float) (SizeUtils.dp2px((float) LyricsMgrImpl.lyricsFontSizeBase) + 2));
        int currentWordIndex = 0;
        OneWord currentWord = null;
        for (int i = 0; i < srcLines.size(); i++) {
            String theString = srcLines.get(i);
            List<BreakInfo> breaks = splitByWidth(theString, width, textPaint);
            if (breaks == null) {
                newLines.add(theString);
                newStartTimes.add(srcStartTimes.get(i));
                newLineWords.add(srcLineWords.get(i));
            } else {
                // Example: a line at 30000 has words A 0..500 (chars 0..6), B 500..900 (6..12) and
                // C 900..1500 (12..18), with a cut at 12. The first segment starts at 30000 with A
                // and B unchanged, and C stops the walk. The second segment starts at 30900 and
                // holds C as index 0, timed 0..600.
                Integer lineStart = srcStartTimes.get(i);
                List<OneWord> wordList = srcLineWords.get(i);
                Integer segmentStart = lineStart;
                int segmentOffset = 0;
                int wordIndex = 0;
                currentWord = null;
                for (BreakInfo breakInfo : breaks) {
                    List<OneWord> newWordList = new ArrayList<>();
                    currentWordIndex = wordIndex;
                    int j = currentWordIndex;
                    while (true) {
                        if (j < wordList.size()) {
                            currentWord = wordList.get(j);
                            // A word belongs to the segment only if it ends at or before the
                            // segment end; the first word that does not stops the walk and starts
                            // the next segment.
                            if (breakInfo.end >= currentWord.charEnd.intValue()) {
                                OneWord word = new OneWord();
                                word.charStart = currentWord.charStart;
                                word.charEnd = currentWord.charEnd;
                                word.index = currentWord.index.intValue() - wordIndex;
                                word.startTime = currentWord.startTime.intValue() - segmentOffset;
                                word.endTime = currentWord.endTime.intValue() - segmentOffset;
                                newWordList.add(word);
                                j++;
                            } else {
                                currentWordIndex = j;
                                break;
                            }
                        } else {
                            break;
                        }
                    }
                    newLines.add(breakInfo.text);
                    newStartTimes.add(segmentStart);
                    newLineWords.add(newWordList);
                    // currentWord is the word that ended the walk. Its original line-relative
                    // start becomes the next segment's start time and the amount subtracted from
                    // the later word times.
                    if (currentWord != null) {
                        segmentStart = Integer.valueOf(lineStart.intValue() + currentWord.startTime.intValue());
                        segmentOffset = currentWord.startTime.intValue();
                        wordIndex = currentWordIndex;
                    } else {
                        wordIndex = currentWordIndex;
                    }
                }
            }
        }
        setContent(newLines, newStartTimes, newLineWords);
        // Marks the result as wrapped so that wrapToWidth will not wrap it again.
        this.splittable = false;
        return true;
    }

    /**
     * Returns a new wrapped copy built by copyFrom, or null when there is no content or this
     * instance is itself a wrapped result.
     */
    @Override
    public ILyrics wrapToWidth(int width) {
        if (this.lines == null || this.startTimes == null || !this.splittable) {
            return null;
        }
        VerbatimLyricsImpl result = new VerbatimLyricsImpl();
        if (result.copyFrom(this, width)) {
            return result;
        }
        return null;
    }
}
