/*
 * Holds LRC lyrics as parallel lists of line texts and start times, along with tag values, and
 * answers which line a play time falls in. locate keeps a cursor over the line it found last and
 * advances from it or rescans, reporting the line and a rounded percent through it. wrapToWidth
 * builds a second instance in which over-wide lines are split at word boundaries to fit a pixel
 * width. Each piece gets a share of its line's time span in proportion to its character count.
 */
package cn.zenrevik.player.lyrics;

import android.graphics.Paint;
import android.text.TextUtils;

import cn.zenrevik.player.util.StringUtils;

import com.blankj.utilcode.util.SizeUtils;

import java.util.ArrayList;
import java.util.List;

public class LrcLyrics implements Lyrics {

    private String title = null;
    private String album = null;
    private String artist = null;
    private String creator = null;
    /**
     * Subtracted from every play time in locate, so a positive offset makes each line show that
     * much later.
     */
    private long offset = 0;

    private List<String> lines = null;
    private List<Integer> times = null;

    /**
     * Cursor over the line found last. currentStart and currentEnd bound it as [start, end), and
     * Integer.MAX_VALUE stands for no line or no next line.
     */
    private int currentIndex = 0;
    private Integer currentStart = Integer.MAX_VALUE;
    private Integer currentEnd = Integer.MAX_VALUE;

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
    public LyricsDefine.LyricsType getType() {
        return LyricsDefine.LyricsType.LRC;
    }

    public List<String> getLines() {
        return lines;
    }

    public List<Integer> getTimes() {
        return times;
    }

    /**
     * Resets the cursor to the first line. Lines are kept only when both lists are given; a null
     * in either clears both. An empty times list leaves the cursor at MAX_VALUE, so locate returns
     * false.
     */
    public void setLines(List<String> lines, List<Integer> times) {
        currentIndex = 0;
        if (lines == null || times == null) {
            this.lines = null;
            this.times = null;
            currentStart = currentEnd = Integer.MAX_VALUE;
        } else {
            this.lines = lines;
            this.times = times;
            if (times.isEmpty()) {
                currentStart = currentEnd = Integer.MAX_VALUE;
            } else {
                currentStart = this.times.get(currentIndex);
                currentEnd = timeAt(currentIndex + 1);
            }
        }
    }

    /**
     * End bound for a line: the next line's time, or MAX_VALUE for any index outside the list.
     */
    private Integer timeAt(int index) {
        if (index >= 0 && index < times.size())
            return times.get(index);
        else
            return Integer.MAX_VALUE;
    }

    @Override
    public boolean locate(long time, LyricsDefine.LyricsPosition pos) {
        time -= offset;

        if (pos == null)
            return false;

        if (time < 0) {
            pos.lineIndex = 0;
            pos.percent = 0;
            return false;
        }

        if (time >= currentStart) {
            if (time < currentEnd) {
                pos.lineIndex = currentIndex;
                // Two lines sharing a start time give an empty span, which is reported as 100%
                // instead of dividing by zero.
                if (currentEnd - currentStart == 0)
                    pos.percent = 100;
                else
                    pos.percent = (int) ((time - currentStart) * 100.f / (currentEnd - currentStart) + 0.5f);
                return true;
            }
            ++currentIndex;
        } else {
            if (currentIndex == 0) {
                pos.lineIndex = 0;
                pos.percent = 0;
                return false;
            } else {
                currentIndex = 0;
            }
        }

        // Looks for the first start time above the play time; the line just before it holds the
        // time.
        for (int i = currentIndex; i < times.size(); ++i) {
            currentEnd = times.get(i);

            if (time < currentEnd) {
                if (i == 0) {
                    currentStart = currentEnd;
                    currentEnd = timeAt(i + 1);
                    pos.lineIndex = currentIndex;
                    pos.percent = 0;
                    return false;
                } else {
                    currentIndex = i - 1;
                    currentStart = times.get(currentIndex);
                    pos.lineIndex = currentIndex;
                    if (currentEnd - currentStart == 0) {
                        pos.percent = 100;
                    } else {
                        pos.percent = (int) ((time - currentStart) * 100.f / (currentEnd - currentStart) + 0.5f);
                    }
                    return true;
                }
            }
        }

        // No later start time was found, so the time is in or past the last line. That line ends
        // at MAX_VALUE, so its percent rounds to 0: 6000 against a last start of 5000 gives 0%.
        currentIndex = times.size() - 1;
        currentStart = times.get(currentIndex);
        currentEnd = timeAt(currentIndex+1);
        pos.lineIndex = currentIndex;

        if (currentEnd - currentStart == 0)
            pos.percent = 100;
        else
            pos.percent = (int) ((time - currentStart) * 100.f / (currentEnd - currentStart) + 0.5f);

        return true;
    }

