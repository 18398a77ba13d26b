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

    public static class LyricsInfo {
        String name;
        LyricsType type;
        boolean enabled;
        int rank = 0;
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

}
