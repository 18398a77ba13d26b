/*
 * Extends the LrcLyrics line store with header tags and ILyrics support. setTag stores the tags,
 * and fillPlayInfo copies the result of locate into a play info. wrapToWidth builds a second
 * LyricsImpl holding the split lines and the same tags, marked so it is not split again.
 */
package cn.zenrevik.player.lyrics;

import android.text.TextUtils;

import com.blankj.utilcode.util.SizeUtils;

/**
 * Line-timed (LRC) lyrics of the lyrics runner: LrcLyrics plus the header tags (ti, ar, al, by,
 * offset) and the play info of {@link ILyrics}.
 */
public class LyricsImpl extends LrcLyrics implements ILyrics {

    private String title = null;
    private String album = null;
    private String artist = null;
    private String creator = null;
    /** A split copy is not split again. */
    private boolean wrapped = false;

    /**
     * Takes a header tag; empty names or values are ignored and an offset that is not a number
     * becomes 0.
     */
    public void setTag(String tag, String value) {
        if (TextUtils.isEmpty(tag) || TextUtils.isEmpty(value)) {
            return;
        }
        if (tag.equals("ti")) {
            title = value;
        } else if (tag.equals("al")) {
            album = value;
        } else if (tag.equals("ar")) {
            artist = value;
        } else if (tag.equals("by")) {
            creator = value;
        } else if (tag.equals("offset")) {
            // The offset goes to LrcLyrics.setOffset: " -300 " is trimmed and becomes -300, while
            // "+x" resets it to 0.
            try {
                setOffset(Long.parseLong(value.trim()));
            } catch (NumberFormatException e) {
                setOffset(0);
            }
        }
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getAlbum() {
        return album;
    }

    @Override
    public String getArtist() {
        return artist;
    }

    @Override
    public String getCreator() {
        return creator;
    }

    @Override
    public boolean fillPlayInfo(long playTime, LyricsDefine.LyricsPlayInfo playInfo) {
        LyricsDefine.LyricsPosition pos = new LyricsDefine.LyricsPosition();
        // The position comes from locate and is then copied over; with a null playInfo only the
        // found flag is returned.
        boolean found = locate(playTime, pos);
        if (playInfo != null) {
            playInfo.lineIndex = pos.lineIndex;
            playInfo.percent = pos.percent;
        }
        return found;
    }

    /**
     * Splits the lines to the width, measured at the lyrics font size (LyricsMgrImpl) plus 2 px;
     * null when there is no text or this is already a split copy.
     */
    @Override
    public ILyrics wrapToWidth(int width) {
        // On a split copy this returns null, so cutByWidth gives back the copy itself;
        // LyricsMgrImpl.setFontSize re-splits from the unsplit lyrics it keeps.
        if (getLines() == null || getTimes() == null || wrapped) {
            return null;
        }
        LyricsImpl copy = new LyricsImpl();
        // Measures with the current lyricsFontSizeBase in pixels: 15 dp at density 2 gives 30 + 2
        // = 32. A false from wrapFrom means no split was made.
        if (!copy.wrapFrom(this, width, SizeUtils.dp2px(LyricsMgrImpl.lyricsFontSizeBase) + 2)) {
            return null;
        }
        // Only the four text tags are copied here; the copy gets its lines and times from
        // wrapFrom.
        copy.title = title;
        copy.album = album;
        copy.artist = artist;
        copy.creator = creator;
        copy.wrapped = true;
        return copy;
    }
}
