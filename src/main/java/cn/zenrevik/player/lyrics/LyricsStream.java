/*
 * Stores and fetches lyrics for a Music. Each song maps to a key from getLyricsKey. Cached lyrics
 * live in CacheDiskUtils under "lrcx_" plus the key (undecoded LRCX bytes) or "lrc_" plus the key
 * (plain LRC text). fetchLyrics asks the lyrics service over HTTP, falls back to KWTCPProxy, and
 * decodes the reply with LyricsProtocolImpl; parseAndCache then writes the cache and clears the
 * other type. searchLyricsList queries the list service, and loadLocalLyrics reads a .lrc file
 * beside the song. Failure reasons go back to callers through a one-element int array.
 */
package cn.zenrevik.player.lyrics;

import android.text.TextUtils;
import android.util.Log;

import cn.zenrevik.player.bean.Music;
import cn.zenrevik.player.http.HttpResult;
import cn.zenrevik.player.http.HttpSession;
import cn.zenrevik.player.http.KWTCPProxy;
import cn.zenrevik.player.util.KwFileUtils;
import cn.zenrevik.player.util.UrlManagerUtils;

import com.blankj.utilcode.util.CacheDiskUtils;

public final class LyricsStream {

    /**
     * The key is built from name plus artist for local files, and from sign, or mid when sign is
     * empty, for online songs. A local file with no name falls back to its file path.
     */
    public static String getLyricsKey(Music music) {
        if (music == null) {
            return null;
        }

        String key = ""; // 本地歌曲：歌名 + 歌手； 网络歌曲：sign或mid

        if (music.isLocalFile()) {
            if (TextUtils.isEmpty(music.getName())) {
                key = TextUtils.isEmpty(music.getFilePath()) ? "" : music.getFilePath();
            } else {
                key = TextUtils.isEmpty(music.getArtist()) ? music.getName() : (music.getName() + music.getArtist());
            }
        } else {
            key = (!TextUtils.isEmpty(music.getSign()) ? music.getSign() : String.valueOf(music.getMid()));
        }

        // An empty key becomes null, and each cache method then returns without touching the
        // cache.
        return key.length() == 0 ? null : key;
    }

    public static LyricsDefine.LyricsInfo loadCachedLyrics(Music music) {
        String prefsKey = getLyricsKey(music);
        if (prefsKey == null) {
            return null;
        }

        LyricsDefine.LyricsInfo lyricsInfo = new LyricsDefine.LyricsInfo();
        lyricsInfo.needRefresh = false;

        // 优先读取缓存中的lrcx
        byte[] arrByte = CacheDiskUtils.getInstance().getBytes("lrcx_" + prefsKey);
        // LRCX wins when both types are cached; if its stored bytes fail to decode, content stays
        // null and the LRC entry is read instead.
        if (arrByte != null) {
            LyricsProtocolImpl protocol = new LyricsProtocolImpl();
            lyricsInfo.content = protocol.decodeLyrics(arrByte, LyricsDefine.LyricsType.LRCX);
            lyricsInfo.type = LyricsDefine.LyricsType.LRCX;
        }

        // 如果没有缓存lrcx,就读取缓存中的lrc
        if (lyricsInfo.content == null) {
            lyricsInfo.content = CacheDiskUtils.getInstance().getString("lrc_" + prefsKey);
            lyricsInfo.type = LyricsDefine.LyricsType.LRC;
        }

        if (TextUtils.isEmpty(lyricsInfo.content)) {
            return null;
        }
        return lyricsInfo;
    }

    public static void cacheLrcText(Music music, String lrcText, LyricsDefine.LyricsType type) {
        cacheLrcText(music, lrcText, type, 2);
    }


    public static void cacheLrcText(Music music, String lrcText, LyricsDefine.LyricsType type, int months) {
        String prefsKey = getLyricsKey(music);
        if (prefsKey == null) {
            return;
        }

        // 缓存保存31天
        if (type == LyricsDefine.LyricsType.LRC) {
            // The last argument is a save time in seconds: 2678400 = 31 × 86400. Any type other
            // than LRC is stored under lrcx_.
            CacheDiskUtils.getInstance().put("lrc_" + prefsKey, lrcText, 2678400);
        } else {
            CacheDiskUtils.getInstance().put("lrcx_" + prefsKey, lrcText, 2678400);
        }
    }


