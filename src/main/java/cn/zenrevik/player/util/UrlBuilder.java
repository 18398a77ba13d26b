/*
 * Builds request URLs for lyric lookup, format conversion and search tips. Each builder assembles
 * a query string of key=value pairs and turns it into bytes. encodeToString encrypts those bytes
 * with ByteCipher and Base64-encodes the result, which is appended after q= on a fixed endpoint
 * and passed through HttpManager.server. Most builders start from buildCommonParams, a prefix
 * computed once and kept in a static field.
 */
package cn.zenrevik.player.util;

import android.text.TextUtils;

import cn.zenrevik.boom.http.HttpManager;
import cn.zenrevik.player.bean.Music;
import cn.zenrevik.player.config.ConfigFacade;

import com.blankj.utilcode.util.NetworkUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class UrlBuilder
{
    /**
     * Cached prefix ending in '&' so builders can append the next key directly; null until the
     * first buildCommonParams call.
     */
    private static String commonParams;
    public static StringBuilder buildCommonParams()
    {
        StringBuilder sb = new StringBuilder();
        // The class lock makes the first computation happen once even when several threads build
        // URLs at once; each caller still gets its own new StringBuilder to append to.
        synchronized (UrlBuilder.class) {
            if (commonParams == null)
            {
                sb.append("user=").append(DeviceIdUtil.getDeviceId());
                sb.append("&corp=kuwo");
                sb.append("&p2p=1");// 默认为p2p传输
                sb.append("&");
                commonParams = sb.toString();
            }
            else
            {
                sb.append(commonParams);
            }
        }
        return sb;
    }

    /**
     * A null music yields an empty string rather than a URL. Local files also send their file
     * name, while other tracks send an empty filename.
     */
    public static String getLyricUrl(Music music)
    {
        if (music != null)
        {
            if (music.isLocalFile())
            {
                String fileName = FileUtils2.getFileName(music.filePath);
                return buildLyricUrl(music.getMid(), music.getName(), music.getArtist(), fileName, music.getDuration());
            }
            else
            {
                return buildLyricUrl(music.getMid(), music.getName(), music.getArtist(), "", music.getDuration());
            }
        }
        else
        {
            return "";
        }
    }


    /**
     * Unlike buildLyricUrlByName, this query has no common prefix, sends req=2 with the duration,
     * and adds rid only when it is positive.
     */
    public static String buildLyricUrl(long rid, String name, String artist, String filename, int duration)
    {
        StringBuilder builder = new StringBuilder();
        builder.append("type=lyric");
        try
        {
            // Empty or null values still emit the key with no value, so songname, artist and
            // filename are always present. Non-empty values are URL-encoded, e.g. 'a b' becomes
            // 'a+b'.
            if (TextUtils.isEmpty(name))
            {
                builder.append("&songname=");
            }
            else
            {
                builder.append("&songname=" + URLEncoder.encode(name, "utf-8"));
            }
            if (TextUtils.isEmpty(artist))
            {
                builder.append("&artist=");
            }
            else
            {
                builder.append("&artist=" + URLEncoder.encode(artist, "utf-8"));
            }

            if (TextUtils.isEmpty(filename))
            {
                builder.append("&filename=");
            }
            else
            {
                builder.append("&filename=" + URLEncoder.encode(filename, "utf-8"));
            }

        }
        catch (UnsupportedEncodingException e)
        {
            // Java always supports utf-8, so this branch is not expected to run; if it did, the
            // keys after the failing one would be missing.
            e.printStackTrace();
        }

        builder.append("&duration=" + duration);
        builder.append("&req=2");
        builder.append("&lrcx=1");
        if (rid > 0)
        {
            builder.append("&rid=" + rid);
        }
        String paramStr = builder.append("&encode=utf8").toString();
        // getBytes uses the platform default charset, but URL-encoded values are plain ASCII, so
        // only the literal text depends on it.
        byte [] data = paramStr.getBytes();
        return lyricUrlFromBytes(data);
    }

    /**
     * Encryption comes first and Base64 second, so the result is printable text that can sit in a
     * URL query.
     */
    private static String encodeToString(byte[] data)
    {
        /* 加密URL */
        byte[] urlEncrypt = ByteCipher.encrypt(data, data.length, ByteCipher.KEY, ByteCipher.KEY_LENGTH);

        /* 用BASE64编码 */
        char[] base64Encode = Base64Util.encode(urlEncrypt, urlEncrypt.length);

        return new String(base64Encode);
    }

    private static String lyricUrlFromBytes(byte[] data)
    {
        return HttpManager.server("http://mlyric.zenrevik.cn/mobi.s?f=kuwo&q=" + encodeToString(data));
    }

    public static String buildLyricUrlByName(String name, String artist)
    {
        // Starts from the shared prefix, so user, corp and p2p come before type=lyric; this form
        // sends req=1 with no duration, filename or rid.
        StringBuilder builder = buildCommonParams();
        builder.append("type=lyric");
        try
        {
            if (TextUtils.isEmpty(name))
            {
                builder.append("&songname=");
            }
            else
            {
                builder.append("&songname=" + URLEncoder.encode(name, "utf-8"));
            }
            if (TextUtils.isEmpty(artist))
            {
                builder.append("&artist=");
            }
            else
            {
                builder.append("&artist=" + URLEncoder.encode(artist, "utf-8"));
            }
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }
        builder.append("&req=1").append("&lrcx=1").append("&encode=utf8");
        String paramStr = builder.toString();
        return lyricUrlFromBytes(paramStr.getBytes());
    }

    /**
     * When missing, br is sent empty and sig as 0. mpFormat is appended as given, so a null value
     * appends the text null. loginUid is read from config and defaults to 0.
     */
    public static String buildConvertUrl(int musicId, String mpFormat, String defbr, String sig)
    {
        StringBuilder builder = buildCommonParams();
        builder.append("type=convert_url2");
        builder.append("&br=").append(TextUtils.isEmpty(defbr) ? "" : defbr);
        builder.append("&format=").append(mpFormat);
        builder.append("&sig=").append(TextUtils.isEmpty(sig) ? "0" : sig);
        builder.append("&rid=").append(musicId);
        builder.append("&priority=bitrate");
        builder.append("&loginUid=").append(
                ConfigFacade.getString("appconfig", "current_login_uid", "0"));
        builder.append("&network=").append(NetworkUtils.getNetworkOperatorName());

        return convertUrlFromBytes(builder.toString().getBytes());
    }
    private static String convertUrlFromBytes(byte[] data)
    {
        return HttpManager.server("http://nmobi.zenrevik.cn/mobi.s?f=kuwo&q=" + encodeToString(data));
    }

    /**
     * 由一段字符串数据组装成URL并进行base64和加密.
     * 
     * @param data 字符串数据.
     * @return 组装后的URL.
     */
    public static String buildMobiUrl(byte[] data)
    {
        // The caller supplies the full query bytes, including any common prefix, as buildTipsUrl
        // does.
        return HttpManager.server("http://mobi.zenrevik.cn/mobi.s?f=kuwo&q=" + encodeToString(data));
    }


    public static String buildTipsUrl(String word)
    {
        StringBuilder builder = buildCommonParams();
        try
        {
            builder.append("type=tips&encode=utf8&word=").append(URLEncoder.encode(word, "utf-8"));
        }
        catch (UnsupportedEncodingException e)
        {
            // The fallback calls the one-argument encode, which uses the platform default charset
            // instead of utf-8.
            builder.append("type=tips&encode=utf8&word=").append(URLEncoder.encode(word));
            e.printStackTrace();
        }
        return buildMobiUrl(builder.toString().getBytes());
    }

}
