/*
 * Gives each user action one static method, which either hands off to LogHelper or builds the
 * BM_OPT map itself through opt. Methods that take a type as text turn it into the line's type
 * with toInt. Of the lines built here, only SEARCH_RESULT_SHOW is sent with BEHAVIOR 2.
 */
package cn.zenrevik.boom.stat;

import android.text.TextUtils;
import android.util.Log;

import cn.zenrevik.boom.log.LogHelper;
import cn.zenrevik.boom.log.LogMgr;
import cn.zenrevik.player.bean.PhraseBean;

import java.util.HashMap;

/**
 * 用户行为日志
 *
 * The users' actions (likes, shares, searches, making and publishing clips, taps on the discover
 * page) as BM_OPT log lines, in LogHelper's form: BEHAVIOR (1 an action, 2 a page or result
 * shown), OPTYPE (the event name the caller gives), RES_ID, RES_NAME, RES_DIGEST (the kind of
 * resource), SHARE_CHANNEL when there is one, plus the few fields an event has of its own.
 * Phrase plays go out as LogHelper's BM_PLAY_MUSIC line. Each call sends at once through
 * LogMgr; none of them throws.
 */
public class BehaviorLogger {

    private static final String TAG = "BehaviorLogger";

    /**
     * Sent as BEHAVIOR: 2 for a page or result being shown, 1 for taps and other actions.
     */
    private static final int BEHAVIOR_ACTION = 1;
    private static final int BEHAVIOR_SHOW = 2;

    // Music, clips, tags.

    /** An action on a song, e.g. PRAISE_MUSIC. */
    public static void sendMusicOpt(String opType, String musicId, String musicName) {
        // Delegates entirely; the line's fields and any checks on opType belong to LogHelper.
        LogHelper.sendMusicOptLog(opType, musicId, musicName);
    }

    /** An action on a clip, e.g. PRAISE_VIDEO, COMMENT, FIND_RECOMMEND_HOT. */
    public static void sendVideoOpt(String opType, String videoId, String videoName) {
        LogHelper.sendVideoOptLog(opType, videoId, videoName);
    }

    /** A tap on a tag, section or banner of the discover pages, e.g. FIND_RECOMMEND_MORE. */
    public static void sendTagOpt(String opType, String tagId, String tagName) {
        // (String[]) null passes a null extra array rather than an array holding one null, and opt
        // skips a null array.
        opt(BEHAVIOR_ACTION, opType, tagId, tagName, "tag", null, 0, (String[]) null);
    }

    /** Any other action, e.g. MAKE_COMPOSE or MAKE_ADD_PIC, with the caller's id and name. */
    public static void sendOpt(String opType, String resId, String resName) {
        opt(BEHAVIOR_ACTION, opType, resId, resName, null, null, 0, (String[]) null);
    }

    /** The player page's make button. */
    public static void sendPlayMusicMake(String musicId, String musicName) {
        opt(BEHAVIOR_ACTION, "PLAY_MUSIC_MAKE", musicId, musicName, "music", null, 0, (String[]) null);
    }

    /** A song taken off the favourites. */
    public static void sendCancelCollect(String musicId, String musicName) {
        opt(BEHAVIOR_ACTION, "CANCEL_COLLECT", musicId, musicName, "music", null, 0, (String[]) null);
    }

    // Shares.

    /** A share target tapped (SHARE_MUSIC, SHARE_VIDEO), before the share is done. */
    public static void sendUnused(String opType, String resId, String resName, String shareChannel) {
        // Builds the same line as sendShareOpt, so only the caller's opType tells a tapped target
        // from a finished share. An empty shareChannel leaves SHARE_CHANNEL out.
        opt(BEHAVIOR_ACTION, opType, resId, resName, null, shareChannel, 0, (String[]) null);
    }

    /** A share done (SHARE_MUSIC_SUCCESS, SHARE_VIDEO_SUCCESS) on a platform. */
    public static void sendShareOpt(String opType, String resId, String resName, String shareChannel) {
        opt(BEHAVIOR_ACTION, opType, resId, resName, null, shareChannel, 0, (String[]) null);
    }

    // Phrase plays.

    /** A clip played: LogHelper's BM_PLAY_MUSIC phrase line; a null phrase is not logged. */
    public static void sendPhrasePlay(PhraseBean phrase, int time, int loop, String psrc) {
        if (phrase == null) {
            return;
        }
        try {
            // Wrapped so that any exception LogHelper throws while reading the phrase is only
            // logged and never reaches the caller.
            LogHelper.sendPhrasePlayLog(phrase, time, loop, psrc);
        } catch (Throwable e) {
            Log.w(TAG, "sendPhrasePlay: " + e);
        }
    }

    // Topics.

    /** A topic page shown. */
    public static void sendTopicPageShow(String topicId, String topicName) {
        LogHelper.sendTopicPageShowLog(topicId, topicName);
    }

    /** A clip tapped on a topic page, in its hot or new tab. */
    public static void sendTopicItemClick(String topicId, String phraseId, String tab) {
        // The clip is the resource, so phraseId goes to RES_ID and RES_NAME stays ""; the topic
        // and tab travel as the extra pairs TOPIC_ID and TAB.
        opt(BEHAVIOR_ACTION, "TOPIC_ITEM_CLICK", phraseId, null, "video", null, 0,
                "TOPIC_ID", topicId, "TAB", tab);
    }

    /** A recommended topic tapped on the discover page. */
    public static void sendFindRecommendTopic(String topicId, String topicName) {
        opt(BEHAVIOR_ACTION, "FIND_RECOMMEND_TOPIC", topicId, topicName, "topic", null, 0, (String[]) null);
    }

