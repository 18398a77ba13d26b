/*
 * Parses lyrics server responses. The first line gives the protocol type: TP=content (lyrics
 * follow), TP=list (search results) or TP=none. For content, the second line "lrcx=0" or "lrcx=1"
 * picks the format, the third line is skipped, and the rest is the payload. The payload is kept
 * raw in data and decoded into text by ZipUtils decompression and UTF-8, plus a keyed Base64Util
 * step for LRCX. Every parse call resets all state first, so one instance can parse a second
 * response, as LyricsLoader.fetchLyrics does when it retries.
 */
package cn.zenrevik.player.lyrics;

import android.text.TextUtils;

import cn.zenrevik.player.util.Base64Util;
import cn.zenrevik.player.util.StreamUtils;
import cn.zenrevik.player.util.ZipUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.DataFormatException;

/**
 * 该类保存从服务器返回的歌词数据
 */
public class LyricsResponse {
    private List<LyricsDefine.LyricsItem> songs;

    public LyricsDefine.ProtocolType protocolType;
    public LyricsDefine.LyricsType lyricsType;
    private boolean valid;

    //用于描述最终获得的歌词数据类型和内容
    public byte[] data;
    public String text;

    LyricsResponse() {
        reset();
    }

    private void reset() {
        valid = false;
        protocolType = LyricsDefine.ProtocolType.NONE;
        // LRC is the default format until an "lrcx=" line sets it.
        lyricsType = LyricsDefine.LyricsType.LRC;

        data = null;
        text = null;

        songs = null;
    }

    /** 返回的是歌词数据 */
    public boolean isContent() {
        return protocolType == LyricsDefine.ProtocolType.CONTENT;
    }

    /** 返回的是搜索结果列表 */
    public boolean isList() {
        return protocolType == LyricsDefine.ProtocolType.LIST;
    }

    /** 返回的歌词数据是LRCX格式 */
    public boolean isLrcx() {
        return lyricsType == LyricsDefine.LyricsType.LRCX;
    }

    public byte[] getData() { return data; }

    public LyricsDefine.LyricsInfo toLyricsInfo() {
        LyricsDefine.LyricsInfo info = new LyricsDefine.LyricsInfo();

        info.name = text;
        info.type = lyricsType;

        return info;
    }

    public List<LyricsDefine.LyricsItem> getSongs() {
        return songs;
    }

    public boolean parseContent(byte[] data) {
        reset();

        if (data == null) {
            return false;
        }

        ByteArrayInputStream bais = new ByteArrayInputStream(data);
        String firstLine = StreamUtils.readLine(bais);
        // Any CRLF left by readLine is removed before the type is compared.
        String tp = firstLine == null ? null : firstLine.replace("\r\n", "");

        if (TextUtils.isEmpty(tp)) {
            return false;
        }

        // A list response is a failure for content parsing, but protocolType is left as LIST.
        if (tp.equals("TP=list")) {
            protocolType = LyricsDefine.ProtocolType.LIST;
            return false;
        }

        if (tp.equals("TP=content")) {
            protocolType = LyricsDefine.ProtocolType.CONTENT;
        } else if (tp.equals("TP=none")) {
            protocolType = LyricsDefine.ProtocolType.NONE;

            // Success with no text. isContent is false, so cacheAndBuild reports code 3.
            return true;
        } else {
            //无效的类型
            return false;
        }

        String tmp = StreamUtils.readLine(bais);

        if (tmp == null) {
            return false;
        }

        tmp = tmp.replace("\r\n", "");

        if (protocolType == LyricsDefine.ProtocolType.CONTENT) {
            if (tmp.startsWith("lrcx=")) {
                // Only the last character is checked, so "lrcx=1" means LRCX and "lrcx=0" means
                // LRC.
                if (tmp.endsWith("0")) {
                    lyricsType = LyricsDefine.LyricsType.LRC;
                } else if (tmp.endsWith("1")) {
                    lyricsType = LyricsDefine.LyricsType.LRCX;
                } else {
                    //未知的歌词类型
                    return false;
                }

                //内容：
                StreamUtils.readLine(bais);

                return readLyrics(bais);
            } else {
                //找不到歌词数据格式
                return false;
            }
        } else {
            return true;
        }
    }

    public boolean parseListResponse(byte[] data) {
        reset();

        if (data == null) {
            return false;
        }

        // The bytes are decoded with the platform default charset.
        String tmp = new String(data);

        if (TextUtils.isEmpty(tmp)) {
            return false;
        }

        if (tmp.startsWith("TP=none")) {
            protocolType = LyricsDefine.ProtocolType.NONE;
            return true;
        } else if (tmp.startsWith("TP=list")) {
            protocolType = LyricsDefine.ProtocolType.LIST;

            // Entries are taken from the whole body, and the result of parseSongs is not checked.
            parseSongs(tmp);

            return true;
        } else {
            //未知类型
            return false;
        }
    }

    public String decode(byte[] data, LyricsDefine.LyricsType lyricsType) {
        if (data == null) {
            return null;
        }

        byte[] decoded = null;

        try {
            // Every payload is decompressed first. Failure or a null result gives null.
            decoded = ZipUtils.decompress(data, 0, data.length);

            if (decoded == null) {
                return null;
            }
        } catch (DataFormatException e) {
            e.printStackTrace();

            return null;
        }

        String lyrics = null;

        try {
            lyrics = new String(decoded,"utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();

            return null;
        }

        if (lyrics == null) {
            return null;
        }

        if (lyricsType.equals(LyricsDefine.LyricsType.LRCX)) {
            try {
                // LRCX text is decoded a second time by Base64Util with the key given here, and
                // any failure gives null.
                lyrics = Base64Util.decodeWithKey(lyrics, "utf-8", "yeelion");
            } catch (Exception e) {
                e.printStackTrace();

                return null;
            }
        }

        return lyrics;
    }

    private boolean readLyrics(InputStream data) {
        if (data == null) {
            return false;
        }

        byte[] decoded = null;

        try {
            decoded = StreamUtils.readBytes(data);
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (decoded == null) {
            return false;
        }

        // The raw payload is kept before decoding so an LRCX entry can be cached in its received
        // form.
        this.data = decoded;

        text = decode(decoded, lyricsType);

        if (text == null) {
            return false;
        }

        return true;
    }

    private boolean parseSongs(String data) {
        if (TextUtils.isEmpty(data)) {
            return false;
        }

        // Each entry is a NAME or SONGNAME line, then ARTIST and PATH lines, then a blank line,
        // all ending in CRLF. An entry without the trailing blank line is not matched.
        Pattern p = Pattern.compile("(?:NAME|SONGNAME)=(.*)\\r\\nARTIST=(.*)\\r\\nPATH=(.*)\\r\\n\\r\\n");

        Matcher m = p.matcher(data);

        this.songs = new ArrayList<LyricsDefine.LyricsItem>();

        while (m.find()) {
            LyricsDefine.LyricsItem s = new LyricsDefine.LyricsItem(m.group(1), m.group(2), m.group(3));

            // An entry is kept only when its id or url is non-empty.
            if (!TextUtils.isEmpty(s.id) || !TextUtils.isEmpty(s.url)) {
                songs.add(s);
            }
        }

        return true;
    }
}
