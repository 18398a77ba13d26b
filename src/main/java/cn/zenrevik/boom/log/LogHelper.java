package cn.zenrevik.boom.log;

import android.text.TextUtils;
import android.util.Log;

import cn.zenrevik.player.bean.Music;
import cn.zenrevik.player.bean.PhraseBean;
import cn.zenrevik.player.util.KwDebug;

import java.util.HashMap;

/**
 * 服务器日志上报
 */

public class LogHelper {

    /**
     * Sends a BM_APPSTART event with type 0 and no extra fields.
     */
    public static void sendAppStartLog() {
        LogMgr.sendLog("BM_APPSTART", 0, null);
    }

    private static long lastMid;
    private static int lastPlayPosition;

    /**
     * @param psrc 当前页面来源地址
     */
    public static void sendPlayMusicLog(Music music, int position, String psrc,int t) {
        if (music == null) {
            return;
        }

        // A trailing "->" separator is trimmed, e.g. "home->list->" becomes "home->list".
        if (!TextUtils.isEmpty(psrc) && psrc.endsWith("->")) {
            psrc = psrc.substring(0, psrc.length() - 2);
        }
        //"RID" : 音乐ID
        //"NAME" : 名字
        //"DUR" : 总时长
        //"PT" : 播放时间
        //"BR" : 音质
        //"FMT" : 获取形式
        //"T" 类型
        //"PSRC" : 页面来源
        HashMap<String, String> map = new HashMap<>(9);
        map.put("RID", music.getMid() + "");
        map.put("NAME", music.getName());
        // Duration and position are in milliseconds and reported in whole seconds, e.g. 215900 ms
        // gives "215".
        map.put("DUR", (music.getDuration() / 1000) + "");
        map.put("T", "0");
        map.put("PT", (position / 1000) + "");
        // Without a download resource, bitrate reports "0" and format reports an empty string.
        map.put("BR", music.getDownloadResource() != null ? music.getDownloadResource().getBitrate() + "" : "0");
        map.put("FMT",   music.getDownloadResource() != null ? music.getDownloadResource().getFormat() + "" : "");

        map.put("DOWNLOAD", music.isLocalFile() ? "1" : "0");

        map.put("PSRC", psrc);

        //同一首歌,同一播放位置 可能生成多次上报, 需要排除一下
        if (lastMid == music.getMid() && position == lastPlayPosition) {
            Log.d("-ServiceLog-", KwDebug.getStackInfo());
            return;
        }

        // State is static and unsynchronized, so concurrent calls can race on the duplicate check.
        lastMid = music.getMid();
        lastPlayPosition = position;
        LogMgr.sendLog("BM_PLAY_MUSIC", t, map);
    }

    /**
     * psrc为空时不上报
     */
    public static void sendPlayMusicLogWithSource(Music music, int position, String psrc) {
        if(TextUtils.isEmpty(psrc)){
            Log.i("LogHelper","--sendPlayMusicLog--but--psrc is empty");
            return;
        }
        sendPlayMusicLog(music, position, psrc,0);
    }

    /**
     * Phrase plays use the same BM_PLAY_MUSIC event with T set to "1"; they skip the duplicate
     * check and add a LOOP count. A null phrase throws here.
     */
    public static void sendPhrasePlayLog(PhraseBean phrase, int time, int loop, String psrc) {

        //"RID" : 音乐ID
        //"NAME" : 名字
        //"DUR" : 总时长
        //"PT" : 播放时间
        //"FMT" : 获取形式
        //"PSRC" : 页面来源
        //"T" 类型
        if (!TextUtils.isEmpty(psrc) && psrc.endsWith("->")) {
            psrc = psrc.substring(0, psrc.length() - 2);
        }
        HashMap<String, String> map = new HashMap<>(8);
        map.put("RID", phrase.getId());
        map.put("NAME", phrase.getInfo());
        map.put("DUR", (phrase.getDuration() / 1000) + "");
        map.put("T", "1");

        map.put("PT", (time / 1000) + "");
        map.put("FMT", phrase.getAudioFormat());
        map.put("LOOP", (loop) + "");

        map.put("PSRC", psrc);

        LogMgr.sendLog("BM_PLAY_MUSIC", 0, map);
    }

