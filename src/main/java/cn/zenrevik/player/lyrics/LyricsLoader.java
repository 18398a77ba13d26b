/*
 * Static helpers that get lyrics text for a song from three sources: the CacheDiskUtils disk
 * cache, the lyrics server and a .lrc file beside a local track. Cache entries use the key from
 * getLyricsKey, with the prefix "lrc_" for decoded LRC text or "lrcx_" for LRCX bytes stored as
 * received. After storing one format, fetchLyrics removes the other, so a song keeps a single
 * cached format. Results come back as LyricsInfo, with the lyrics text in name and the format in
 * type, or as null with a code in failedReason. searchLyrics asks the server for candidate lyrics
 * by name and artist.
 */
package cn.zenrevik.player.lyrics;

import android.text.TextUtils;
import android.util.Log;

import cn.zenrevik.player.bean.Music;
import cn.zenrevik.player.http.HttpClient;
import cn.zenrevik.player.http.RequestManager;
import cn.zenrevik.player.http.ResponseData;
import cn.zenrevik.player.util.FileUtils2;
import cn.zenrevik.player.util.UrlBuilder;

import com.blankj.utilcode.util.CacheDiskUtils;

/**
 * 歌词加载 <br>
 * 1. 从缓存中读取歌词<br>
 * 2. 从网络中下载歌词<br>
 */
public final class LyricsLoader {
    /**
     * Cache key: for a local file, name+artist, or name alone when there is no artist. A local
     * file without a name uses its path. For other songs it is the sign, or the
     * mid when there is no sign.
     */
    public static String getLyricsKey(Music music) {
        // Without a key, every cache read, write and removal does nothing.
        if (music == null) {
            return null;
        }

        String key;

        if (music.isLocalFile()) {
            if (TextUtils.isEmpty(music.getName())) {
                // For a local file with no name, the path is returned as it is and skips the
                // empty-key check below.
                return music.getFilePath();
            } else if (TextUtils.isEmpty(music.getArtist())) {
                key = music.getName();
            } else {
                key = music.getName() + music.getArtist();
            }
        } else {
            if (!TextUtils.isEmpty(music.getSign())) {
                key = music.getSign();
            } else {
                key = String.valueOf(music.getMid());
            }
        }

        if (key.length() == 0) {
            key = null;
        }

        return key;
    }

    public static LyricsDefine.LyricsInfo loadCachedLyrics(Music music) {
        String key = getLyricsKey(music);

        if (key == null) {
            return null;
        }

        LyricsDefine.LyricsInfo info = new LyricsDefine.LyricsInfo();

        // Cache hits are always returned with enabled set to false.
        info.enabled = false;

        byte[] buf = null;

        try {
            // LRCX is checked first. Its bytes are decoded on every read by LyricsResponse.decode.
            buf = CacheDiskUtils.getInstance().getBytes("lrcx_" + key);
        } catch (Exception e) {
            e.printStackTrace();

            return null;
        }

        if (buf != null) {
            info.name = (new LyricsResponse()).decode(buf, LyricsDefine.LyricsType.LRCX);
            info.type = LyricsDefine.LyricsType.LRCX;
        }

        // The LRC entry is used when there is no LRCX entry or it fails to decode.
        if (info.name == null) {
            info.name = CacheDiskUtils.getInstance().getString("lrc_" + key);
            info.type = LyricsDefine.LyricsType.LRC;
        }

        if (TextUtils.isEmpty(info.name)) {
            return null;
        }

        return info;
    }

