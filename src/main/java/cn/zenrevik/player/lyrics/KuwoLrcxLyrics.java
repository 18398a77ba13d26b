/*
 * Holds one LRCX lyric as three parallel lists (line texts, line start times in milliseconds and
 * per-line word timings) plus metadata, and maps a playback time to a line index and a progress
 * percent. locate2 finds the line from a cached index and the cached start times of that line and
 * the next, so a time that falls in the same line as the previous call needs no scan. locate then
 * narrows the percent to the words of that line. setData must run before locating, since it
 * installs the lists and resets that cache. wrapToWidth builds a new instance through wrapFrom, in
 * which lines too wide for a pixel width are split into segments, each with its own start time and
 * rebased word timings.
 */
package cn.zenrevik.player.lyrics;

import android.graphics.Paint;
import android.text.TextUtils;

import cn.zenrevik.player.lyrics.LyricsDefine.LyricsPosition;
import cn.zenrevik.player.lyrics.LyricsDefine.LyricsTiming;
import cn.zenrevik.player.lyrics.LyricsDefine.LyricsType;
import cn.zenrevik.player.util.StringUtils;

import com.blankj.utilcode.util.SizeUtils;

import java.util.ArrayList;
import java.util.List;

public final class KuwoLrcxLyrics implements Lyrics {

    private String title = null;
    private String album = null;
    private String artist = null;
    private String creator = null;
    private long offset = 0;

    /**
     * Parallel lists: index i of each describes one line. times must ascend, since the line search
     * stops at the first start time beyond the playback time, and each word's fadeTime and
     * holdTime are milliseconds from its line's start.
     */
    private List<String> lines = null;
    private List<Integer> times = null;
    private List<List<LyricsTiming>> wordTimings = null;

    /**
     * Lookup cache: the last located line, its start and the next line's start (Integer.MAX_VALUE
     * past the last line); setData resets it.
     */
    private int currentIndex = 0;
    private Integer currentStart = Integer.MAX_VALUE;
    private Integer nextStart = Integer.MAX_VALUE;


    @Override
    public List<String> getLines() {
        return lines;
    }

    @Override
    public List<Integer> getTimes() {
        return times;
    }

    public List<List<LyricsTiming>> getWordTimings() {
        return wordTimings;
    }

    // Locates the line, then refines the percent using the per-word timings of that line.
    @Override
    public boolean locate(long millis, LyricsPosition position) {
        if (!locate2(millis, position)) {
            return false;
        }

        millis -= offset;
        if (position.lineIndex >= wordTimings.size()) {
            return true;
        }

        // millis becomes the time since the line start, the same base as fadeTime and holdTime.
        // The words are checked in order: before a word's fadeTime the percent counts only
        // finished words; inside its fadeTime to holdTime window it adds the elapsed fraction of
        // that word. Example with 4 words, a word with stepTime 1, fadeTime 200 and holdTime 400,
        // and 300 ms into the line: (100 + 100 * 100 / 200) / 4 = 37.5, rounded to 38.
        millis -= currentStart;
        List<LyricsTiming> timings = wordTimings.get(position.lineIndex);

        for (LyricsTiming timing : timings) {
            if (millis < timing.fadeTime) {
                position.percent = (int) (timing.stepTime * 100.0f /
                        timings.size() + 0.5f);
                return true;
            }

            if (millis > timing.holdTime) {
                continue;
            }

            // A word with a zero-length window counts as fully sung, which also avoids dividing by
            // zero.
            if (timing.holdTime - timing.fadeTime == 0) {
                position.percent = (int) ((timing.stepTime + 1) * 100.0f /
                        timings.size() + 0.5f);
            } else {
                position.percent = (int) ((timing.stepTime * 100 + (millis - timing.fadeTime)
                        * 100.0f / (timing.holdTime - timing.fadeTime))
                        / timings.size() + 0.5f);
            }
            return true;
        }

        position.percent = 100;
        return true;
    }

    public String getTitle() {
        return title;
    }

    public String getAlbum() {
        return album;
    }

    public String getArtist() {
        return artist;
    }

    public String getCreator() {
        return creator;
    }

    @Override
    public void setOffset(long offset) {
        this.offset = offset;
    }

    @Override
    public long getOffset() {
        return offset;
    }

    @Override
    public LyricsType getType() {
        return LyricsType.LRCX;
    }