    /** A clip of a recommended topic tapped on the discover page. */
    public static void sendRecommendTopicChild(String topicId, String phraseId) {
        // Same layout as sendTopicItemClick without the tab: topic "7" with phrase "42" gives
        // RES_ID "42", RES_NAME "" and TOPIC_ID "7".
        opt(BEHAVIOR_ACTION, "FIND_RECOMMEND_TOPIC_CHILD", phraseId, null, "video", null, 0,
                "TOPIC_ID", topicId);
    }

    // Searches.

    /** A search from the discover page. */
    public static void sendFindSearch(String searchKey) {
        LogHelper.sendFindSearchLog(searchKey);
    }

    /** A search from the making pages. */
    public static void sendMakeSearch(String searchKey) {
        LogHelper.sendMakeSearchLog(searchKey);
    }

    /** A result page of a search shown; the result type (a number as text) is the line's type. */
    public static void sendSearchResultShow(String resultType, String searchKey) {
        // The search key goes in RES_NAME with no RES_ID. A resultType of " 3 " becomes t 3, and a
        // null or non-numeric one becomes 0.
        opt(BEHAVIOR_SHOW, "SEARCH_RESULT_SHOW", null, searchKey, null, null, toInt(resultType),
                (String[]) null);
    }

    /** A search result tapped; the result type (a number as text) is the line's type. */
    public static void sendSearchResultClick(String resultType, String resId, String resName) {
        opt(BEHAVIOR_ACTION, "SEARCH_RESULT_CLICK", resId, resName, null, null, toInt(resultType),
                (String[]) null);
    }

    // Making and publishing clips.

    /**
     * A song chosen to make a clip from; useType is the page it was chosen on as a number in text
     * (99, 100, 101 or a search result type) and becomes the line's type.
     */
    public static void sendMakeMusicUse(String useType, String musicId, String musicName, String psrc) {
        // psrc passes through trimSource, so "home->search->" is sent as "home->search", and a
        // useType of "101" becomes t 101.
        opt(BEHAVIOR_ACTION, "MAKE_MUSIC_USE", musicId, musicName, "music", null, toInt(useType),
                "PSRC", trimSource(psrc));
    }

    /** The import of a local song started, from the given page ("make", "collect"). */
    public static void sendMakeImport(String from) {
        // No resource id or name; the page goes in the FROM pair, where a null page is sent as "".
        opt(BEHAVIOR_ACTION, "MAKE_IMPORT", null, null, "music", null, 0, "FROM", from);
    }

    /** A local song imported. */
    public static void sendMakeImportSuccess() {
        opt(BEHAVIOR_ACTION, "MAKE_IMPORT_SUCCESS", null, null, "music", null, 0, (String[]) null);
    }

    /** A clip published (code 0), or not (-999 or the server's error code). */
    public static void sendMakePublic(String musicId, String topicName, String tagId, int code) {
        // topicName goes in RES_NAME and the code in CODE as text, so -999 is sent as "-999"; a
        // null tagId is sent as "".
        opt(BEHAVIOR_ACTION, "MAKE_PUBLIC", musicId, topicName, "video", null, 0,
                "TAG_ID", tagId, "CODE", String.valueOf(code));
    }

    /**
     * Builds and sends one BM_OPT line; extra is key, value, key, value... Lines without an
     * event name are dropped, null fields are sent as "".
     */
    private static void opt(int behavior, String opType, String resId, String resName, String resDigest,
                            String shareChannel, int t, String... extra) {
        // TextUtils.isEmpty treats null and "" alike, so both drop the line.
        if (TextUtils.isEmpty(opType)) {
            return;
        }
        try {
            // A fresh map per line; LogMgr copies it into its own form.
            HashMap<String, String> map = new HashMap<>(10);
            map.put("BEHAVIOR", String.valueOf(behavior));
            map.put("OPTYPE", opType);
            map.put("RES_ID", resId == null ? "" : resId);
            map.put("RES_NAME", resName == null ? "" : resName);
            map.put("RES_DIGEST", resDigest == null ? "" : resDigest);
            // Put only when given, unlike the three RES fields, which are always present.
            if (!TextUtils.isEmpty(shareChannel)) {
                map.put("SHARE_CHANNEL", shareChannel);
            }
            if (extra != null) {
                // The loop stops at the last full pair, so an odd array drops its final key:
                // {"A","1","B"} sends only A=1. A later pair with the same key replaces an earlier
                // one, the fixed fields included. A null key passes here, but LogMgr drops it.
                for (int i = 0; i + 1 < extra.length; i += 2) {
                    map.put(extra[i], extra[i + 1] == null ? "" : extra[i + 1]);
                }
            }
            // Every line built here is a BM_OPT event; t carries the search or use type, otherwise
            // 0.
            LogMgr.sendLog("BM_OPT", t, map);
        } catch (Throwable e) {
            Log.w(TAG, opType + ": " + e);
        }
    }

    /** A trailing "->" of a page source is dropped, as LogHelper does. */
    private static String trimSource(String psrc) {
        // Removes one trailing "->" only: "a->b->" becomes "a->b" and "a->->" becomes "a->", while
        // null or "" comes back as is.
        if (!TextUtils.isEmpty(psrc) && psrc.endsWith("->")) {
            return psrc.substring(0, psrc.length() - 2);
        }
        return psrc;
    }

    private static int toInt(String number) {
        try {
            // trim lets " 99 " parse. A null number throws NullPointerException and text like
            // "abc" throws NumberFormatException; both are RuntimeExceptions, so both give 0.
            return Integer.parseInt(number.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }
}