    public static void cacheLrcBytes(Music music, byte[] lrcBytes, LyricsDefine.LyricsType type) {
        cacheLrcBytes(music, lrcBytes, type, 2);
    }

    public static void cacheLrcBytes(Music music, byte[] lrcBytes, LyricsDefine.LyricsType type, int months) {
        String prefsKey = getLyricsKey(music);
        if (prefsKey == null) {
            return;
        }

        // 缓存保存31天
        if (type == LyricsDefine.LyricsType.LRC) {
            CacheDiskUtils.getInstance().put("lrc_" + prefsKey, lrcBytes, 2678400);
        } else {
            CacheDiskUtils.getInstance().put("lrcx_" + prefsKey, lrcBytes, 2678400);
        }
    }


    public static void removeCachedLyrics(Music music, LyricsDefine.LyricsType type) {
        String prefsKey = getLyricsKey(music);
        if (prefsKey == null) {
            return;
        }

        if (type == LyricsDefine.LyricsType.LRC) {
            CacheDiskUtils.getInstance().remove("lrc_" + prefsKey);
        } else {
            CacheDiskUtils.getInstance().remove("lrcx_" + prefsKey);
        }
    }


    public static LyricsDefine.LyricsInfo fetchOnlineLyrics(Music music, int[] statusArr, boolean lastTime) {
        return fetchLyrics(music, false, null, statusArr, lastTime);
    }


    public static LyricsDefine.LyricsInfo fetchLyrics(Music music, boolean flag, Music altMusic, int[] statusArr, boolean lastTime) {
        // 重置状态：1-网络失败，3-无歌词
        if (statusArr != null) {
            // The status is cleared on each call, so across retries it shows only the outcome of
            // the last attempt.
            statusArr[0] = 0;
        }

        // 检查参数有效性
        if (music == null) {
            return null;
        }
        if (flag && altMusic == null) {
            return null;
        }


        String url;

        // With flag set the URL comes from altMusic, but parseAndCache still caches under the key
        // of music.
        if (flag) {
            url = UrlManagerUtils.getLyricsUrl(altMusic);
        } else {
            url = UrlManagerUtils.getLyricsUrl(music);
        }

        Log.d("LyricUrl", url + "");
        if (TextUtils.isEmpty(url)) {
            return null;
        }

        // 先尝试HTTP请求
        boolean failedByNetwork = false;
        byte[] response = null;

        HttpSession hs = new HttpSession();
        hs.setTimeout(15000L);
        HttpResult httpResult = hs.get(url);

        if (httpResult != null && httpResult.isOk()) {
            response = httpResult.data;
        } else {
            failedByNetwork = true;
        }

        // HTTP请求失败~TCP请求
        if (failedByNetwork) {
            KWTCPProxy.KWTCPProxyResult result = KWTCPProxy.getInstance().request(url, null);
            if (result == null || !result.success) {
                if (statusArr != null) {
                    statusArr[0] = 1;
                }
                return null;
            }
            response = result.data;
        }

        LyricsDefine.LyricsInfo lyricsInfo = null;
        LyricsProtocolImpl protocol = new LyricsProtocolImpl();
        // A reply that parses (TP=content with decodable lyrics, or TP=none) goes to
        // parseAndCache. A reply fetched over HTTP that does not parse, such as TP=list or a bad
        // payload, is requested once more through the proxy. A proxy reply that fails to parse is
        // not retried.
        if (protocol.parseResponse(response)) {
            lyricsInfo = parseAndCache(protocol, music, statusArr);
        } else if (!failedByNetwork) {

            KWTCPProxy.KWTCPProxyResult result = KWTCPProxy.getInstance().request(url, null);
            if (result != null && result.success) {
                if (protocol.parseResponse(result.data)) {
                    lyricsInfo = parseAndCache(protocol, music, statusArr);
                }
            }
        }

        return lyricsInfo;
    }