    // Finds the current line for the given time, starting from the cached line index.
    public boolean locate2(long millis, LyricsPosition position) {
        // Returns false, with lineIndex 0 when position is given, if the time precedes the first
        // line.
        millis -= offset;
        if (position == null) {
            return false;
        }

        if (millis < 0) {
            position.lineIndex = 0;
            position.percent = 0;
            return false;
        }

        // Fast path: the time still lies in [currentStart, nextStart), so no list is scanned. The
        // percent is the rounded share of that interval; start 10000, next 14000 and time 11000
        // give 1000 * 100 / 4000 = 25.
        if (millis >= currentStart) {
            if (millis < nextStart) {
                position.lineIndex = currentIndex;
                if (nextStart - currentStart == 0) {
                    position.percent = 100;
                } else {
                    position.percent = (int) ((millis - currentStart) * 100.0f /
                            (nextStart - currentStart) + 0.5f);
                }
                return true;
            }
            ++currentIndex;
        } else {
            if (currentIndex == 0) {
                position.lineIndex = 0;
                position.percent = 0;
                return false;
            }
            currentIndex = 0;
        }

        // The first start time greater than millis belongs to the next line, so the line before it
        // is current and the cache is refreshed to that pair.
        for (int i = currentIndex; i < times.size(); i++) {
            nextStart = times.get(i);
            if (millis < nextStart) {
                if (i == 0) {
                    currentStart = nextStart;
                    nextStart = timeAt(i+1);
                    position.lineIndex = currentIndex;
                    position.percent = 100;
                    return false;
                } else {
                    currentIndex = i - 1;
                    currentStart = times.get(currentIndex);
                    position.lineIndex = currentIndex;
                    if (nextStart - currentStart == 0) {
                        position.percent = 100;
                    } else {
                        position.percent = (int) ((millis - currentStart) * 100.0f /
                                (nextStart - currentStart) + 0.5f);
                    }
                    return true;
                }
            }
        }

        // No later start time exists, so the last line is current; timeAt gives Integer.MAX_VALUE
        // as its end, which keeps it open-ended and its percent near 0.
        position.lineIndex = currentIndex = times.size() - 1;
        currentStart = times.get(currentIndex);
        nextStart = timeAt(currentIndex+1);

        if (nextStart - currentStart == 0) {
            position.percent = 100;
        } else {
            position.percent = (int) ((millis - currentStart) * 100.0f /
                    ((nextStart - currentStart)) + 0.5f);
        }
        return true;
    }

    private Integer timeAt(int index) {
        if (index < 0 || index >= times.size()) {
            return Integer.MAX_VALUE;
        }
        return times.get(index);
    }


    /**
     * Empty tags or values and unknown tag names are ignored; an offset value that is not a whole
     * number resets the offset to 0.
     */
    void setTag(String tag, String data) {
        if (TextUtils.isEmpty(tag) || TextUtils.isEmpty(data)) {
            return;
        }

        if (tag.equals("ti")) {
            title = data;
        } else if (tag.equals("al")) {
            album = data;
        } else if (tag.equals("ar")) {
            artist = data;
        } else if (tag.equals("by")) {
            creator = data;
        } else if (tag.equals("offset")) {
            try {
                offset = Long.valueOf(data);
            } catch (NumberFormatException e) {
                e.printStackTrace();
                offset = 0;
            }
        }
    }

    public void setData(List<String> lines, List<Integer> times,
                        List<List<LyricsTiming>> wordTimings) {
        currentIndex = 0;
        if (lines == null || times == null || wordTimings == null) {
            this.lines = null;
            this.times = null;
            this.wordTimings = null;
            currentStart = Integer.MAX_VALUE;
            nextStart = Integer.MAX_VALUE;
        } else {
            this.lines = lines;
            this.times = times;
            this.wordTimings = wordTimings;
            if (times.isEmpty()) {
                currentStart = Integer.MAX_VALUE;
                nextStart = Integer.MAX_VALUE;
            } else {
                currentStart = times.get(currentIndex);
                nextStart = timeAt(currentIndex+1);
            }
        }
    }

    /**
     * One piece of a wrapped line: start and end are character indices in the original line, and
     * ratio is the piece's length divided by the whole line's length.
     */
    class WrappedSegment {
        int start;
        int end;
        String text;
        float ratio;
    }

    // Returns how many characters from start fit into width without splitting a word, or 0.
    public int findBreakIndex(String text, int start, int width, Paint paint) {
        if (text == null || paint == null) {
            return 0;
        }
        if (start >= text.length()) {
            return 0;
        }
        if (start < 0) {
            start = 0;
        }

        String remain = text.substring(start);
        // breakText counts the characters of remain that fit in width. A return of 0 from this
        // method means the rest fits whole or nothing fits; wrapLine treats both as the end of
        // splitting.
        int index = paint.breakText(remain, true, width, null);
        if (index >= remain.length() || index <= 0) {
            return 0;
        }
        // Walks back from the break point to the last character StringUtils.isAsciiLetter rejects
        // and breaks just after it, keeping letter runs whole. Example: remain "hello world foo"
        // with 13 characters fitting checks 'f' at 12, then the space at 11, and returns 12; an
        // all-letter prefix returns 0.
        do {
            if (!StringUtils.isAsciiLetter(remain.charAt(--index))) {
                return index+1;
            }
        } while (index > 0);
        return 0;
    }