    /**
     * Stores a tag by key (ti, al, ar, by, offset). Empty keys or values and any other key are
     * ignored, and a non-numeric offset becomes 0.
     */
    void parseTag(String key, String value) {
        if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
            if (key.equals("ti")) {
                title = value;
            } else if (key.equals("al")) {
                album = value;
            } else if (key.equals("ar")) {
                artist = value;
            } else if (key.equals("by")) {
                creator = value;
            } else if (key.equals("offset")) {
                try {
                    offset = Long.valueOf(value);
                } catch (NumberFormatException ex) {
                    ex.printStackTrace();
                    offset = 0;
                }
            }
        }
    }

    /**
     * Returns how many characters from start make up the next piece. 0 means no break: the input
     * is null, start is past the end, the rest fits, or nothing can be split off.
     */
    public int findBreakIndex(String str, int start, int maxWidth, Paint paint) {
        if (null == str || null == paint)
            return 0;

        int length = str.length();

        if (start >= length)
            return 0;

        if (start < 0)
            start = 0;

        String subString = str.substring(start);

        int index = paint.breakText(subString, true, maxWidth, null);

        // The result is 0 when the rest already fits or not even one character fits.
        if (index >= subString.length() || index <= 0)
            return 0;

        // word wrap
        do {
            // Backs up while the character before the break is an ASCII letter, so a word is not
            // split. For "hello world" with 8 fitting characters, index drops from 8 to 6 and the
            // piece is "hello ".
            char c = subString.charAt(--index);
            if (!StringUtils.isAsciiLetter(c)) {
                index++;
                break;
            }
        } while (index > 0);

        // A run of letters filling the whole fitting part leaves no break point, so the result is
        // 0.
        if (index <= 0)
            return 0;

        return index;
    }

    /**
     * One piece of a wrapped line and its share of the line's characters, from 0 to 1.
     */
    class WrappedSegment {
        String text;
        float fraction;
    }

    /**
     * Returns null when the whole line fits; otherwise it returns the pieces in order. "hello
     * world" with 8 fitting characters gives "hello " at 6/11 and "world" at 5/11.
     */
    public List<WrappedSegment> wrapLines(String line, int maxWidth, Paint paint) {
        List<WrappedSegment> wrappedSegments = null;

        int start = 0;

        do {
            int index = findBreakIndex(line, start, maxWidth, paint);

            if (index == 0) {
                // the remaining text becomes the last segment
                if (start != 0) {
                    WrappedSegment segment = new WrappedSegment();
                    segment.text = line.substring(start);
                    segment.fraction = 1.0f * (line.length() - start) / line.length();
                    wrappedSegments.add(segment);
                }
                break;
            }

            if (wrappedSegments == null)
                wrappedSegments = new ArrayList<WrappedSegment>();

            WrappedSegment segment = new WrappedSegment();
            segment.fraction = 1.0f * index / line.length();

            int end = start + index;

            if (end == line.length()) {
                segment.text = line.substring(start);
                wrappedSegments.add(segment);
                break;
            }

            segment.text = line.substring(start, end);
            wrappedSegments.add(segment);

            if (end == 0)
                break;

            start = end;
        } while (true);

        return wrappedSegments;
    }

    /**
     * Stays true until this instance is filled by a successful wrap. Once it is false, wrapToWidth
     * returns null, so a wrapped copy is never wrapped again.
     */
    private boolean wrapNeeded = true;

    /**
     * Copies the tags and offset from lyrics, then wraps each line. The third argument is used as
     * the text size in pixels at which the lines are measured. Returns false only for a null
     * source.
     */
    public boolean wrapFrom(LrcLyrics lyrics, int maxWidth, int lyricsDuration) {
        if (lyrics == null) {
            return false;
        }

        title = lyrics.getTitle();
        album = lyrics.getAlbum();
        artist = lyrics.getArtist();
        creator = lyrics.getCreator();
        offset = lyrics.getOffset();

        List<String> lyricsLines = lyrics.getLines();
        List<Integer> lyricsTimes = lyrics.getTimes();

        // When the source has no lines, this copy stays empty and still counts as needing a wrap.
        if (lyricsLines == null || lyricsTimes == null) {
            this.setLines(null, null);
            wrapNeeded = true;
            return true;
        }

        List<String> wrappedLines = new ArrayList<String>();
        List<Integer> wrappedTimes = new ArrayList<Integer>();

        Paint paint = new Paint();
        paint.setTextSize(lyricsDuration);

        for (int i = 0; i < lyricsLines.size(); ++i) {
            String line = lyricsLines.get(i);

            List<WrappedSegment> segments = wrapLines(line, maxWidth, paint);
            if (segments == null) {
                // A line that fits keeps its own time.
                wrappedLines.add(line);
                wrappedTimes.add(lyricsTimes.get(i));
                continue;
            }

            Integer timeStart = lyricsTimes.get(i);
            // A line's span runs to the next line's start, or to 60000 past its own start for the
            // last line.
            Integer timeEnd = (i + 1) < lyricsTimes.size() ? lyricsTimes.get(i + 1) : (timeStart + 1000 * 60);
            int span = timeEnd - timeStart;

            for (WrappedSegment segment : segments) {
                wrappedLines.add(segment.text);
                wrappedTimes.add(timeStart);

                // Each piece starts where the previous piece's share of the span ends. With a
                // start of 1000, the next line at 5000 and shares of 6/11 and 5/11, the pieces
                // start at 1000 and 3181.
                timeStart = (int) (timeStart + span * segment.fraction);
            }
        }

        setLines(wrappedLines, wrappedTimes);

        wrapNeeded = false;

        return true;
    }

    /**
     * Returns null when there are no lines or this instance is already wrapped. The copy is
     * measured at LyricsManagerImpl.cacheDuration converted from dp to pixels, plus 2.
     */
    @Override
    public Lyrics wrapToWidth(int width) {
        if (lines == null || times == null || !wrapNeeded) {
            return null;
        }

        LrcLyrics lyrics = new LrcLyrics();
        if (lyrics.wrapFrom(this, width, SizeUtils.dp2px(LyricsManagerImpl.cacheDuration) + 2)) {
            return lyrics;
        }

        return null;
    }

}