    private static LyricsDefine.LyricsInfo parseAndCache(LyricsProtocolImpl protocol, Music music, int[] statusArr) {
        LyricsDefine.LyricsInfo lyricsInfo;
        if (protocol.isContentProtocol()) {
            lyricsInfo = protocol.getLyricsInfo();

            // cache
            if (protocol.isLrcxType()) {
                // LRCX is cached as the raw payload and decoded again on load, while LRC is cached
                // as text. The other type is removed so that loadCachedLyrics, which prefers
                // lrcx_, does not return older lyrics.
                cacheLrcBytes(music, protocol.getData(), LyricsDefine.LyricsType.LRCX);
                removeCachedLyrics(music, LyricsDefine.LyricsType.LRC);
            } else {
                cacheLrcText(music, lyricsInfo.content, LyricsDefine.LyricsType.LRC);
                removeCachedLyrics(music, LyricsDefine.LyricsType.LRCX);
            }
        } else {
            // A parsed reply without content, which from parseResponse means TP=none, reports
            // status 3.
            if (statusArr != null) {
                statusArr[0] = 3;
            }
            lyricsInfo = null;
        }
        return lyricsInfo;
    }


    public static LyricsDefine.LyricsListInfo searchLyricsList(Music music) {
        LyricsDefine.LyricsListInfo listInfo = new LyricsDefine.LyricsListInfo();
        listInfo.items = null;
        // 状态：0-成功，1-失败，2-无歌词
        listInfo.status = 1;

        // A song with neither a name nor an artist keeps status 1, and no request is made.
        if (music == null || (TextUtils.isEmpty(music.getName()) && TextUtils.isEmpty(music.getArtist()))) {
            return listInfo;
        }
        String url = UrlManagerUtils.getLyricsListUrl(music.getName(), music.getArtist());
        byte[] response = null;

        HttpSession hs = new HttpSession();
        hs.setTimeout(15000L);
        HttpResult httpResult = null;
        if (!TextUtils.isEmpty(url)) {
            httpResult = hs.get(url);
        }

        // Only HTTP is tried here, with no proxy fallback; an empty URL or a failed request keeps
        // status 1.
        if (httpResult != null && httpResult.isOk()) {
            response = httpResult.data;
        } else {
            return listInfo;
        }

        if (response != null) {
            LyricsProtocolImpl protocol = new LyricsProtocolImpl();
            // TP=list sets status 0 with the matched items, which may be an empty list; TP=none
            // sets 2; any other reply leaves 1.
            if (protocol.parseListResponse(response)) {
                if (protocol.isListProtocol()) {
                    listInfo.status = 0;
                    listInfo.items = protocol.getListItems();
                } else if (protocol.protocolType == LyricsDefine.ProtocolType.NONE) {
                    listInfo.status = 2;
                }
            }
        }
        return listInfo;
    }


    public static LyricsDefine.LyricsInfo loadLocalLyrics(Music music) {
        if (music == null)
            return null;
        LyricsDefine.LyricsType type = LyricsDefine.LyricsType.LRC;
        String content = null;
        // The .lrc file is looked for at the song's path, with .lrc in place of what
        // removeExtension strips.
        String localPath = KwFileUtils.removeExtension(music.filePath);
        if (!TextUtils.isEmpty(localPath)) {
            type = LyricsDefine.LyricsType.LRC;
            localPath = localPath + ".lrc";
            content = KwFileUtils.readText(localPath);
            if (!TextUtils.isEmpty(content)) {
                // A leading "utf8\r\n" marker (6 characters) is cut off. Without it, the file is
                // read again in the encoding detectEncoding reports, or read as before when none
                // is found.
                if (content.startsWith("utf8\r\n")) {
                    content = content.substring(6);
                } else {
                    String lrcEncode = KwFileUtils.detectEncoding(localPath);
                    if (TextUtils.isEmpty(lrcEncode)) {
                        content = KwFileUtils.readText(localPath);
                    } else {
                        content = KwFileUtils.readTextWithEncoding(localPath, lrcEncode);
                    }
                }
            }
        }
        if (TextUtils.isEmpty(content))
            return null;
        LyricsDefine.LyricsInfo lyricsInfo = new LyricsDefine.LyricsInfo();
        lyricsInfo.needRefresh = false;
        lyricsInfo.content = content;
        // Local files are always treated as LRC, with needRefresh false.
        lyricsInfo.type = type;
        return lyricsInfo;
    }
}
