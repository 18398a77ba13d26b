package cn.zenrevik.player.lyrics;

import java.util.List;

/**
 * Holds the lyrics enums and the plain value types passed between the search, download and display
 * code.
 */
public final class LyricsDefine {

    public static enum LyricsSearchStatus {
        INITIALIZATION, SEARCHING, SUCCESS, FAIL, CANCEL, NONE
    }

    public static enum LyricsType {
        LRC, LRCX;

        /**
         * True only for LRCX.
         */
        public boolean isLRCX() {
            return LRCX.equals(this);
        }
    }

    public static enum ProtocolType {
        LIST, CONTENT, NONE
    }

    public static enum DownloadStatus {
        BEGIN, SUCCESS, FAILED, NONE
    }

    public static enum ImageType {
        HEADPIC, BACKGROUNDPIC;

        /**
         * The else branch cannot be reached with the current constants.
         */
        public String getString() {
            if (this.equals(HEADPIC))
                return "HeadPic";
            else if (this.equals(BACKGROUNDPIC))
                return "BackgroundPic";
            else
                return "";
        }
    }

    public static enum ImageCacheType {
        SONGCACHE, ALBUMCACHE, ARTISTCACHE;

        public String getString() {
            if (this.equals(SONGCACHE))
                return "SONGPIC";
            else if (this.equals(ALBUMCACHE))
                return "ALBUMPIC";
            else if (this.equals(ARTISTCACHE))
                return "ARTISTPIC";
            else
                return "";
        }
    }

    /**
     * One search hit: its id, display name and download url.
     */
    public static class LyricsItem {
        public String id;
        public String name;
        public String url;

        public LyricsItem(String id, String name, String url) {
            this.id = id;
            this.name = name;
            this.url = url;
        }
    }

    /**
     * Lyrics text as loaded. The download task fills name/enabled/rank (text, fetched rather than
     * cached, offset); the lyrics runner fills content/needRefresh/offset.
     */
    public static class LyricsInfo {
        String name;
        LyricsType type;
        boolean enabled;
        int rank = 0;
        String content;
        boolean needRefresh;
        long offset = 0;
    }

    /**
     * LyricsDownloadTask treats code 2 as "no lyrics" rather than failure. A null items list means
     * the search gave no result.
     */
    public static class LyricsSearchResult {
        int code;
        List<LyricsItem> items;
    }

    public static class LyricsTiming {
        Integer startTime;
        Integer endTime;
        Integer fadeTime;
        Integer holdTime;
        Integer stepTime;
    }

    /**
     * Output of Lyrics.locate: the current line and progress through it, from 0 to 100.
     */
    static public class LyricsPosition {
        public int lineIndex;
        public int percent;
    }


    /**
     * One entry of a lyrics list answer: song name, artist and the path to fetch it from.
     */
    public static class LyricsListItem {
        public String name;
        public String artist;
        public String path;

        public LyricsListItem(String name, String artist, String path) {
            this.name = name;
            this.artist = artist;
            this.path = path;
        }
    }

    /**
     * Result of a lyrics list search: status 0 found, 1 network failure, 2 no list; items is null
     * unless found.
     */
    public static class LyricsListInfo {
        public int status;
        public List<LyricsListItem> items;
    }

    /**
     * One word of a verbatim (LRCX) line: its place in the line (index), its characters
     * (charStart inclusive, charEnd exclusive) and its time, in ms from the line's start.
     */
    public static class OneWord {
        public Integer index;
        public Integer charStart;
        public Integer charEnd;
        public Integer startTime;
        public Integer endTime;
    }

    /**
     * Output of ILyrics.fillPlayInfo: the current line and progress through it, from 0 to 100 (by
     * words for verbatim lyrics).
     */
    public static class LyricsPlayInfo {
        public int lineIndex;
        public int percent;
    }

    /**
     * A position that can be cleared back to the first line.
     */
    public static class LyricsCursor extends LyricsPosition {
        public void reset() {
            lineIndex = 0;
            percent = 0;
        }
    }

    /**
     * A line as a lyrics view draws it: its text, its kind and the y it was last drawn at.
     */
    public static class LyricLine {
        public String text;
        public boolean isTranslation;
        public boolean isNewParagraph;
        public int y;

        public LyricLine(String text) {
            this.text = text;
        }
    }

    /**
     * Text sizes of the lyrics views.
     */
    public enum LyricSize {
        Small, Middle, Large, SuperLarge
    }
}
