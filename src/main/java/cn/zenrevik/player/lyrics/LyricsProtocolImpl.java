/*
 * Decodes replies from the lyrics service. parseResponse reads a first line of TP=content, TP=list
 * or TP=none. For content, a second line lrcx=0 or lrcx=1 chooses plain LRC or LRCX, a third line
 * is skipped, and the rest is decompressed, read as UTF-8 and, for LRCX, passed through
 * Base64Coder with a key. parseListResponse instead matches NAME/ARTIST/PATH entries. Both parse
 * methods start with reset, so the fields and getters describe only the last reply parsed.
 */
package cn.zenrevik.player.lyrics;

import android.text.TextUtils;

import cn.zenrevik.player.util.Base64Coder;
import cn.zenrevik.player.util.IOUtils;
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

public class LyricsProtocolImpl implements ILyricsProtocol {

    private boolean parsed = false;
    public LyricsDefine.ProtocolType protocolType;
    public LyricsDefine.LyricsType lyricsType;
    /**
     * Raw payload bytes as received, still compressed; LyricsStream caches these for LRCX, so the
     * cache holds the undecoded form.
     */
    public byte[] data;
    public String lyricsText;
    private List<LyricsDefine.LyricsListItem> listItems;

    LyricsProtocolImpl() {
        reset();
    }

    private void reset() {
        parsed = false;
        protocolType = LyricsDefine.ProtocolType.NONE;
        lyricsType = LyricsDefine.LyricsType.LRC;
        data = null;
        lyricsText = null;
        listItems = null;
    }

    public boolean isContentProtocol() {
        return protocolType == LyricsDefine.ProtocolType.CONTENT;
    }

    public boolean isListProtocol() {
        return protocolType == LyricsDefine.ProtocolType.LIST;
    }

    public boolean isLrcxType() {
        return lyricsType == LyricsDefine.LyricsType.LRCX;
    }

    public byte[] getData() {
        return data;
    }

    public LyricsDefine.LyricsInfo getLyricsInfo() {
        LyricsDefine.LyricsInfo lyricsInfo = new LyricsDefine.LyricsInfo();
        lyricsInfo.content = lyricsText;
        lyricsInfo.type = lyricsType;
        return lyricsInfo;
    }

    public List<LyricsDefine.LyricsListItem> getListItems() {
        return listItems;
    }

    /**
     * 解析歌词接口返回的数据，提取歌词内容
     *
     * @param response 即歌词接口返回数据，首行为"TP=content"、"TP=list"或"TP=none"
     * @return 是否解析成功。
     */
    public boolean parseResponse(byte[] response) {
        reset();
        if (response == null)
            return false;

        // Lines are read one at a time from this one stream, so the payload read by parseContent
        // starts right after the third line.
        InputStream is = new ByteArrayInputStream(response);
        String tp = IOUtils.readLine(is);
        if (tp != null)
            tp = tp.replace("\r\n", "");
        if (TextUtils.isEmpty(tp))
            return false;
        if (tp.equals("TP=list")) {
            protocolType = LyricsDefine.ProtocolType.LIST;
            // The list type is recorded, but the result is false, so LyricsStream treats a list
            // reply from this method as an unparsed reply.
            return false;
        }

        if (tp.equals("TP=content")) { // 获取歌词内容
            this.protocolType = LyricsDefine.ProtocolType.CONTENT;
            String lrcx = IOUtils.readLine(is);
            if (lrcx != null)
                lrcx = lrcx.replace("\r\n", "");
            if (lrcx == null)
                return false;
            if (this.protocolType == LyricsDefine.ProtocolType.CONTENT) {
                if (lrcx.startsWith("lrcx=")) {
                    // Only the last character is tested: "lrcx=1" selects LRCX, "lrcx=0" selects
                    // LRC, and any other ending fails.
                    if (lrcx.endsWith("0")) {
                        this.lyricsType = LyricsDefine.LyricsType.LRC;
                    } else if (lrcx.endsWith("1")) {
                        this.lyricsType = LyricsDefine.LyricsType.LRCX;
                    } else {
                        return false;
                    }
                    // The third line is read and dropped before the payload.
                    IOUtils.readLine(is);
                    return parseContent(is);
                } else {
                    return false;
                }
            }
            return true;
        } else if (tp.equals("TP=none")) { // 未下载到歌词
            this.protocolType = LyricsDefine.ProtocolType.NONE;
            return true;
        }

        return false;
    }

    /**
     * 解析歌词列表信息
     *
     * @param response 即歌词列表接口返回数据
     * @return 是否解析成功。
     */
    public boolean parseListResponse(byte[] response) {
        reset();
        if (response == null)
            return false;
        // new String without a charset decodes with the platform default.
        String listText = new String(response);

        if (TextUtils.isEmpty(listText)) return false;
        if (listText.startsWith("TP=none")) {
            this.protocolType = LyricsDefine.ProtocolType.NONE;
            return true;
        } else if (listText.startsWith("TP=list")) {
            this.protocolType = LyricsDefine.ProtocolType.LIST;
            return parseListItems(listText);
        }

        return false;
    }

    /**
     * 解压歌词数据并转为文本，LRCX类型还需解密
     *
     * @return 歌词文本，失败时返回null
     */
    public String decodeLyrics(byte[] arrByte, LyricsDefine.LyricsType type) {
        if (arrByte == null)
            return null;
        byte[] byteTemp = null;
        try {
            byteTemp = ZipUtils.decompress(arrByte, 0, arrByte.length);
            if (byteTemp == null)
                return null;
        } catch (DataFormatException e) {
            e.printStackTrace();
            return null;
        }
        String outStr = null;
        try {
            outStr = new String(byteTemp, "utf-8");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        // LRCX歌词需要解密
        if (outStr != null && type.equals(LyricsDefine.LyricsType.LRCX)) {
            try {
                outStr = Base64Coder.decodeString(outStr, "utf-8", "LYRICS_KEY");
            } catch (Exception e) {
                e.printStackTrace();
                outStr = null;
            }
        }

        return outStr;
    }

    private boolean parseContent(InputStream is) {
        if (is == null)
            return false;
        byte[] data = null;
        try {
            data = IOUtils.readBytes(is);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (data == null)
            return false;
        this.data = data;
        // The result is true only when decoding produced text; the raw bytes are kept in data
        // either way.
        this.lyricsText = decodeLyrics(data, lyricsType);
        return (this.lyricsText != null);
    }

    private boolean parseListItems(String listText) {
        if (TextUtils.isEmpty(listText)) return false;

        // Each entry must be NAME= or SONGNAME=, then ARTIST= and PATH=, with every line ending in
        // \r\n and the entry followed by a blank line; an entry without that blank line is not
        // matched.
        Pattern p = Pattern.compile("(?:NAME|SONGNAME)=(.*)\\r\\nARTIST=(.*)\\r\\nPATH=(.*)\\r\\n\\r\\n");
        Matcher m = p.matcher(listText);

        listItems = new ArrayList<LyricsDefine.LyricsListItem>();
        while (m.find()) {
            LyricsDefine.LyricsListItem item = new LyricsDefine.LyricsListItem(m.group(1), m.group(2), m.group(3));
            // An entry is kept when its name or its path is non-empty; the method returns true
            // even when nothing matched, leaving an empty list.
            if (!TextUtils.isEmpty(item.name) || !TextUtils.isEmpty(item.path)) {
                listItems.add(item);
            }
        }
        return true;
    }
}
