/*
 * Loads lyrics for one song on a task and reports the result through LyricsNotifier. After a BEGIN
 * notice, a cached copy is used unless forced is set. Otherwise the server is tried up to twice,
 * and then a local .lrc file, with that last step skipped when forced. The text is parsed as LRCX
 * or LRC, its offset is set from rank, and a copy wrapped to the screen width is sent along with
 * it. The cancelled flag is checked between steps, so a cancelled task returns without sending any
 * further notice.
 */
package cn.zenrevik.player.lyrics;

import cn.zenrevik.player.bean.Music;

import com.blankj.utilcode.util.NetworkUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.SizeUtils;

/**
 * 歌词下载任务
 */
public final class LyricsDownloadTask2 extends LyricsTask {
    /**
     * 构造函数
     *
     * @param forced 是否忽略歌词缓存
     * @param origMusic 强制下载歌词时用于生成请求地址的歌曲信息
     */
    public LyricsDownloadTask2(Music music, boolean forced, Music origMusic) {
        super();

        // music, forced, fallbackMusic and cancelled come from LyricsTask.
        this.music = music;
        this.forced = forced;
        this.fallbackMusic = origMusic;
    }

    @Override
    public void run() {
        if (!cancelled) {
            LyricsNotifier.notifyStatus(music, LyricsDefine.DownloadStatus.BEGIN, forced);
        }

        // A null song is reported as FAILED right after BEGIN.
        if (!cancelled && music == null) {
            LyricsNotifier.notifyStatus(music, LyricsDefine.DownloadStatus.FAILED, forced);

            return;
        }

        if (!cancelled) {
            loadLyrics();
        }
    }

    private void loadLyrics() {
        LyricsDefine.LyricsInfo info = null;
        boolean found = false;

        if (!forced) {
            //从缓存中读取歌词数据
            info = LyricsLoader.loadCachedLyrics(music);
        }

        if (cancelled) {
            return;
        }

        // Only a cached entry that has text and is enabled goes to applyLyrics. Any other non-null
        // cached entry is handed to fetchLyrics, which parses it without a network request.
        found = (info != null && info.name != null && info.enabled);

        if (found) {
            applyLyrics(info);
        } else {
            fetchLyrics(info);
        }
    }

    /**
     * 该函数和fetchLyrics非常相似，只是下面的fetchLyrics最后一次要进行状态通知
     */
    private void applyLyrics(LyricsDefine.LyricsInfo info) {
        if (info != null) {
            LyricsParser parser;

            if (info.type.isLRCX()) {
                parser = new LrcxParser();
            } else {
                parser = new LrcParser();
            }

            Lyrics lyrics = parser.parse(info.name);

            if (cancelled) {
                return;
            }

            if (lyrics != null) {
                lyrics.setOffset(info.rank);

                Lyrics wrapedLyrics = lyrics.wrapToWidth(getLyricsWidth());

                LyricsNotifier.notifyLyrics(music, LyricsDefine.DownloadStatus.SUCCESS, lyrics, wrapedLyrics, forced);
            } else {
                // If the cached text fails to parse, the lyrics are fetched again from the server.
                fetchLyrics(null);

                return;
            }
        }

        // After a successful apply, this loop still fetches from the server using the same
        // two-attempt rules as fetchLyrics. Nothing is notified from it, but a successful
        // LyricsLoader.fetchLyrics stores its content in the disk cache.
        LyricsDefine.LyricsInfo lyrics = null;

        int failedReason[] = new int[1];
        long start = System.currentTimeMillis();
        boolean timeout = false;

        for (int i = 2; lyrics == null && i != 0 && !timeout; i--) {
            if (isNetworkAvailable()) {
                lyrics = LyricsLoader.fetchLyrics(music, forced, fallbackMusic, failedReason, i == 1);

                if ((System.currentTimeMillis() - start) > 15000L) {
                    failedReason[0] = 2;

                    timeout = true;
                }
            }

            if (cancelled) {
                return;
            }
        }
    }

    private void fetchLyrics(LyricsDefine.LyricsInfo info) {
        Lyrics lyrics = null;

        int failedReason[] = new int[1];
        long start = System.currentTimeMillis();
        boolean timeout = false;

        if (info == null) {
            // Runs with i = 2 and then i = 1, so pickup is true only on the second attempt. It
            // stops when info is found, when both attempts are used, or once 15 s have passed
            // since start. An attempt made while offline is skipped but still counted.
            for (int i = 2; info == null && i != 0 && !timeout; i--) {
                if (isNetworkAvailable()) {
                    info = LyricsLoader.fetchLyrics(music, forced, fallbackMusic, failedReason, i == 1);

                    if ((System.currentTimeMillis() - start) > 15000L) {
                        // Code 2 marks a timeout and overwrites the code the last fetch left.
                        failedReason[0] = 2;

                        timeout = true;
                    }
                }

                if (cancelled) {
                    return;
                }
            }
        }

        // A local .lrc file is tried only when the cache was not bypassed.
        if (!forced && info == null) {
            info = LyricsLoader.loadLocalLyrics(music);
        }

        if (cancelled) {
            return;
        }

        if (info != null) {
            LyricsParser parser;

            if (info.type.isLRCX()) {
                parser = new LrcxParser();
            } else {
                parser = new LrcParser();
            }

            lyrics = parser.parse(info.name);

            if (cancelled) {
                return;
            }

            if (lyrics != null) {
                lyrics.setOffset(info.rank);

                Lyrics wrapedLyrics = lyrics.wrapToWidth(getLyricsWidth());

                LyricsNotifier.notifyLyrics(music, LyricsDefine.DownloadStatus.SUCCESS, lyrics, wrapedLyrics, forced);

                return;
            }
        }

        // LyricsLoader.fetchLyrics resets the code to 0 on each call, so it reflects the last
        // attempt unless a timeout set it. Codes 0, 1 and 2 report FAILED, code 3 (the server
        // answered with no lyrics) reports NONE, and any other value sends no notice.
        if (failedReason[0] == 0) {
            LyricsNotifier.notifyStatus(music, LyricsDefine.DownloadStatus.FAILED, forced);
        } else if (failedReason[0] == 1
            || failedReason[0] == 2) {
            LyricsNotifier.notifyStatus(music, LyricsDefine.DownloadStatus.FAILED, forced);
        } else if (failedReason[0] == 3) {
            LyricsNotifier.notifyStatus(music, LyricsDefine.DownloadStatus.NONE, forced);
        }
    }

    private boolean isNetworkAvailable() {
        if (!NetworkUtils.isConnected()) {
            return false;
        }
        return true;
    }

    public static int getLyricsWidth() {
        // If ScreenUtils reports a zero width, 3000 px is used. Otherwise the width is the screen
        // width less 40 dp.
        if (ScreenUtils.getScreenWidth() == 0) {
            return 3000;
        }
        return ScreenUtils.getScreenWidth() - SizeUtils.dp2px(40.0F);
    }
}