    /**
     * A clip played in the clips feed: the BM_PLAY_MUSIC phrase line (T "1") without a LOOP
     * count, with t as the line's type (1 or 0 as the player's state gives it). A null phrase
     * is not logged.
     *
     * @param position 播放位置, in milliseconds
     * @param psrc     页面来源
     */
    public static void sendPlayLog(PhraseBean phrase, int position, int t, String psrc) {
        if (phrase == null) {
            return;
        }
        if (!TextUtils.isEmpty(psrc) && psrc.endsWith("->")) {
            psrc = psrc.substring(0, psrc.length() - 2);
        }
        HashMap<String, String> map = new HashMap<>(8);
        map.put("RID", phrase.getId());
        map.put("NAME", phrase.getInfo());
        map.put("DUR", (phrase.getDuration() / 1000) + "");
        map.put("T", "1");
        map.put("PT", (position / 1000) + "");
        map.put("FMT", phrase.getAudioFormat());
        map.put("PSRC", psrc);
        LogMgr.sendLog("BM_PLAY_MUSIC", t, map);
    }

    /**
     * A clip published: code 0 on success, -1 for an empty answer, else the server's error code.
     */
    public static void logPublish(int code) {
        HashMap<String, String> map = new HashMap<>(6);
        map.put("BEHAVIOR", "1");
        map.put("OPTYPE", "PUBLISH");
        map.put("RES_ID", "");
        map.put("RES_NAME", "");
        map.put("RES_DIGEST", "video");
        map.put("CODE", String.valueOf(code));
        LogMgr.sendLog("BM_OPT", 0, map);
    }

    /**
     * 发送话题页面的展现日志
     *
     * @param topicId   话题id
     * @param topicDesc 话题描述内容
     */
    public static void sendTopicPageShowLog(String topicId, String topicDesc) {
        LogHelper.sendOptLog(2, "TOPIC_PAGE_SHOW", topicId, topicDesc, "topic", null, 0);
    }

    /**
     * 音乐相关操作
     *
     * @param opType         操作类型
     * @param musicId        音乐ID
     * @param musicName      音乐名称
     */
    public static void sendMusicOptLog(String opType, String musicId, String musicName) {
        sendOptLog(1, opType, musicId, musicName, "music", null, 0);
    }

    /**
     * 视频相关操作
     *
     * @param opType         操作类型
     * @param videoId        视频ID
     * @param videoName      视频名称
     */
    public static void sendVideoOptLog(String opType, String videoId, String videoName) {
        sendOptLog(1, opType, videoId, videoName, "video", null, 0);
    }

    //发现页面搜索
    public static void sendFindSearchLog(String searchKey) {
        sendOptLog(1, "FIND_SEARCH", null, searchKey, null, null, 0);
    }

    //制作页面搜索
    public static void sendMakeSearchLog(String searchKey) {
        sendOptLog(1, "MAKE_SEARCH", null, searchKey, null, null, 0);
    }

    //制作
    public static void sendMakeLog(int type) {
        sendOptLog(1, "MAKE", null, null, "video", null, type);
    }

    /**
     * Operations without a type are silently dropped. Null resource fields are sent as empty
     * strings, and the share channel is sent only when it is non-empty.
     */
    private static void sendOptLog(int behavior, String opType, String resId, String resName,
            String resDigest,
            String shareChannel, int t) {
        if (TextUtils.isEmpty(opType)) {
            return;
        }
        HashMap<String, String> map = new HashMap<>(8);
        map.put("BEHAVIOR", String.valueOf(behavior));
        map.put("OPTYPE", opType);
        map.put("RES_ID", resId == null ? "" : resId);
        map.put("RES_NAME", resName == null ? "" : resName);
        map.put("RES_DIGEST", resDigest == null ? "" : resDigest);
        if (!TextUtils.isEmpty(shareChannel))
            map.put("SHARE_CHANNEL", shareChannel);
        LogMgr.sendLog("BM_OPT", t, map);
    }

    /**
     * Does nothing with its arguments.
     */
    public static void stubLog(String action, String detail, String url, String ua) {

    }
    /**
     * Does nothing with its arguments.
     */
    public static void stubLogAlt(String version, String packageName, String ua, String url){

    }
}
