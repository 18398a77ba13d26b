package cn.zenrevik.player.offline;

import android.text.TextUtils;

import cn.zenrevik.player.util.KwDirs;
import cn.zenrevik.player.util.KwFileUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 离线数据：请求失败时用本地提供的数据代替。
 *
 * <p>The data of a request lives in the file "offline/&lt;md5&gt;" of the cache directory
 * ({@link KwDirs#CACHE}), md5 being the hex MD5 of the URL followed by the request body.
 */
public final class OfflineDataManager {

    public static final class QueryResult {
        public boolean hit;
        public byte[] data;
    }

    private static final OfflineDataManager instance = new OfflineDataManager();

    public static OfflineDataManager getInstance() {
        return instance;
    }

    private OfflineDataManager() {
    }

    /** The local answer to a request, hit=false when there is none. */
    public QueryResult query(String url, byte[] body) {
        QueryResult result = new QueryResult();
        if (TextUtils.isEmpty(url)) {
            return result;
        }
        String path = KwDirs.getDir(KwDirs.CACHE) + "offline" + File.separator + keyOf(url, body);
        byte[] data = KwFileUtils.readBytes(path);
        if (data != null) {
            result.hit = true;
            result.data = data;
        }
        return result;
    }

    static String keyOf(String url, byte[] body) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(url.getBytes("UTF-8"));
            if (body != null) {
                md.update(body);
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : md.digest()) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            return String.valueOf(url.hashCode());
        }
    }
}