    // Splits a line into segments that fit into width; null if no split is needed.
    public List<WrappedSegment> wrapLine(String line, int width, Paint paint) {
        List<WrappedSegment> result = null;
        // Segments are cut one after another; when the first call already returns 0, the line (or
        // a null line) needs no split and null is returned.
        for (int start = 0; ; ) {
            int index = findBreakIndex(line, start, width, paint);
            if (index == 0) {
                if (start != 0) {
                    WrappedSegment segment = new WrappedSegment();
                    segment.text = line.substring(start);
                    segment.ratio = (line.length() - start) * 1.0f / line.length();
                    segment.start = start;
                    segment.end = line.length();
                    result.add(segment);
                }
                return result;
            }

            if (result == null) {
                result = new ArrayList<WrappedSegment>();
            }

            WrappedSegment segment = new WrappedSegment();
            segment.ratio = index * 1.0f / line.length();
            segment.start = start;
            segment.end = start + index;

            if (segment.end == line.length()) {
                segment.text = line.substring(segment.start);
                result.add(segment);
                return result;
            }

            segment.text = line.substring(segment.start, segment.end);
            result.add(segment);
            if (segment.end == 0) {
                break;
            }
            start = segment.end;
        }
        return result;
    }

    /**
     * Set to false once an instance holds wrapped lines, so wrapToWidth refuses to wrap it again.
     */
    private boolean canMerge = true;

    // Copies the given lyrics, splitting long lines and rebasing their word timings per segment.
    public boolean wrapFrom(KuwoLrcxLyrics lyrics, int width) {
        if (lyrics == null) {
            return false;
        }
        title = lyrics.getTitle();
        album = lyrics.getAlbum();
        artist = lyrics.getArtist();
        creator = lyrics.getCreator();
        offset = lyrics.getOffset();

        List<String> allLines = lyrics.getLines();
        List<Integer> allTimes = lyrics.getTimes();
        List<List<LyricsTiming>> allWordTimings = lyrics.getWordTimings();
        if (allLines == null || allTimes == null || allWordTimings == null) {
            setData(null, null, null);
            canMerge = true;
            return true;
        }

        List<String> lines = new ArrayList<String>();
        List<Integer> times = new ArrayList<Integer>();
        List<List<LyricsTiming>> wordTimings = new ArrayList<List<LyricsTiming>>();

        Paint paint = new Paint();
        paint.setTextSize(SizeUtils.dp2px(LyricsManagerImpl.cacheDuration) + 2);


        LyricsTiming lastWord = null;
        for (int i = 0; i < allLines.size(); ++i) {
            String line = allLines.get(i);
            List<WrappedSegment> segments = wrapLine(line, width, paint);
            if (segments == null) {
                lines.add(line);
                times.add(allTimes.get(i));
                wordTimings.add(allWordTimings.get(i));
                continue;
            }

            Integer lineStart = allTimes.get(i);
            List<LyricsTiming> words = allWordTimings.get(i);
            // Words go to segments by character position: a word joins the segment while its
            // endTime is not past segment.end, and the first word ending beyond it opens the next
            // segment, its index kept in wordIndex.
            lastWord = null;

            Integer time = lineStart;
            int wordIndex = 0;
            int holdTime = 0;
            for (WrappedSegment segment : segments) {
                List<LyricsTiming> newWords = new ArrayList<LyricsTiming>();
                for (int j = wordIndex; j < words.size(); ++j) {
                    lastWord = words.get(j);
                    if (segment.end < lastWord.endTime) {
                        wordIndex = j;
                        break;
                    }
                    LyricsTiming newWord = new LyricsTiming();
                    newWord.startTime = lastWord.startTime;
                    newWord.endTime = lastWord.endTime;
                    // Timings are rebased so each segment behaves as a line of its own: stepTime
                    // counts from the segment's first word, and fadeTime and holdTime shift by
                    // that word's fadeTime. Example: a line starting at 20000 whose third word
                    // fades in at 900 gives a second segment starting at 20900, where a word at
                    // 1300 becomes 400.
                    newWord.stepTime = lastWord.stepTime - wordIndex;
                    newWord.fadeTime = lastWord.fadeTime - holdTime;
                    newWord.holdTime = lastWord.holdTime - holdTime;
                    newWords.add(newWord);
                }

                lines.add(segment.text);
                times.add(time);
                wordTimings.add(newWords);
                if (lastWord != null) {
                    // The next segment starts at the fade-in of the word that broke the inner
                    // loop, its first word, so locate measures word times from there.
                    time = lineStart + lastWord.fadeTime;
                    holdTime = lastWord.fadeTime;
                }
            }
        }
        setData(lines, times, wordTimings);
        canMerge = false;
        return true;
    }

    @Override
    public Lyrics wrapToWidth(int width) {
        // Only unwrapped lyrics with data are wrapped; the result is a new instance and this one
        // is left unchanged.
        if (lines == null || times == null || !canMerge) {
            return null;
        }

        KuwoLrcxLyrics wrapped = new KuwoLrcxLyrics();
        if (wrapped.wrapFrom(this, width)) {
            return wrapped;
        }
        return null;
    }
}