    public static void cacheText(Music music, String text, LyricsDefine.LyricsType type) {
        String key = getLyricsKey(music);

        if (key == null) {
            return;
        }

        try {
            if (type == LyricsDefine.LyricsType.LRC) {
                // 2678400 seconds is 31 days, the storage time for every cached entry.
                CacheDiskUtils.getInstance().put("lrc_" + key, text, 2678400);
            } else {
                CacheDiskUtils.getInstance().put("lrcx_" + key, text, 2678400);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void cacheBytes(Music music, byte[] data, LyricsDefine.LyricsType type) {
        String key = getLyricsKey(music);

        if (key == null) {
            return;
        }

        try {
            if (type == LyricsDefine.LyricsType.LRC) {
                CacheDiskUtils.getInstance().put("lrc_" + key, data, 2678400);
            } else {
                CacheDiskUtils.getInstance().put("lrcx_" + key, data, 2678400);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void removeCache(Music music, LyricsDefine.LyricsType type) {
        String key = getLyricsKey(music);

        if (key != null) {
            if (type == LyricsDefine.LyricsType.LRC) {
                CacheDiskUtils.getInstance().remove("lrc_" + key);
            } else {
                CacheDiskUtils.getInstance().remove("lrcx_" + key);
            }
        }
    }

    /**
     * When forced, the request URL comes from baseMusic, but the result is still cached under the
     * key for music. The failure codes set here are 0 (nothing usable, or no request made), 1
     * (both HTTP paths failed) and 3, set by cacheAndBuild.
     */
    public static LyricsDefine.LyricsInfo fetchLyrics(Music music, boolean forced, Music baseMusic, int[] failedReason, boolean pickup) {
        if (failedReason != null) {
            failedReason[0] = 0;
        }

        if (music == null) {
            return null;
        }

        if (forced && baseMusic == null) {
            return null;
        }

        String url;

        if (forced) {
            url = UrlBuilder.getLyricUrl(baseMusic);
        } else {
            url = UrlBuilder.getLyricUrl(music);
        }

        Log.d("LyricUrl",""+url);
        if (TextUtils.isEmpty(url)) {
            return null;
        }

        ResponseData data;
        byte[] content = null;
        boolean usedFallback = false;

        HttpClient client = new HttpClient();

        // The timeout is 15000 ms, the same value LyricsDownloadTask2 uses as its overall limit.
        client.setTimeout(15000L);

        data = client.get(url);

        if (data != null && data.isSuccess()) {
            content = data.data;
        } else {
            // If the direct HttpClient request fails, the same URL is requested through
            // RequestManager.
            RequestManager.RequestResult result = RequestManager.getInstance().request(url, null);

            if (result == null || !result.success) {
                if (failedReason != null) {
                    failedReason[0] = 1;
                }

                return null;
            }

            content = result.data;

            usedFallback = true;
        }

        LyricsDefine.LyricsInfo lyricsInfo = null;
        LyricsResponse response = new LyricsResponse();

        // Returns false for list responses and malformed data, and true for TP=none and for
        // decoded content.
        boolean ok = response.parseContent(content);

        if (ok) {
            lyricsInfo = cacheAndBuild(response, music, failedReason);
        } else if (!usedFallback) {
            RequestManager.RequestResult result = RequestManager.getInstance().request(url, null);

            if (result != null && result.success) {
                if (response.parseContent(result.data)) {
                    lyricsInfo = cacheAndBuild(response, music, failedReason);
                }
            }
        }

        return lyricsInfo;
    }

    /**
     * Only a content response builds an info object. Otherwise code 3 is set and null is returned.
     * LRCX is cached as its raw payload and LRC as decoded text, and the other format's entry is
     * removed so that loadCachedLyrics, which prefers LRCX, cannot return an older copy.
     */
    private static LyricsDefine.LyricsInfo cacheAndBuild(LyricsResponse response, Music music, int[] failedReason) {
        LyricsDefine.LyricsInfo info = null;

        if (response.isContent()) {
            info = response.toLyricsInfo();

            if (response.isLrcx()) {
                cacheBytes(music, response.getData(), LyricsDefine.LyricsType.LRCX);
                removeCache(music, LyricsDefine.LyricsType.LRC);
            } else {
                cacheText(music, info.name, LyricsDefine.LyricsType.LRC);
                removeCache(music, LyricsDefine.LyricsType.LRCX);
            }
        } else {
            if (failedReason != null) {
                failedReason[0] = 3;
            }
        }

        return info;
    }

    public static LyricsDefine.LyricsSearchResult searchLyrics(Music music) {
        LyricsDefine.LyricsSearchResult result = new LyricsDefine.LyricsSearchResult();

        result.items = null;
        // Code 1 is the default failure. Code 0 means a list was returned, and code 2 means the
        // server reported no match.
        result.code = 1;

        if (music == null) {
            return result;
        }

        // At least one of name and artist is needed to build the search URL.
        if (TextUtils.isEmpty(music.getName()) && TextUtils.isEmpty(music.getArtist())) {
            return result;
        }

        ResponseData data;
        String url = UrlBuilder.buildLyricUrlByName(music.getName(), music.getArtist());

        HttpClient client = new HttpClient();

        client.setTimeout(15000L);

        data = null;

        if (!TextUtils.isEmpty(url)) {
            data = client.get(url);
        }

        if (data == null || !data.isSuccess()) {
            //网络连接错误
            return result;
        }

        LyricsResponse response = new LyricsResponse();

        boolean ok = response.parseListResponse(data.data);

        if (ok) {
            if (response.isList()) {
                result.code = 0;
                result.items = response.getSongs();
            } else if (response.protocolType == LyricsDefine.ProtocolType.NONE) {
                result.code = 2;
            }
        } else {
            return result;
        }

        return result;
    }

    public static LyricsDefine.LyricsInfo loadLocalLyrics(Music music) {
        if (music == null) {
            return null;
        }

        String text = null;
        LyricsDefine.LyricsType type = LyricsDefine.LyricsType.LRC;

        // The lyrics file shares the track's path with its extension swapped for ".lrc".
        String baseName = FileUtils2.removeExtension(music.filePath);

        if (!TextUtils.isEmpty(baseName)) {
            String filename = baseName + ".lrc";

            text = FileUtils2.readText(filename);

            if (!TextUtils.isEmpty(text)) {
                // The 6-character "utf8\r\n" marker means UTF-8 text and is cut off. Otherwise the
                // first read only shows that the file has content, and the file is read again with
                // the detected charset when one is found.
                if (text.startsWith("utf8\r\n")) {
                    //去掉文件开头的编码标记
                    text = text.substring(6);
                } else {
                    String charset = FileUtils2.detectCharset(filename);

                    if (TextUtils.isEmpty(charset)) {
                        text = FileUtils2.readText(filename);
                    } else {
                        text = FileUtils2.readText(filename, charset);
                    }
                }
            }

            type = LyricsDefine.LyricsType.LRC;
        }

        if (TextUtils.isEmpty(text)) {
            return null;
        }

        LyricsDefine.LyricsInfo info = new LyricsDefine.LyricsInfo();

        info.enabled = false;
        info.name = text;
        info.type = type;

        return info;
    }
}
